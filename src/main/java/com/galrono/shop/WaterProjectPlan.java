/*
 * Shows a pull-to-refresh list of project stages. On create, the activity binds its views, loads
 * the stage number and title string arrays, and queues a refresh through AbHttpQueue. The refresh
 * item's get() rebuilds a staging list from those arrays. Its update() copies the staging list
 * into mList, which MyListAdapter renders. For each row, the adapter picks its icons, texts and
 * colours from the row's "status" value.
 */
package com.galrono.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.net.AbHttpCallback;
import com.ab.net.AbHttpItem;
import com.ab.net.AbHttpQueue;
import com.ab.view.AbPullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.project_water_plan)
public class WaterProjectPlan extends MyBase {
	@ViewInject(R.id.abPullToRefreshListView1)
	private AbPullToRefreshListView mListView;
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	@ViewInject(R.id.it_name)
	private TextView it_name;
	/**
	 * Shared queue instance from AbHttpQueue.getInstance(); both the initial load and later pulls
	 * run through AbHttpItem callbacks.
	 */
	private AbHttpQueue mAbHttpQueu;
	private LayoutInflater mInfalter;
	/**
	 * Backing list read by MyListAdapter; it changes only in the refresh item's update() callback.
	 */
	private List<Map<String, String>> mList;
	/**
	 * Staging list filled by getData() during get(), so the adapter's list is replaced in one step
	 * in update().
	 */
	private List<Map<String, String>> newList;
	/**
	 * Indexed by status: 0 for "-1", 1 for "0", 2 for "1".
	 */
	int[] ico = { R.drawable.hong, R.drawable.lan, R.drawable.lse };
	String[] num = new String[] {};
	String[] title = new String[] {};
	private AbHttpItem refreshItem;
	private AbHttpItem scrollItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Both arrays must hold at least four entries, because getData() indexes 0 to 3 in each.
		num = getResources().getStringArray(R.array.four);
		title = getResources().getStringArray(R.array.water);
		fanhui.setVisibility(View.VISIBLE);
		it_name.setText("项目进度");
		it_name.setVisibility(View.VISIBLE);
		mInfalter = LayoutInflater.from(WaterProjectPlan.this);
		mAbHttpQueu = AbHttpQueue.getInstance();
		mList = new ArrayList<Map<String, String>>();
		newList = new ArrayList<Map<String, String>>();
		refreshItem = new AbHttpItem();
		refreshItem.callback = new AbHttpCallback() {
			public void get() {
				// Clearing first stops repeated pulls from appending a second set of four rows.
				newList.clear();
				getData();
			}

			@Override
			public void update() {
				// The list view is told the refresh is done only after mList holds the new rows.
				mList.clear();
				mList.addAll(newList);
				mListView.onRefreshComplete();
			}
		};
		scrollItem = new AbHttpItem();
		scrollItem.callback = new AbHttpCallback() {
			// Scrolling loads nothing; update() just ends the scroll state.
			public void get() {
			}

			@Override
			public void update() {
				mListView.onScrollComplete(0);
			}
		};
		// Starts the first load without waiting for a pull, so the list fills on open.
		mAbHttpQueu.download(refreshItem);
		mListView.setRefreshItem(refreshItem);
		mListView.setScrollItem(scrollItem);
		MyListAdapter adapter = new MyListAdapter();
		mListView.setAdapter(adapter);
	}

	private void getData() {
		// Builds four rows, pairing num[i] with title[i]; every row gets status "1".
		for (int i = 0; i < 4; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("num", num[i]);
			map.put("title", title[i]);
			map.put("status", "1");
			newList.add(map);
		}
	}

	private void setData(String string) {
	}

	class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero until the first refresh update runs, so the list starts empty.
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Row ids are positions, because the maps carry no id of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder is stored in the view's tag, so recycled rows skip re-inflation and
			// re-injection.
			ViewHolder holder = null;
			if (convertView == null) {
				// 通过LayoutInflater实例化布局
				convertView = mInfalter.inflate(
						R.layout.project_water_plan_list, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Visibility is set in both branches because a recycled view keeps the state of its
			// last row.
			if (position == 0) {
				holder.image.setVisibility(View.VISIBLE);
			} else {
				holder.image.setVisibility(View.GONE);
			}
			// With four rows, only position 3 hides the connector line and shows the commit
			// button.
			if (position == mList.size() - 1) {
				holder.line.setVisibility(View.GONE);
			} else {
				holder.line.setVisibility(View.VISIBLE);
			}
			if (position == mList.size() - 1) {
				holder.commit.setVisibility(View.VISIBLE);
			} else {
				holder.commit.setVisibility(View.GONE);
			}
			holder.title.setVisibility(View.VISIBLE);
			Map<String, String> map = mList.get(position);
			// Each status branch sets its fields independently. A status other than "-1", "0" or
			// "1" leaves the recycled view's previous images and texts in place. A missing
			// "status" key would throw on equals().
			if (map.get("status").equals("-1")) {
				holder.num.setBackgroundResource(ico[0]);
				holder.num.setText(map.get("num"));
				holder.title.setText(map.get("title"));
				holder.line
						.setImageDrawable(getResources().getDrawable(R.drawable.hon));
				holder.finishIc.setImageDrawable(getResources().getDrawable(
						R.drawable.weikais));
				holder.finish.setText("未开始");
			}
			if (map.get("status").equals("0")) {
				holder.num.setBackgroundResource(ico[1]);
				holder.num.setText(map.get("num"));
				holder.title.setText(map.get("title"));
				holder.title.setTextColor(getResources()
						.getColor(R.color.blue_bg));
				holder.line
						.setImageDrawable(getResources().getDrawable(R.drawable.la));
				holder.finishIc.setImageDrawable(getResources().getDrawable(
						R.drawable.zaijianzhong));
				holder.finish.setText("在建中");
				holder.finish.setTextColor(getResources().getColor(
						R.color.blue_bg));
			}
			if (map.get("status").equals("1")) {
				holder.num.setBackgroundResource(ico[2]);
				holder.num.setText(map.get("num"));
				holder.title.setText(map.get("title"));
				holder.title.setTextColor(getResources().getColor(
						R.color.gree_bg));
				holder.line
						.setImageDrawable(getResources().getDrawable(R.drawable.lvs));
				holder.finishIc.setImageDrawable(getResources().getDrawable(
						R.drawable.wancheng));
				holder.finish.setText("已完成");
				holder.finish
						.setTextColor(getResources().getColor(R.color.gree_bg));
				holder.yans.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

	/**
	 * Fields are bound to the inflated row layout by ViewUtils.inject(holder, convertView) in
	 * getView.
	 */
	class ViewHolder {
		@ViewInject(R.id.icon)
		TextView num;
		@ViewInject(R.id.title)
		TextView title;
		@ViewInject(R.id.line)
		ImageView line;
		@ViewInject(R.id.finish)
		TextView finish;
		@ViewInject(R.id.finishic)
		ImageView finishIc;
		@ViewInject(R.id.image)
		ImageView image;
		@ViewInject(R.id.commit)
		Button commit;
		@ViewInject(R.id.check)
		TextView yans;
		@ViewInject(R.id.daiCheck)
		TextView daiyans;
	}
}
