/*
 * Shows a fixed list of five project stages in a pull-to-refresh list, styled per row by a status
 * code. onCreate loads stage numbers and the space titles from resources, sets the header, and
 * prepares two request items. It queues the refresh item immediately, so the list fills without a
 * pull. The refresh callback's get() builds rows into newList, and update() moves them into mList,
 * the list backing the adapter. The load-more item only closes the scroll state.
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

@ContentView(R.layout.project_space_plan)
public class SpaceProjectPlan extends MyBase {
	@ViewInject(R.id.abPullToRefreshListView1)
	private AbPullToRefreshListView mListView;
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	@ViewInject(R.id.it_name)
	private TextView it_name;
	
	private AbHttpItem refreshItem;
    private AbHttpItem scrollItem;
    private AbHttpQueue mAbHttpQueu;
	
	private List<Map<String, String>> mList;
	private List<Map<String, String>> newList;
	private LayoutInflater mInfalter;

	/**
	 * Badge drawables by status: index 0 for "-1", 1 for "0", 2 for "1".
	 */
	int[] ico = new int[]{R.drawable.hong,R.drawable.lan,R.drawable.lse};
	/**
	 * Replaced in onCreate; getData reads indexes 0 to 4, so each array resource needs five
	 * entries or more.
	 */
	String[] num = new String[0],title = new String[0];
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		// Must precede any use of the injected views, which stay null before it.
		ViewUtils.inject(this);
		//设置ActionBar  
        num = getResources().getStringArray(R.array.six);
        title = getResources().getStringArray(R.array.space);
		fanhui.setVisibility(View.VISIBLE);
		it_name.setText("项目进度");
		it_name.setVisibility(View.VISIBLE);
        
        mInfalter = LayoutInflater.from(this);
        mAbHttpQueu = AbHttpQueue.getInstance();
		// The adapter draws only mList; newList is refilled by get(), and update() copies it
		// across, so the visible rows change in a single step.
		mList = new ArrayList<Map<String, String>>();
		newList = new ArrayList<Map<String, String>>();
		
		// 下拉刷新
		refreshItem = new AbHttpItem();
		refreshItem.callback = new AbHttpCallback() {
			
			@Override
			public void update() {
				
				// Clearing first means a repeated refresh replaces rows rather than appending; the
				// list then leaves its refreshing state.
				mList.clear();
			    mList.addAll(newList);
			    mListView.onRefreshComplete();
			}
			
			@Override
			public void get() {
				// getData also clears newList, so stale staged rows cannot survive a refresh.
				newList.clear();
				getData();
			}
		};
		// 点击加载更多
		scrollItem = new AbHttpItem();
		// No more rows exist to load, so update() just ends the scroll.
		scrollItem.callback = new AbHttpCallback() {
			
			@Override
			public void update() {
				mListView.onScrollComplete(0);
			}
			
			@Override
			public void get() {
			}
		};
		// Starts the first load now; attaching the same items lets later pulls reuse these
		// callbacks.
		mAbHttpQueu.download(refreshItem);
		mListView.setRefreshItem(refreshItem);
		mListView.setScrollItem(scrollItem);
		
		MyListAdapter adapter = new MyListAdapter();
		mListView.setAdapter(adapter);
	}  
    
    /**
     * Makes five rows from the loaded arrays, each with status "-1", so all rows show the
     * not-started style. For example, i = 0 yields {num: num[0], title: title[0], status: "-1"}.
     */
    private void getData() {
    	newList.clear();
    	for (int i = 0; i < 5; i++) {
    		Map<String, String> map = new HashMap<String, String>();
			map.put("num", num[i]);
			map.put("title", title[i]);
			map.put("status", "-1");	// -1 0 1 未开始 在建中 已完成
			  
			newList.add(map);
		}
	}
	
    private void setData(String result) {

	}

	/**
	 * Adapter reading mList directly; the position doubles as the item id.
	 */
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
        public View getView(final int position, View convertView, ViewGroup parent) {  
  
        	ViewHolder holder;
        	
        	// Recycling: a new row is inflated and injected only when convertView is null;
        	// otherwise its tagged holder is reused.
        	if (convertView == null) {
        		convertView = mInfalter.inflate(R.layout.project_space_plan_list, null);
        		holder = new ViewHolder();
        		
        		ViewUtils.inject(holder,convertView);
        		
        		convertView.setTag(holder);
        		
        	} else {
        		holder = (ViewHolder)convertView.getTag();
        	}
        	
        	// Only the row at position 0 shows the image.
        	if (position == 0) {
				holder.image.setVisibility(View.VISIBLE);
			} else {
				holder.image.setVisibility(View.GONE);
			}
			// With five rows, position 4 hides the connecting line and is the only row showing the
			// commit button.
			if (position == mList.size()-1) {
				holder.line.setVisibility(View.GONE);
			} else {
				holder.line.setVisibility(View.VISIBLE);
			}
			if (position == mList.size()-1) {
				holder.commit.setVisibility(View.VISIBLE);
			} else {
				holder.commit.setVisibility(View.GONE);
			}
			holder.title.setVisibility(View.VISIBLE);
			
			Map<String, String> map = mList.get(position);
			
			// Status chooses badge, line, icon and label text; a row without a "status" key makes
			// equals throw a NullPointerException.
			if (map.get("status").equals("-1")) {
				holder.num.setBackgroundResource(ico[0]);
				holder.num.setText(map.get("num"));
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
	
	/**
	 * Row views injected by id from the row layout and cached in the view's tag.
	 */
	class ViewHolder {
		@ViewInject(R.id.icon)
		private TextView num;
		@ViewInject(R.id.title)
		private TextView title;
		@ViewInject(R.id.image)
		private ImageView image;
		@ViewInject(R.id.line)
		private ImageView line;
		@ViewInject(R.id.finishic)
		private ImageView finishIc;
		@ViewInject(R.id.finish)
		private TextView finish;
		@ViewInject(R.id.commit)
		private Button commit;
		@ViewInject(R.id.daiCheck)
		private TextView daiyans;
	}
}
