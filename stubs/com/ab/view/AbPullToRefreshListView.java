// Stand-in for AndBase (com.ab): a pull-to-refresh list with load-more, written from this app's callers.
package com.ab.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ab.net.AbHttpItem;
import com.ab.net.AbHttpQueue;

/**
 * A ListView without header rows, so item positions match the adapter. Dragging down while the
 * first row is at the top runs the refresh item; showing the last row runs the scroll item, one
 * page at a time, until onScrollComplete(0) says there is no more.
 */
public class AbPullToRefreshListView extends ListView {

	private static final int PULL_DP = 60;

	private AbHttpItem refreshItem;
	private AbHttpItem scrollItem;
	private boolean refreshing;
	private boolean loadingMore;
	private boolean hasMore = true;
	private boolean pullFromTop;
	private float downY;

	public AbPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadMore();
				}
			}
		});
	}

	public void setRefreshItem(AbHttpItem item) {
		refreshItem = item;
	}

	public void setScrollItem(AbHttpItem item) {
		scrollItem = item;
	}

	/** Called from the refresh item's update(): shows the new rows and allows paging again. */
	public void onRefreshComplete() {
		refreshing = false;
		hasMore = true;
		notifyAdapter();
	}

	/** Called from the scroll item's update(): 1 = more rows may come, 0 = no more. */
	public void onScrollComplete(int state) {
		loadingMore = false;
		hasMore = state == 1;
		notifyAdapter();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pullFromTop = isAtTop();
			break;
		case MotionEvent.ACTION_UP:
			float pull = PULL_DP * getResources().getDisplayMetrics().density;
			if (pullFromTop && ev.getY() - downY >= pull && refreshItem != null && !refreshing) {
				refreshing = true;
				AbHttpQueue.getInstance().download(refreshItem);
			}
			pullFromTop = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			pullFromTop = false;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private void loadMore() {
		if (scrollItem == null || !hasMore || loadingMore || refreshing) {
			return;
		}
		loadingMore = true;
		AbHttpQueue.getInstance().download(scrollItem);
	}

	private void notifyAdapter() {
		if (getAdapter() instanceof BaseAdapter) {
			((BaseAdapter) getAdapter()).notifyDataSetChanged();
		}
	}
}
