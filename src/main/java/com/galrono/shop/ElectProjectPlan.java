/*
 * Shows a five-step project progress list on a pull-to-refresh list. Rows are built from two
 * string resource arrays and all start as not started. onCreate loads the arrays, hands a refresh
 * item and a scroll item to the list, queues the refresh item for a first load and sets the
 * adapter. On refresh, get() rebuilds newList and update() copies it into mList, the adapter's
 * data. getView picks the badge, colours, line image and status label from each row's "status"
 * string.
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

@ContentView(R.layout.project_elect_plan)
public class ElectProjectPlan extends MyBase{

	private AbHttpQueue mAbHttpQueu;
	private LayoutInflater mInfalter;
	@ViewInject(R.id.abPullToRefreshListView1)
	private AbPullToRefreshListView mListView;
	private AbHttpItem refreshItem;
	private AbHttpItem scrollItem;
	/**
	 * Data read by MyListAdapter; it is replaced only in refreshCallback.update() with the
	 * contents of newList.
	 */
	private List<Map<String, String>> mList;
	/**
	 * Staging list rebuilt by getData() during refreshCallback.get(); the adapter does not read
	 * it.
	 */
	private List<Map<String,String>>   newList;
	/**
	 * Badge backgrounds chosen by status in getView: index 0 for "-1", 1 for "0", 2 for "1".
	 */
	int[] ico = { R.drawable.hong,
	R.drawable.lan, R.drawable.lse };
	/**
	 * Empty placeholders until onCreate loads the resource arrays that getData reads by index.
	 */
	String []num =new String[0];
	String [] title=new String[0];
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	@ViewInject(R.id.it_name)
	private TextView it_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		num=	getResources().getStringArray(R.array.seven);
		title = getResources().getStringArray(R.array.elect);
		fanhui.setVisibility(View.VISIBLE);
		it_name.setText("项目进度");
		it_name.setVisibility(View.VISIBLE);
		mInfalter = LayoutInflater.from(this);
		mAbHttpQueu = AbHttpQueue.getInstance();

		mList = new ArrayList<Map<String,String>>();
		newList = new ArrayList<Map<String, String>>();
		refreshItem = new AbHttpItem();
		refreshItem.callback = refreshCallback;
		scrollItem = new AbHttpItem();
		scrollItem.callback = scrollCallback;

		// Queued immediately for an initial load, then registered with the list so each pull
		// repeats the get()/update() cycle.
		mAbHttpQueu.download(refreshItem);
		mListView.setRefreshItem(refreshItem);
		mListView.setScrollItem(scrollItem);

		final MyListAdapter adapter = new MyListAdapter();
		mListView.setAdapter(adapter);

	}


	/**
	 * Builds five rows from num[i] and title[i], so both resource arrays must hold at least five
	 * entries or indexing throws. Every row gets status "-1", which selects the not-started branch
	 * in getView.
	 */
	private void getData(){
		for (int i = 0; i < 5; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("num",num[i]);
			map.put("title",title[i]);
			map.put("status","-1");
			newList.add(map);
		}
	}
	private void setData(String json) {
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
			// Inflation and injection happen only for a new row; recycled rows reuse the holder
			// stored in their tag.
			if(convertView==null){
				convertView=	 mInfalter.inflate(R.layout.project_elect_plan_list, null);
				holder  =new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// Both branches set visibility because recycled rows keep old settings. Row 0 alone
			// shows the top image; the last row hides the line and shows the commit button. With
			// five rows that is position 4, and a single row shows the image and the button but no
			// line.
			if(position==0){
				holder.image.setVisibility(View.VISIBLE);
			}else{
				holder.image.setVisibility(View.GONE);
			}
			if (position==mList.size()-1) {
				holder.line.setVisibility(View.GONE);
			}else {
				holder.line.setVisibility(View.VISIBLE);
			}
			if (position==mList.size()-1) {
				holder.commit.setVisibility(View.VISIBLE);
			}else {
				holder.commit.setVisibility(View.GONE);
			}
			holder.title.setVisibility(View.VISIBLE);

			Map<String, String> map = mList.get(position);
			// The status checks are independent ifs. A value other than "-1", "0" or "1" leaves
			// every view as the recycled row had it.
			if(map.get("status").equals("-1")){
				holder.num.setBackgroundResource(ico[0]);
				holder.num.setText(map.get("num"));
				holder.title.setText(map.get("title"));
				holder.line.setImageDrawable(	getResources().getDrawable(R.drawable.hon));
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
	class ViewHolder{

		@ViewInject(R.id.icon)
		TextView num;
		@ViewInject(R.id.title)
		TextView title;
		@ViewInject(R.id.image)
		ImageView image;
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

	private AbHttpCallback refreshCallback = new AbHttpCallback() {

		public void update()
					{
			// Clearing first makes a refresh replace the rows rather than append them; newList
			// must already be filled by get().
			mList.clear();
			mList.addAll(newList);
			mListView.onRefreshComplete();
		}

		public void get()
					{
			// getData only appends, so without this clear each refresh would add five more rows.
			newList.clear();
			getData();
		}

	};

	private AbHttpCallback scrollCallback = new AbHttpCallback() {

		public void update()
					{
			// get() does nothing, so a scroll-to-load just ends the scroll state with no new rows.
			mListView.onScrollComplete(0);
		}

		public void get(){}

	};
}
