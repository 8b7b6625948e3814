// Stand-in for the app's MyPullToRefreshScrollView in com.ab.view, written from this app's callers.
package com.ab.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A plain ScrollView; the app only constructs it. */
public class MyPullToRefreshScrollView extends ScrollView {

	public MyPullToRefreshScrollView(Context context) {
		super(context);
	}

	public MyPullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
