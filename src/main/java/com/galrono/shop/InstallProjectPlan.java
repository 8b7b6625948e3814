/*
 * Shows a fixed four-step project progress list that is built locally from string resources, not
 * from the network. It still uses the pull-to-refresh queue: refreshItem's get() rebuilds the rows
 * into newList, and its update() copies them into mList for the adapter. scrollItem never loads
 * anything. In getView, each row's status string picks its colours, icons and state label, while
 * its position decides whether the top image, the connecting line and the commit button are shown.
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

@ContentView(R.layout.project_install_plan)
public class InstallProjectPlan extends MyBase {

	@ViewInject(R.id.abPullToRefreshListView1)
	private AbPullToRefreshListView mListView;
	@ViewInject(R.id.it_name)
	private TextView it_name;
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	private LayoutInflater mInfalter;
	private List<Map<String,String>> mList;
	private List<Map<String,String>> newList;
	private AbHttpQueue mAbHttpQueu;
	private AbHttpItem refreshItem;
	private AbHttpItem scrollItem;
	/**
	 * getView uses index 0 for status "-1", 1 for "0" and 2 for "1".
	 */
	int ico[] = {R.drawable.hong,R.drawable.lan,R.drawable.lse};
	/**
	 * Both arrays stay empty until onCreate loads them from resources. getData reads indices 0 to
	 * 3, so each resource array needs at least four entries, or an ArrayIndexOutOfBoundsException
	 * is thrown.
	 */
	String num[] = {};
	String title[] = {};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		num = getResources().getStringArray(R.array.four);
		title = getResources().getStringArray(R.array.install);
		fanhui.setVisibility(View.VISIBLE);
		it_name.setText("项目进度");
		it_name.setVisibility(View.VISIBLE);
		mInfalter = LayoutInflater.from(this);
		mAbHttpQueu =  AbHttpQueue.getInstance();
		mList = new ArrayList<Map<String,String>>();
		newList = new ArrayList<Map<String,String>>();
		refreshItem = new AbHttpItem();
		refreshItem.callback = new AbHttpCallback() {

			@Override
			public void get() {
				// Clearing first keeps a repeat pull at four rows instead of adding four more each
				// time.
				newList.clear();
				getData();
			}

			@Override
			public void update() {
				mList.clear();
				mList.addAll(newList);
				mListView.onRefreshComplete();
			}
		};
		
		scrollItem = new AbHttpItem();
		scrollItem.callback = new AbHttpCallback() {

			@Override
			public void get() {
				
			}

			@Override
			public void update() {
				
				// Reporting 0 tells the list view that scrolling added no rows, so paging never
				// grows the list.
				mListView.onScrollComplete(0);
				
			}
		};
		mAbHttpQueu.download(refreshItem);
		mListView.setRefreshItem(refreshItem);
		mListView.setScrollItem(scrollItem);
		MyListAdapter adapter = new MyListAdapter();
		mListView.setAdapter(adapter);
	}
	private void getData(){
		for(int i = 0; i < 4; i++){
			Map<String,String> map  = new HashMap<String,String>();
			map.put("num", num[i]);
			map.put("title", title[i]);
			map.put("status", "-1");
			newList.add(map);
		}
	}
	private void setData(String result){
		
	}
	class MyListAdapter extends BaseAdapter{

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
			if(convertView == null){
				convertView = mInfalter.inflate(R.layout.project_install_plan_list, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the first row shows the top image. The last row hides the connecting line and
			// shows the commit button, so with four rows that is position 3.
			if(position == 0){
				holder.image.setVisibility(View.VISIBLE);
			}else{
				holder.image.setVisibility(View.GONE);
			}
			if(position == mList.size() - 1){
				holder.line.setVisibility(View.GONE);
			}else{
				holder.line.setVisibility(View.VISIBLE);
			}
			if(position == mList.size() - 1){
				holder.commit.setVisibility(View.VISIBLE);
			}else{
				holder.commit.setVisibility(View.GONE);
			}
			holder.title.setVisibility(View.VISIBLE);
			Map<String, String> map = mList.get(position);
			// The three status checks are separate ifs, and each styles the row in its own way.
			// For the rows getData builds, with status always "-1", only this branch runs.
			if(map.get("status").equals("-1")){
				holder.num.setBackgroundResource(ico[0]);
				holder.num.setText(map.get("num"));
				holder.title.setText(map.get("title"));
				holder.line.setImageDrawable(getResources().getDrawable(R.drawable.hon));
				holder.finishIc.setImageDrawable(getResources().getDrawable(R.drawable.weikais));
				holder.finish.setText("未开始");
				
			}
			if(map.get("status").equals("0")){
				holder.num.setBackgroundResource(ico[1]);
				holder.num.setText(map.get("num"));
				holder.title.setText(map.get("title"));
				holder.title.setTextColor(getResources().getColor(R.color.blue_bg));
				holder.line.setImageDrawable(getResources().getDrawable(R.drawable.la));
				holder.finishIc.setImageDrawable(getResources().getDrawable(R.drawable.zaijianzhong));
				holder.finish.setText("在建中");
				holder.finish.setTextColor(getResources().getColor(R.color.blue_bg));
			}
			if(map.get("status").equals("1")){
				holder.num.setBackgroundResource(ico[2]);
				holder.num.setText(map.get("num"));
				holder.title.setText(map.get("title"));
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
	 * The fields are filled from a project_install_plan_list row by ViewUtils.inject(holder,
	 * convertView).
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
		@ViewInject(R.id.finishic)
		ImageView finishIc;
		@ViewInject(R.id.finish)
		TextView finish;
		@ViewInject(R.id.commit)
		Button commit;
		@ViewInject(R.id.daiCheck)
		TextView daiyans;
	}
}
