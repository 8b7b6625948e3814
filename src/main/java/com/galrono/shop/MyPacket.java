/*
 * Shows the user's red packets in a pull-to-refresh list. On each refresh the callback's get()
 * clears newList, getData posts the stored phone number, and setData parses the JSON reply into
 * newList. update() then copies newList into mList, which is what the adapter reads, and ends the
 * refresh. Each row compares the packet's deadline with the current time to show either the
 * about-to-expire labels or the expired label. Every row render also writes the total count into
 * the news view.
 */
package com.galrono.shop;

import com.Constant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

@ContentView(R.layout.my_packet)
public class MyPacket extends MyBase{
	
	/**ListView*/
	@ViewInject(R.id.my_pack_listview)
	private AbPullToRefreshListView mListView;
	@ViewInject(R.id.it_name)
	private TextView itname;
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	@ViewInject(R.id.tv_news)
	TextView news;
	
	private AbHttpQueue mAbHttpQueue;
	/**
	 * Rows the adapter displays; they are replaced only in update(), from newList.
	 */
	private List<Map<String, String>> mList;
	/**
	 * Staging list that the fetch fills; keeping it separate means the shown rows change only when
	 * update() copies them over.
	 */
	private List<Map<String, String>> newList;
	private LayoutInflater mInflater;
	private AbHttpItem scrollItem;
	private AbHttpItem refreshItem;
	
	private String userId,phoneStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		preference = getSharedPreferences("IJian1gou", Context.MODE_PRIVATE);
		userId = preference.getString("userId", "");
		// Read from the key "phomeStr"; it defaults to an empty string when absent, and that value
		// is posted as phoneNumber.
		phoneStr=preference.getString("phomeStr","");
		mInflater = LayoutInflater.from(mContext);
		itname.setVisibility(View.VISIBLE);
		itname.setText("我的红包");
		fanhui.setVisibility(View.VISIBLE);

		mAbHttpQueue = AbHttpQueue.getInstance();
		mList=new ArrayList<Map<String,String>>();
		newList=new ArrayList<Map<String,String>>();
		//在界面上刷新等待显示的状态。
		refreshItem=new AbHttpItem();
		// Refresh cycle: get() fetches into newList, then update() publishes it. get() must clear
		// newList first, or a second refresh would append copies of the earlier rows.
		refreshItem.callback=new AbHttpCallback() {
			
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
		//底部滚动的回调
		scrollItem = new AbHttpItem();
		scrollItem.callback=new AbHttpCallback() {
			
			@Override
			public void update() {
				
			}
			
			@Override
			public void get() {
				
			}
		};
		// Starts the first load with the same item the list reuses for pull-to-refresh.
		mAbHttpQueue.download(refreshItem);
		mListView.setRefreshItem(refreshItem);
		mListView.setScrollItem(scrollItem);	
		MyListAdapter adapter=new MyListAdapter();
		mListView.setAdapter(adapter);
	}
	/**
	 * Sends a synchronous form-encoded POST carrying phoneNumber, decodes the body as UTF-8 and
	 * hands it to setData. Any encoding, protocol or I/O exception is only printed, so newList
	 * stays empty and the next update() clears the list.
	 */
	private void getData() {
		List<BasicNameValuePair> params=new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("phoneNumber", phoneStr));
		HttpClient httpClient = new DefaultHttpClient();//开启一个客户端 HTTP请求  
		try {  
		    HttpPost postMethod = new HttpPost(Constant.HTTP_HOME + Constant.HTTP_MY_PACKET);
		    postMethod.setEntity(new UrlEncodedFormEntity(params,"utf-8"));
		    HttpResponse response = httpClient.execute(postMethod);  
		    setData(EntityUtils.toString(response.getEntity(),"utf-8"));
		} catch (UnsupportedEncodingException e) {  
		    e.printStackTrace();  
		} catch (ClientProtocolException e) {  
		    e.printStackTrace();  
		} catch (IOException e) {  
		    e.printStackTrace();  
		}     
	}
	private void setData(String result) {
		JSONObject jo;
		try {
			LogUtils.d("result==========\n"+result);
			jo = new JSONObject(result);
			// Only status "0" adds rows; any other status leaves newList empty. Each data element
			// must carry date, description, string and title, or getString throws. The catch then
			// ends the loop, and only the elements parsed before it are kept.
			if(jo.getString("status").equals("0")){
				JSONArray ja =jo.getJSONArray("data");
				for(int i=0;i<ja.length();i++){
					JSONObject jo1=ja.getJSONObject(i);
					Map<String, String> map =new HashMap<String, String>();
					map.put("date", jo1.getString("date"));
					map.put("description", jo1.getString("description"));
					map.put("string", jo1.getString("string"));
					map.put("title", jo1.getString("title"));
					newList.add(map);
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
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
			ViewHolder holder;
			if(convertView==null){
				convertView=mInflater.inflate(R.layout.my_packet_list, null);
				holder=new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			Map<String, String> map =mList.get(position);
			holder.title.setText(map.get("title"));
			holder.num.setText(map.get("string"));
			// Keeps the first 16 characters, the "yyyy-MM-dd HH:mm" part if date uses that layout;
			// a date shorter than 16 characters throws here.
			String mTime=map.get("date").substring(0, 16);
			holder.tv_time.setText(mTime);//红包使用截止时间 ,限制在系统时间之前
			Date nowTime = new Date(System.currentTimeMillis());
			SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String retStrFormatNowDate =sdFormatter.format(nowTime);
			LogUtils.d("系统时间---》"+retStrFormatNowDate);
			// Plain string comparison, which orders these zero-padded timestamps by time. The
			// current time string has 19 characters and mTime has 16, so a deadline in the current
			// minute is a prefix of it. compareTo then returns 16 - 19 = -3 and the row counts as
			// expired, while any later minute gives a positive result.
			int endTime =mTime.compareTo(retStrFormatNowDate);
			LogUtils.d("相差时间---》"+endTime);
			// Hides all three labels first because convertView is recycled and may still carry the
			// previous row's state.
			holder.soon.setVisibility(View.GONE);
			holder.expire.setVisibility(View.GONE);
			holder.past_time.setVisibility(View.GONE);
			if(endTime==0){
				//相等：趋近于过期
				holder.soon.setVisibility(View.VISIBLE);
				holder.expire.setVisibility(View.VISIBLE);
			}else if(endTime>=0){
				//时间比系统时间大：在过期之前
				holder.soon.setVisibility(View.VISIBLE);
				holder.expire.setVisibility(View.VISIBLE);
			}else{
				//时间比系统时间小：已经过期
				holder.past_time.setVisibility(View.VISIBLE);
			}
			// Rewrites the count on every row render, so it shows mList's size as of the most
			// recent getView call.
			int length = mList.size();
			LogUtils.d("数目----》"+mList.size());
			news.setText(length+"");
			return convertView;
		}
		
	}
	/**
	 * Holds one row's views, injected once per inflated row and stored as that row's tag.
	 */
	class ViewHolder{
		/**标题*/
		@ViewInject(R.id.tv_title)
		TextView title;
		/**数目*/
		@ViewInject(R.id.tv_num)
		TextView num;
		/**即将过期*/
		@ViewInject(R.id.soon)
		TextView soon;
		/**
		 * Shown together with soon for rows whose deadline is not yet past.
		 */
		@ViewInject(R.id.expire)
		TextView expire;
		/**【到期时间----日期】*/
		@ViewInject(R.id.tv_time)
		TextView tv_time;
		/**【已经过期------TextView】*/
		@ViewInject(R.id.past_time)
		TextView past_time;
	}

}
