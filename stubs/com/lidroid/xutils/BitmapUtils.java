// Stand-in for xUtils 2 (com.lidroid.xutils): written from this app's callers.
package com.lidroid.xutils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

/**
 * Loads a picture from its url on a worker thread and shows it on the main thread: in an ImageView
 * as its image, in any other view as its background. No cache. A null or empty uri, an HTTP error
 * or undecodable data is a failure (the view is left as it is unless a callback handles it).
 */
public class BitmapUtils {

	private static final int TIMEOUT_MS = 15000;

	private final Context context;

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null);
	}

	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		if (uri == null || uri.isEmpty()) {
			if (callBack != null) {
				callBack.onLoadFailed(container, uri, null);
			}
			return;
		}
		new Thread(() -> {
			final Bitmap bitmap = load(uri);
			new Handler(Looper.getMainLooper()).post(() -> {
				if (bitmap == null) {
					if (callBack != null) {
						callBack.onLoadFailed(container, uri, null);
					}
				} else if (callBack != null) {
					callBack.onLoadCompleted(container, uri, bitmap, new BitmapDisplayConfig(), BitmapLoadFrom.URI);
				} else if (container instanceof ImageView) {
					((ImageView) container).setImageBitmap(bitmap);
				} else {
					Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
					container.setBackground(drawable);
				}
			});
		}, "BitmapUtils").start();
	}

	private static Bitmap load(String uri) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return null;
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
