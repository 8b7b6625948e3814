// Stand-in for AndBase (com.ab): view helpers, written from this app's callers.
package com.ab.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

public class AbViewUtil {

	/**
	 * Sets the list's height so all its rows show: lineNumber items per row (the GridView's
	 * columns, 1 for a ListView), verticalSpace pixels between rows.
	 */
	public static void setAbsListViewHeight(AbsListView view, int lineNumber, int verticalSpace) {
		ListAdapter adapter = view.getAdapter();
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		int rows = (count + lineNumber - 1) / lineNumber;
		int height = view.getPaddingTop() + view.getPaddingBottom() + Math.max(0, rows - 1) * verticalSpace;
		for (int row = 0; row < rows; row++) {
			int rowHeight = 0;
			for (int i = row * lineNumber; i < count && i < (row + 1) * lineNumber; i++) {
				rowHeight = Math.max(rowHeight, measureHeight(adapter.getView(i, null, view)));
			}
			height += rowHeight;
		}
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = height;
		view.setLayoutParams(params);
	}

	private static int measureHeight(View item) {
		ViewGroup.LayoutParams lp = item.getLayoutParams();
		int heightSpec = lp != null && lp.height > 0
				? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), heightSpec);
		return item.getMeasuredHeight();
	}
}
