/*
 * Shows the user's messages in a pull-to-refresh list and opens one message's details when its row
 * is tapped. The refresh queue item clears newList and calls getData, which posts the phone number
 * and passes the reply to setData to fill newList; its update step then copies newList into mList,
 * which the adapter reads. The scroll item does nothing, so all messages come from a single
 * request with no paging.
 */
package com.galrono.shop;

import com.Constant;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.net.AbHttpCallback;
import com.ab.net.AbHttpItem;
import com.ab.net.AbHttpQueue;
import com.ab.view.AbPullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.my_news)
public class MyNews extends MyBase {
	@ViewInject(R.id.it_name)
	private TextView itname;
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	@ViewInject(R.id.abPullToRefreshListView1)
	private AbPullToRefreshListView mListView;
	private LayoutInflater mInflater;
	private List<Map<String, String>> mList;
	private List<Map<String, String>> newList;
	private AbHttpQueue mAbHttpQueue;
	private AbHttpItem refreshItem;
	private AbHttpItem scrollItem;
	private String phoneStr;
	private SharedPreferences preferences;
	private String userId;
	String mTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mInflater = LayoutInflater.from(mContext);
		itname.setVisibility(View.VISIBLE);
		itname.setText("我的信息");
		fanhui.setVisibility(View.VISIBLE);
		preferences = getSharedPreferences("IJian1gou", Context.MODE_PRIVATE);
		userId = preferences.getString("userId", "");
		phoneStr = preferences.getString("phomeStr", "");
		mList = new ArrayList<Map<String, String>>();
		newList = new ArrayList<Map<String, String>>();
		mAbHttpQueue = AbHttpQueue.getInstance();
		mList = new ArrayList<Map<String, String>>();
		newList = new ArrayList<Map<String, String>>();

		// Runs even when the request failed; newList was cleared in get, so a failed fetch empties
		// the shown list.
		refreshItem = new AbHttpItem();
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

		// Its steps are empty, so scrolling to the end never loads anything more.
		scrollItem = new AbHttpItem();
		scrollItem.callback = new AbHttpCallback() {
			@Override
			public void update() {
			}

			@Override
			public void get() {
			}
		};

		// Starts the first load right away, so the list fills without a pull.
		mAbHttpQueue.download(refreshItem);
		mListView.setRefreshItem(refreshItem);
		mListView.setScrollItem(scrollItem);
		MyListAdapter mAdapter = new MyListAdapter();
		mListView.setAdapter(mAdapter);
	}
	
	private void getData(){
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		// Sends only the phone number and no page or rows fields, so the server's single reply is
		// the whole list.
		params.add(new BasicNameValuePair("phoneNumber", phoneStr));
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// Blocking POST; an I/O or protocol exception is only printed, leaving newList empty
			// for the update step.
			HttpPost postMethod = new HttpPost(Constant.HTTP_HOME + Constant.HTTP_MY_NEWS);
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "utf-8");
			postMethod.setEntity(entity);
			HttpResponse response = httpClient.execute(postMethod); // 执行POST方法
			String result = EntityUtils.toString(response.getEntity(), "utf-8");
			setData(result);
		} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
		}catch (ClientProtocolException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void setData(String result) {
		try {
			LogUtils.d("result==========\n" + result);
			JSONObject jo = new JSONObject(result);
			// Rows are added only when status is "0"; any other status leaves newList empty.
			if (jo.getString("status").equals("0")) {
				JSONArray ja = jo.getJSONArray("data");
				for(int i=0;i<ja.length();i++){
					JSONObject jo1 = ja.getJSONObject(i);
					Map<String,String> map = new HashMap<String, String>();
					// Keys are read with getString, so a message missing any of them stops the
					// loop with a JSONException.
					map.put("content", jo1.getString("content"));
					map.put("date", jo1.getString("date"));
					map.put("from", jo1.getString("from"));
					map.put("imgUrl", jo1.getString("imgUrl"));
					map.put("mobile", jo1.getString("mobile"));
					map.put("msgid", jo1.getString("msgid"));
					map.put("theme", jo1.getString("theme"));
					newList.add(map);
				} 
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	class MyListAdapter extends BaseAdapter {
		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses the recycled row and its holder from the view tag, so injection runs only
			// when a row is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.my_news_list, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Map<String, String> map = mList.get(position);
			holder.title.setText(map.get("theme"));
			holder.content.setText(map.get("from"));
			// Shows only the first 16 characters of the date string, so the value must be at least
			// that long.
			mTime = map.get("date").substring(0, 16);
			holder.date.setText(mTime);
			holder.relat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads mList at click time, not the map from when the row was bound, so the
					// intent carries whatever row sits at that position when tapped.
					Map<String, String> map = mList.get(position);
					String theme = map.get("theme");
					String content = map.get("content");
					String from = map.get("from");
					// Passes theme, content, sender and the same 16-character date to the detail
					// screen; the image URL, mobile and message id are not passed.
					Intent intent = new Intent(mContext, MySystemDetails.class);
					intent.putExtra("theme", theme);
					intent.putExtra("content", content);
					intent.putExtra("from", from);
					intent.putExtra("mTime", map.get("date").substring(0, 16));
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	class ViewHolder {
		@ViewInject(R.id.tv_title)
		TextView title;
		@ViewInject(R.id.image1)
		ImageView img;
		@ViewInject(R.id.tv_content)
		TextView content;
		@ViewInject(R.id.tv_date)
		TextView date;
		@ViewInject(R.id.my_ns_relat)
		RelativeLayout relat;
	}
}
