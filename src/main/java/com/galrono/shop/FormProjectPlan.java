/*
 * Shows a five-step project progress list inside a pull-to-refresh list, built from local string
 * arrays instead of the network. onCreate loads the num and title arrays, then queues the refresh
 * item. Its get() rebuilds newList through getData, and its update() copies newList into mList,
 * which the adapter reads. Scrolling loads nothing and reports 0 to onScrollComplete. How each row
 * looks is chosen from its status string: "-1", "0" or "1".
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

@ContentView(R.layout.project_form_plan)
public class FormProjectPlan extends MyBase {
	private LayoutInflater mInfalter;
	private AbHttpQueue mAbHttpQueu;
	private List<Map<String,String>> mList;
	private AbHttpItem refreshItem;
	private AbHttpItem scrollItem;
	private List<Map<String,String>> newList;
	@ViewInject(R.id.abPullToRefreshListView1)
	private AbPullToRefreshListView  mListView;
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	/**
	 * The order of ico follows status: index 0 is used for "-1", 1 for "0" and 2 for "1".
	 */
	int[]ico={R.drawable.hong,R.drawable.lan,R.drawable.lse};
	/**
	 * num and title stay empty until onCreate fills them from resources.
	 */
	String[]num=new String[]{};
	String[]title=new String[]{};
	@ViewInject(R.id.it_name)
	private TextView it_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// getData reads indices 0 to 4 of both arrays, so each needs at least five items. The
		// arrays must also be loaded before the refresh item is queued below.
		num=getResources().getStringArray(R.array.seven);
		title=getResources().getStringArray(R.array.form);
		fanhui.setVisibility(View.VISIBLE);
		it_name.setText("项目进度");
		it_name.setVisibility(View.VISIBLE);
		mInfalter=LayoutInflater.from(this);
		mAbHttpQueu=AbHttpQueue.getInstance();
		mList=new ArrayList<Map<String,String>>();
		newList=new ArrayList<Map<String,String>>();
		refreshItem=new AbHttpItem();
		refreshItem.callback=new AbHttpCallback() {
			public void get() {
				newList.clear();
				getData();
			}
			
			public void update() {
				mList.clear();
				mList.addAll(newList);
				// This is called after every copy, so the list always leaves its refreshing state.
				mListView.onRefreshComplete();
			}
		};
		scrollItem=new AbHttpItem();
		scrollItem.callback=new AbHttpCallback() {
			
			public void get() {
				
			}
			
			public void update() {
				// get() loads nothing, so this always reports 0, the value FitmentCase reports for
				// an empty page.
				mListView.onScrollComplete(0);
			}
		};
		mAbHttpQueu.download(refreshItem);
		mListView.setRefreshItem(refreshItem);
		mListView.setScrollItem(scrollItem);
		MyListAdapter adapter=new MyListAdapter();
		mListView.setAdapter(adapter);
		
		
	}
	class MyListAdapter extends BaseAdapter{

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView==null) {
				convertView=mInfalter.inflate(R.layout.project_form_plan_list, null);
				holder=new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			// Only the first row shows the top image. The last row hides the connecting line and
			// shows the commit button. With five rows, position 4 hides the line and positions 0
			// to 3 show it.
			if (position==0) {
				holder.image.setVisibility(View.VISIBLE);
			}else{
				holder.image.setVisibility(View.GONE);
			}
			if (position==mList.size()-1) {
				holder.line.setVisibility(View.GONE);
			}else{
				holder.line.setVisibility(View.VISIBLE);
			}
			if (position==mList.size()-1) {
				holder.commit.setVisibility(View.VISIBLE);
			}else{
				holder.commit.setVisibility(View.GONE);
			}
			holder.title.setVisibility(View.VISIBLE);
			Map<String, String> map=mList.get(position);
			// The number background, the line, the finish icon and the finish text all follow
			// status.
			if (map.get("status").equals("-1")) {
				holder.num.setBackgroundResource(ico[0]);
				holder.num.setText(map.get("num"));;
				holder.title.setText(map.get("title"));
				holder.line.setImageDrawable(getResources().getDrawable(R.drawable.hon));
				holder.finishIc.setImageDrawable(getResources().getDrawable(R.drawable.weikais));
				holder.finish.setText("未开始");
			}
			if (map.get("status").equals("0")) {
				holder.num.setBackgroundResource(ico[1]);
				holder.num.setText(map.get("num"));
				holder.title.setText(map.get("title"));
				holder.title.setTextColor(getResources().getColor(R.color.blue_bg));
				holder.line.setImageDrawable(getResources().getDrawable(R.drawable.la));
				holder.finishIc.setImageDrawable(getResources().getDrawable(R.drawable.zaijianzhong));
				holder.finish.setText("在建中");
				holder.finish.setTextColor(getResources().getColor(R.color.blue_bg));
			}
			// getData sets every row's status to "1", so of the three branches only this one is
			// reached.
			if (map.get("status").equals("1")) {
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
	private void getData() {
		// This builds exactly five rows, pairing num[i] with title[i] by index and giving each the
		// status "1".
		for (int i = 0; i < 5; i++) {
			Map<String, String> map=new HashMap<String, String>();
			map.put("num", num[i]);
			map.put("title", title[i]);
			map.put("status", "1");
			newList.add(map);
		}
	}
	private void setData(final String result) {
		
		
	}

}
