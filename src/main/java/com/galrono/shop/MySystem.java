/*
 * Shows a "系统通知" (system notices) list filled locally with three entries that share one title.
 * Tapping an entry's row opens MySystemDetails with that title as the "theme" extra.
 */
package com.galrono.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.my_system)
public class MySystem extends MyBase {

	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	@ViewInject(R.id.listView)
	private ListView mListView;
	@ViewInject(R.id.it_name)
	private TextView itname;
	
	private List<Map<String, String>> mList;
	private LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mInflater = LayoutInflater.from(mContext);
		itname.setVisibility(View.VISIBLE);
		itname.setText("系统通知");
		fanhui.setVisibility(View.VISIBLE);
		mList = new ArrayList<Map<String,String>>();
		getData();
		MyListAdapter adapter = new MyListAdapter();
		mListView.setAdapter(adapter);
	}

	/**
	 * Must run before the adapter is attached, since getCount reads mList's size directly; nothing
	 * is fetched over the network.
	 */
	private void getData() {
		for (int i = 0; i < 3; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("title", "爱家管家家装节");
			mList.add(map);
		}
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
			ViewHolder holder ;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.my_system_list, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Map<String, String> map = mList.get(position);
			
			holder.title.setText(map.get("title"));
			
			// A new listener is set on every bind, replacing the one from the row's previous
			// position so a tap opens the entry now shown.
			holder.relat.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(mContext, MySystemDetails.class).putExtra("theme", map.get("title")));
				}
			});
			return convertView;
		}
		
	}
	/**
	 * ViewUtils.inject(holder, convertView) matches these fields to views in my_system_list.
	 */
	class ViewHolder{
		@ViewInject(R.id.image1)
		ImageView img;
		@ViewInject(R.id.tv_title)
		TextView title;
		@ViewInject(R.id.tv_content)
		TextView content;
		@ViewInject(R.id.tv_date)
		TextView date;
		@ViewInject(R.id.Relat)
		RelativeLayout relat;
		
	}
	
}
