/*
 * Shows a fixed six-step progress list in a pull-to-refresh list view, each step with a number, a
 * title and a status. A refresh item runs through the shared AbHttpQueue: its get step rebuilds
 * newList from two string-array resources, and its update step copies newList into mList, the list
 * the adapter reads. The refresh is queued once in onCreate so the list fills without a pull, and
 * is also attached to the list view for later pulls. MyListAdapter draws each row from mList,
 * choosing icons, colours and labels by the row's status value.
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

/** 项目进度 */
@ContentView(R.layout.project_milk_plan)
public class MilkProjectPlan extends MyBase {
	@ViewInject(R.id.abPullToRefreshListView1)
	private AbPullToRefreshListView mListView;
	/**
	 * Rows the adapter reads; only the refresh update step changes it, replacing its whole content
	 * with newList.
	 */
	private List<Map<String, String>> mList;
	private LayoutInflater mInfalter;
	private AbHttpQueue mAbHttpQueu;
	/**
	 * Staging list that getData fills, so the adapter never sees a list that is half built.
	 */
	private List<Map<String, String>> newList;
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	@ViewInject(R.id.it_name)
	private TextView it_name;
	private AbHttpItem refreshItem, scrollItem;
	/**
	 * Number backgrounds indexed by status: ico[0] for "-1", ico[1] for "0", ico[2] for "1".
	 */
	int[] ico = { R.drawable.hong, R.drawable.lan, R.drawable.lse };
	String[] num = new String[0];
		String[] title = new String[0];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Must run before any injected field is used; with @ContentView it also sets the layout,
		 // so fanhui and it_name are null until this call.
		 ViewUtils.inject(this);
	
		// 从资源中的字符串数组读取序号和标题
		  num = getResources().getStringArray(R.array.six);
		  title = getResources().getStringArray(R.array.milk);
		
		fanhui.setVisibility(View.VISIBLE);
		it_name.setText("项目进度");
		it_name.setVisibility(View.VISIBLE);
		mInfalter = LayoutInflater.from(this);
		mAbHttpQueu = AbHttpQueue.getInstance();
		mList = new ArrayList<Map<String, String>>();
		newList = new ArrayList<Map<String, String>>();
		refreshItem = new AbHttpItem();
		// get() rebuilds newList and update() swaps it into mList and ends the pull animation, so
		// mList changes in one step.
		refreshItem.callback = new AbHttpCallback() {
			@Override
			public void update() {
				mList.clear();
				mList.addAll(newList);
				mListView.onRefreshComplete();
			}

			@Override
			public void get() {
				newList.clear();
				getData();
			}
		};
		scrollItem = new AbHttpItem();
		scrollItem.callback = new AbHttpCallback() {
			@Override
			public void update() {
				mListView.onScrollComplete(0);
			}

			@Override
			public void get() {
			}
		};
		// Queues the refresh once at start, so the rows load before the user ever pulls.
		mAbHttpQueu.download(refreshItem);
		mListView.setRefreshItem(refreshItem);
		mListView.setScrollItem(scrollItem);
		MyListAdapter adapter = new MyListAdapter();
		mListView.setAdapter(adapter);
		
	}

	private void setData(String string) {
	}

	/**
	 * Both string arrays need at least six entries, or num[i] or title[i] throws; every row gets
	 * status "1", so each row takes the completed branch in getView.
	 */
	private void getData() {
		 newList.clear();
		 for (int i = 0; i < 6 ; i++) {
			 Map<String, String> map = new HashMap<String, String>();
			 map.put("num", num[i]);
			 map.put("title", title[i]);
			 map.put("status", "1");
			 newList.add(map);
		 }
		
	}

	class ViewHolder {
		@ViewInject(R.id.icon)
		TextView num;
		@ViewInject(R.id.title)
		TextView title;
		@ViewInject(R.id.commit)
		Button commit;
		@ViewInject(R.id.image)
		ImageView image;
		@ViewInject(R.id.line)
		ImageView line;// 每个列表的线段
		@ViewInject(R.id.daiCheck)
		TextView daiyans;
		@ViewInject(R.id.finishic)
		ImageView finishIc;
		@ViewInject(R.id.finish)
		TextView finish;
		
	}

	class MyListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates and binds a ViewHolder only for a new row; a recycled row reuses the holder
			// kept in its tag.
			if (convertView == null) {
				convertView = mInfalter.inflate(R.layout.project_milk_plan_list,	null);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Each visibility is set in both branches so a recycled row never keeps the state of
			// its earlier position; the header image shows only on row 0.
			if (position==0) {
				viewHolder.image.setVisibility(View.VISIBLE);
			}else {
				viewHolder.image.setVisibility(View.GONE);
			}
			// With six rows, position 5 hides the connector line and shows the commit button,
			// while positions 0 to 4 show the line and hide the button.
			if (position == mList.size()-1) {
				viewHolder.line.setVisibility(View.GONE);
			} else {
				viewHolder.line.setVisibility(View.VISIBLE);
			}
			if (position == mList.size()-1) {
				// 显示完成界面
				viewHolder.commit.setVisibility(View.VISIBLE);
			} else {
				viewHolder.commit.setVisibility(View.GONE);
			}
			viewHolder.title.setVisibility(View.VISIBLE);
			Map<String, String> map = mList.get(position);
			// Status "-1", "0" and "1" pick ico[0], ico[1] and ico[2] with their matching line,
			// icon and label; a status outside these sets no text on the row.
			if (map.get("status").equals("-1")) {// 未开始
				viewHolder.num
						.setBackgroundResource(ico[0]);
				viewHolder.num.setText(map.get("num"));
				viewHolder.title.setText(map.get("title"));
				viewHolder.line
						.setImageDrawable(getResources().getDrawable(R.drawable.hon));
				viewHolder.finishIc
						.setImageDrawable(getResources().getDrawable(R.drawable.weikais));
				viewHolder.finish.setText("未开始");
			}
			if (map.get("status").equals("0")) {// 在建中
				viewHolder.num
						.setBackgroundResource(ico[1]);
				viewHolder.num.setText(map.get("num"));
				viewHolder.title.setText(map.get("title"));
				viewHolder.title.setTextColor(getResources().getColor(R.color.blue_bg));
				viewHolder.line
						.setImageDrawable(getResources().getDrawable(R.drawable.la));
				viewHolder.finishIc
						.setImageDrawable(getResources().getDrawable(R.drawable.zaijianzhong));
				viewHolder.finish.setText("在建中");
				viewHolder.finish.setTextColor(getResources().getColor(R.color.blue_bg));
			}
			if (map.get("status").equals("1")) {// 已完成
				viewHolder.num
						.setBackgroundResource(ico[2]);
				viewHolder.num.setText(map.get("num"));
				viewHolder.title.setText(map.get("title"));
				viewHolder.title.setTextColor(getResources().getColor(R.color.gree_bg));
				viewHolder.line
						.setImageDrawable(getResources().getDrawable(R.drawable.lvs));
				viewHolder.finishIc
						.setImageDrawable(getResources().getDrawable(R.drawable.wancheng));
				viewHolder.finish.setText("已完成");
				viewHolder.finish.setTextColor(getResources().getColor(R.color.gree_bg));
				viewHolder.daiyans.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

}
