// Stand-in for AndBase (com.ab): a list placed inside a ScrollView, written from this app's callers.
package com.ab.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.ScrollView;

/** Measures all its rows, so the whole list shows and the parent ScrollView does the scrolling. */
public class AbInnerListView extends ListView {

	public AbInnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Nothing to keep: with every row measured, the list never scrolls itself. */
	public void setParentScrollView(ScrollView parentScrollView) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
