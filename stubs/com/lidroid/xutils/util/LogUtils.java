// Stand-in for xUtils 2 (com.lidroid.xutils): written from this app's callers.
package com.lidroid.xutils.util;

import android.util.Log;

/** Debug logging with one fixed tag. */
public class LogUtils {

	public static final String TAG = "LogUtils";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
