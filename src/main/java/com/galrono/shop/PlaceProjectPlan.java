/*
 * Shows a fixed six-step project progress timeline in a pull-to-refresh list, built locally from
 * the six and place resource arrays rather than from a server reply. On refresh, the callback's
 * get() rebuilds the steps into newList, and update() copies them into mList, which the adapter
 * reads, then ends the refresh state. onCreate queues that refresh item on AbHttpQueue to start
 * the first load, and the scroll item only ends the scroll state. Each row is styled by its
 * position in the list and by its status string.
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

@ContentView(R.layout.project_place_plan)
public class PlaceProjectPlan extends MyBase{
	
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	@ViewInject(R.id.it_name)
	private TextView it_name;
	
	private LayoutInflater mInfalter;
	private AbHttpQueue mAbHttpQueu;	
	@ViewInject(R.id.abPullToRefreshListView1)
	private AbPullToRefreshListView mListView;
	private AbHttpItem refreshItem;
	private AbHttpItem scrollItem;
	/**
	 * The adapter reads only mList, while get() fills newList, so the visible rows change only
	 * when update() copies the staged steps over.
	 */
	private List<Map<String, String>> mList;
	private List<Map<String, String>> newList;
	/**
	 * Number backgrounds picked by status: "-1" uses ico[0], "0" uses ico[1] and "1" uses ico[2].
	 */
	int [] ico = {R.drawable.hong,R.drawable.lan,R.drawable.lse};
	/**
	 * These stay empty until onCreate loads them from resources, so getData depends on onCreate
	 * having run.
	 */
	String[] num = {};
	String[] title = {};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		num = getResources().getStringArray(R.array.six);
		title = getResources().getStringArray(R.array.place);
		
		fanhui.setVisibility(View.VISIBLE);
		it_name.setText("项目进度");
		it_name.setVisibility(View.VISIBLE);
		
		mInfalter = LayoutInflater.from(this);
		mAbHttpQueu = AbHttpQueue.getInstance();
		
		mList = new ArrayList<Map<String, String>>();
		newList = new ArrayList<Map<String, String>>();
		
		refreshItem = new AbHttpItem();
		refreshItem.callback = new AbHttpCallback(){
			
			@Override
			public void update() {
				// Replaces the shown rows with the freshly staged steps, then onRefreshComplete
				// ends the pull-to-refresh state.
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
		scrollItem.callback = new AbHttpCallback(){

			@Override
			public void update() {
				mListView.onScrollComplete(0);
			}

			@Override
			public void get() {
			}		
		};
		
		// Queues the refresh item for the first load; the list below is given the same item.
		mAbHttpQueu.download(refreshItem);
		mListView.setRefreshItem(refreshItem);
		mListView.setScrollItem(scrollItem);

		MyListAdapter adapter = new MyListAdapter();
		mListView.setAdapter(adapter);
	}
	
	// Builds the six steps, all marked as not started
	private void getData(){
		newList.clear();
		// Indexes num and title from 0 to 5, so both resource arrays need at least six entries or
		// this throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 6 ; i++) {
			Map<String,String> map = new HashMap<String, String>();
			map.put("num", num[i]);
			map.put("title", title[i]);
			map.put("status", "-1");
			newList.add(map);
		}
	}
	
	private void setData(String result){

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
			ViewHolder holder;
			// A new row view is inflated and its views injected only once; recycled rows get their
			// holder back from the view's tag.
			if (convertView == null) {
				convertView = mInfalter.inflate(R.layout.project_place_plan_list, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder,convertView);
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Only the top row shows the leading image.
			if (position==0) {
				holder.image.setVisibility(View.VISIBLE);
			}
			else{
				holder.image.setVisibility(View.GONE);
			}
			
			// With six rows, only position 5 hides the connector line to a following step and
			// shows the commit button.
			if (position==mList.size()-1) {
				holder.line.setVisibility(View.GONE);
			}
			else{
				holder.line.setVisibility(View.VISIBLE);
			}
			
			if (position==mList.size()-1) {
				holder.commit.setVisibility(View.VISIBLE);
			}
			else{
				holder.commit.setVisibility(View.GONE);
			}
			
			
			holder.title.setVisibility(View.VISIBLE);
			// getData gives every step "-1", so only the first branch below runs; the "0" and "1"
			// branches apply to those other status values.
			Map<String, String> maps = mList.get(position);
			
			// status: -1 not started, 0 in progress, 1 finished
			if(maps.get("status").equals("-1")){
				holder.num.setBackgroundResource(ico[0]);
				holder.num.setText(maps.get("num"));
				holder.title.setText(maps.get("title"));
				holder.line.setImageDrawable(getResources().getDrawable(R.drawable.hon));
				holder.finishIc.setImageDrawable(getResources().getDrawable(R.drawable.weikais));
				holder.finish.setText("未开始");
			}

			if(maps.get("status").equals("0")){
				holder.num.setBackgroundResource(ico[1]);
				holder.num.setText(maps.get("num"));
				holder.title.setText(maps.get("title"));
				holder.title.setTextColor(getResources().getColor(R.color.blue_bg));
				holder.line.setImageDrawable(getResources().getDrawable(R.drawable.la));
				holder.finishIc.setImageDrawable(getResources().getDrawable(R.drawable.zaijianzhong));
				holder.finish.setText("在建中");
				holder.finish.setTextColor(getResources().getColor(R.color.blue_bg));
			}
			
			if(maps.get("status").equals("1")){
				holder.num.setBackgroundResource(ico[2]);
				holder.num.setText(maps.get("num"));
				holder.title.setText(maps.get("title"));
				holder.title.setTextColor(getResources().getColor(R.color.gree_bg));
				holder.line.setImageDrawable(getResources().getDrawable(R.drawable.lvs));
				holder.finishIc.setImageDrawable(getResources().getDrawable(R.drawable.wancheng));
				holder.finish.setText("已完成");
				holder.finish.setTextColor(getResources().getColor(R.color.gree_bg));
				holder.daiyans.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Holds one row's views, injected by ViewUtils.inject from the ids in the place row layout.
	 */
	class ViewHolder{
		@ViewInject(R.id.image)
		ImageView image;
		@ViewInject(R.id.icon)
		TextView num;
		@ViewInject(R.id.title)
		TextView title;
		@ViewInject(R.id.line)
		ImageView line;
		@ViewInject(R.id.commit)
		Button commit;
		@ViewInject(R.id.finish)
		TextView finish;
		@ViewInject(R.id.finishic)
		ImageView finishIc;
		@ViewInject(R.id.daiCheck)
		TextView daiyans;
	}
}
