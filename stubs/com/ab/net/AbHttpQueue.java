// Stand-in for AndBase (com.ab): a queue that runs items one by one, written from this app's callers.
package com.ab.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs each item's callback.get() on one worker thread, in the order given, then posts its
 * callback.update() to the main thread.
 */
public class AbHttpQueue {

	private static final String TAG = "AbHttpQueue";
	private static final AbHttpQueue INSTANCE = new AbHttpQueue();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, TAG);
					t.setDaemon(true);
					return t;
				}
			});

	private AbHttpQueue() {
	}

	public static AbHttpQueue getInstance() {
		return INSTANCE;
	}

	public void download(final AbHttpItem item) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					item.callback.get();
				} catch (Exception e) {
					Log.e(TAG, "get() failed", e);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						item.callback.update();
					}
				});
			}
		});
	}

	/** Drops the items still waiting in the queue, then queues this one. */
	public void downloadBeforeClean(AbHttpItem item) {
		executor.getQueue().clear();
		download(item);
	}
}
