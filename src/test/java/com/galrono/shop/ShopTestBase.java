package com.galrono.shop;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.ab.net.AbHttpCallback;
import com.ab.net.AbHttpItem;
import com.ab.net.AbHttpQueue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the backend stand-in (which points Constant.HTTP_HOME at itself), resets its records and
 * the app's prefs before each test, and offers the few steps every job test takes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
	protected BackendServer server;

	@Before
	public void startBackend() {
		server = BackendServer.start();
		server.reset();
		prefs().edit().clear().commit();
	}

	protected SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("IJian1gou", Context.MODE_PRIVATE);
	}

	/** Saves the session the way LoginActivity does, for a seeded user. */
	protected JSONObject login(String phone) {
		for (JSONObject u : server.records("users")) {
			if (phone.equals(u.optString("phoneNumber"))) {
				prefs().edit().putString("userId", u.optString("userId")).putString("phomeStr", phone)
						.putString("mrealName", u.optString("realName")).putString("password", LoginActivity.digest(phone, u.optString("password")))
						.putString("type", u.optString("type")).putString("face", u.optString("face")).commit();
				return u;
			}
		}
		throw new AssertionError("no seeded user " + phone);
	}

	/** Runs the main looper until the condition holds (network answers arrive on it). */
	protected void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not met in time");
	}

	private static void queue(Runnable get, Runnable update) {
		AbHttpItem item = new AbHttpItem();
		item.callback = new AbHttpCallback() {
			public void get() {
				get.run();
			}

			public void update() {
				update.run();
			}
		};
		AbHttpQueue.getInstance().download(item);
	}

	/**
	 * Runs the action while the AbHttpQueue is held, so what it queues waits behind; then the items
	 * run, pending runs after their get() and before their update(), and they answer.
	 */
	protected void held(Runnable action, Runnable pending) throws InterruptedException {
		CountDownLatch reached = new CountDownLatch(1), gate = new CountDownLatch(1), passed = new CountDownLatch(1);
		queue(() -> {
			reached.countDown();
			try {
				gate.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}, () -> {
		});
		reached.await();
		action.run();
		shadowOf(Looper.getMainLooper()).idle();
		boolean[] done = { false };
		queue(passed::countDown, () -> done[0] = true);
		gate.countDown();
		assertTrue(passed.await(10, TimeUnit.SECONDS));
		pending.run();
		waitFor(() -> done[0]);
	}

	protected void held(Runnable action) throws InterruptedException {
		held(action, () -> {
		});
	}

	protected <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	protected <T extends Activity> T start(Class<T> c) {
		return start(c, new Intent(RuntimeEnvironment.getApplication(), c));
	}

	/** MainTabHost opened on tab index. */
	protected MainTabHost host(int index) {
		return start(MainTabHost.class, new Intent(RuntimeEnvironment.getApplication(), MainTabHost.class).putExtra("tag", index));
	}

	/** The view of the host's tab index. */
	protected static View tab(MainTabHost host, int index) {
		String name = host.getResources().getStringArray(R.array.bottom_name)[index];
		return host.getSupportFragmentManager().findFragmentByTag(name).getView();
	}

	/** Opens MainTabHost on tab index and gives that tab's view. */
	protected View tab(int index) {
		return tab(host(index), index);
	}

	/** The stand-in's first record in table whose key holds value, or null. */
	protected JSONObject record(String table, String key, String value) {
		for (JSONObject r : server.records(table)) {
			if (value.equals(r.optString(key))) {
				return r;
			}
		}
		return null;
	}

	/** Row pos as the list's adapter makes it. */
	protected static View row(AbsListView list, int pos) {
		return list.getAdapter().getView(pos, null, list);
	}

	/** The rows in the list, 0 while it has no adapter. */
	protected static int count(AbsListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	protected static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Types the values into the fields, in order. */
	protected static void fill(Activity a, int[] ids, String... values) {
		for (int i = 0; i < values.length; i++) {
			type(a, ids[i], values[i]);
		}
	}

	/** The texts of the shown TextViews below the view, one per line. */
	protected static String text(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	protected static String text(Activity a) {
		return text(a.getWindow().getDecorView());
	}

	/** The text of the TextView id. */
	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A finger dragged down from the top of a pull-to-refresh list. */
	protected static void pullDown(View list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	protected Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
