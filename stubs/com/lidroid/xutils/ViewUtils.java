// Stand-in for xUtils 2 (com.lidroid.xutils): written from this app's callers.
package com.lidroid.xutils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnScroll;

/**
 * Binds the annotated fields and methods of a handler to views. The handler's own class and its
 * app superclasses are scanned; fields and methods of any visibility are used.
 */
public class ViewUtils {

	/** Sets the @ContentView layout, then binds the activity against its window. */
	public static void inject(Activity activity) {
		for (Class<?> c = activity.getClass(); isAppClass(c); c = c.getSuperclass()) {
			ContentView contentView = c.getAnnotation(ContentView.class);
			if (contentView != null) {
				activity.setContentView(contentView.value());
				break;
			}
		}
		inject(activity, activity.getWindow().getDecorView());
	}

	/** Binds the handler to views found below root (root included). */
	public static void inject(Object handler, View root) {
		for (Class<?> c = handler.getClass(); isAppClass(c); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = root.findViewById(inject.value());
				if (view == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(handler, view);
				} catch (Exception e) {
					throw new IllegalStateException("cannot inject " + c.getName() + "." + field.getName()
							+ " with " + view.getClass().getName(), e);
				}
			}
			for (final Method method : c.getDeclaredMethods()) {
				OnClick click = method.getAnnotation(OnClick.class);
				if (click != null) {
					for (int id : click.value()) {
						View view = root.findViewById(id);
						if (view != null) {
							view.setOnClickListener(v -> call(handler, method, v));
						}
					}
				}
				OnScroll scroll = method.getAnnotation(OnScroll.class);
				if (scroll != null) {
					for (int id : scroll.value()) {
						View view = root.findViewById(id);
						if (view != null) {
							view.setOnScrollChangeListener((v, x, y, oldX, oldY) -> call(handler, method, v));
						}
					}
				}
			}
		}
	}

	private static boolean isAppClass(Class<?> c) {
		if (c == null) {
			return false;
		}
		String name = c.getName();
		return !name.startsWith("android.") && !name.startsWith("java.");
	}

	private static void call(Object handler, Method method, View view) {
		try {
			method.setAccessible(true);
			method.invoke(handler, view);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
