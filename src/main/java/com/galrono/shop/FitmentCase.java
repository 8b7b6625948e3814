/*
 * Shows a paged list of cases from the server in a pull-to-refresh list, and tapping a row opens
 * FitmentDetails with that row's id and name. onCreate queues the refresh item once so the first
 * page loads without a pull, then hands both the refresh and scroll items to the list view. Each
 * item's get() resets failed, sets page and clears newList, then calls getData. getData posts the
 * request, and setData parses the reply into newList. Each item's update() then merges newList
 * into mList, which the adapter reads. The failed, page and newList fields are shared by both
 * items.
 */
package com.galrono.shop;

import com.Constant;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.net.AbHttpCallback;
import com.ab.net.AbHttpItem;
import com.ab.net.AbHttpQueue;
import com.ab.view.AbPullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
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

//装修案例
@ContentView(R.layout.fitment_case)
public class FitmentCase extends MyBase {
	private LayoutInflater mInflate;
	/**
	 * mList is what the adapter shows, and only the two update() methods change it. newList holds
	 * the rows of a single fetch.
	 */
	private List<Map<String,String>>mList;
	@ViewInject(R.id.abPullToRefreshListView1)
	private AbPullToRefreshListView  mListView;
	private AbHttpQueue mAbHttpQueu;
	private AbHttpItem refreshItem;
	private AbHttpItem scrollItem;
	@ViewInject(R.id.it_name)
	private TextView tname;
	private List<Map<String,String>>newList;
	/**
	 * rows is the page size sent with every request. page starts at 1, refresh resets it to 1,
	 * each scroll raises it by one, and a failed scroll lowers it again.
	 */
	private int rows=20;
	private int page=1;
	/** Set when the last fetch failed, so update() keeps the shown rows. */
	private boolean failed;
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mInflate=LayoutInflater.from(this);
		fanhui.setVisibility(View.VISIBLE);
		tname.setVisibility(View.VISIBLE);
		tname.setText("装修案例");
		mAbHttpQueu=AbHttpQueue.getInstance();
		mList=new ArrayList<Map<String,String>>();
		newList=new ArrayList<Map<String,String>>();
		refreshItem=new AbHttpItem();
		// Refresh goes back to page 1 and empties newList before fetching, so update() swaps in
		// exactly the first page and drops rows loaded by earlier scrolling. A failed fetch keeps
		// the shown rows.
		refreshItem.callback=new AbHttpCallback() {
			public void get() {
				failed=false;
				page=1;
				newList.clear();
				getData();
				
			}
			
			public void update() {
				if (failed) {
					showToast("网络不给力，请稍后再试...");
				}else{
					mList.clear();
					mList.addAll(newList);
				}
				// This runs on both branches, so the list leaves its refreshing state even when
				// the fetch failed.
				mListView.onRefreshComplete();
			}
		};
		scrollItem=new AbHttpItem();
		// Scrolling asks for the next page, and update() appends it. An empty result passes 0 to
		// onScrollComplete and any rows pass 1. A failed request steps page back, so the next
		// scroll asks for the same page again.
		scrollItem.callback=new AbHttpCallback() {
			
			public void get() {
				failed=false;
				page+=1;
				newList.clear();
				getData();
				
			}
			
			public void update() {
				if (failed) {
					page-=1;
					showToast("网络不给力，请稍后再试...");
					mListView.onScrollComplete(1);
				}else if (newList.size()==0) {
					mListView.onScrollComplete(0);
				}else{
					mList.addAll(newList);
					mListView.onScrollComplete(1);
				}
				
			}
		};
		// This starts the first load as soon as the screen opens, using the same refresh callback
		// a pull would run.
		mAbHttpQueu.download(refreshItem);
		mListView.setRefreshItem(refreshItem);
		mListView.setScrollItem(scrollItem);
		// The adapter keeps no copy of the rows and reads mList on every call, so it shows
		// whatever the last update() left there.
		MyListAdapter adapter=new MyListAdapter();
		mListView.setAdapter(adapter);
		// Row taps are handled by the listener that getView sets on each row's layout, not here.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
		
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
			// A new row view is inflated and its holder injected and stored as the tag. A recycled
			// view reuses its tagged holder. Every holder field is set again below, so a recycled
			// view shows no text left over from another row.
			if (convertView==null) {
				convertView=mInflate.inflate(R.layout.fitment_case_list, null);
				holder=new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			// map is final so the click listener keeps this row's data. Because the listener is
			// replaced on each bind, a recycled view opens the row it now shows.
			final Map<String,String> map=mList.get(position);
			
			BitmapUtils bUtils=new BitmapUtils(mContext);
			bUtils.display(holder.img, map.get("url"));
			holder.title.setText(map.get("comboName"));
			holder.content.setText(map.get("comboDescription"));
			holder.square.setText(map.get("comboHouseAcreage"));
			holder.case_state.setText(map.get("comboHouseType"));
			holder.price.setText(map.get("price"));
			holder.relat.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//跳转
					startActivity(new Intent(mContext,FitmentDetails.class).putExtra("exampleId", map.get("comboId")).putExtra("exampleName", map.get("comboName")));
				}
			});
			
			return convertView;
		}
		
	}
	class ViewHolder{
		@ViewInject(R.id.tv_case_relat)
		RelativeLayout relat;
		@ViewInject(R.id.tv_case_image)
		ImageView img;
		@ViewInject(R.id.tv_case_title)
		TextView title;
		@ViewInject(R.id.case_content)
		TextView content;
		@ViewInject(R.id.case_square)
		TextView square;
		@ViewInject(R.id.case_state)
		TextView case_state;
		@ViewInject(R.id.case_price)
		TextView price;
	}
	@SuppressWarnings("deprecation")
	private void getData() {
		
		// Every filter field is sent empty, so only rows and page change between calls.
		List<BasicNameValuePair>params=new LinkedList<BasicNameValuePair>();
		
			params.add(new BasicNameValuePair("rows", rows+""));
			params.add(new BasicNameValuePair("page", page+""));
			params.add(new BasicNameValuePair("province", ""));
			params.add(new BasicNameValuePair("city", ""));
			params.add(new BasicNameValuePair("district", ""));
			params.add(new BasicNameValuePair("houseType", ""));
			params.add(new BasicNameValuePair("priceLevel", ""));
			HttpClient httpClient = new DefaultHttpClient();		

			HttpPost postMethod = null;
			try {
				
				postMethod = new HttpPost(Constant.HTTP_HOME + Constant.HTTP_FITMENT_CASE);
				// Parameters are kept in insertion order. For page 2 the body is
				// rows=20&page=2&province=&city=&district=&houseType=&priceLevel= in UTF-8.
				postMethod.setEntity(new UrlEncodedFormEntity(params,"utf-8"));
				// This blocks until the response arrives. Errors are printed and set failed.
				HttpResponse response = httpClient.execute(postMethod);
				// setData runs only when execute and toString both return. An IOException from
				// either skips it, and newList stays as get() cleared it.
				setData(EntityUtils.toString(response.getEntity(),"utf-8"));
			} catch (UnsupportedEncodingException e1) {
				failed=true;
				e1.printStackTrace();
			} catch (ClientProtocolException e) {
				failed=true;
				e.printStackTrace();
			} catch (IOException e) {
				failed=true;
				e.printStackTrace();
			}
		
	}
	/**
	 * Only status "0" adds rows. getString throws on a missing key, which stops the loop there and
	 * marks the fetch failed. price uses optString, so a missing price becomes an empty
	 * string instead. The two arrays are kept as JSON text.
	 */
	private void setData(final String result) {
		
		try {
			LogUtils.d("result==========\n"+result);
			JSONObject jo=new JSONObject(result);
			// A missing status throws and sets failed. A status other than "0" leaves newList
			// empty without setting failed, so a refresh shows an empty list and a scroll reports
			// 0.
			String status=jo.getString("status");
			if(status.equals("0")){
				JSONArray ja=jo.getJSONArray("data");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo1=ja.getJSONObject(i);
					Map<String, String> map=new HashMap<String, String>();
					map.put("comboDescription", jo1.getString("comboDescription"));
					map.put("comboHouseAcreage", jo1.getString("comboHouseAcreage"));
					map.put("comboHouseType", jo1.getString("comboHouseType"));
					map.put("comboId", jo1.getString("comboId"));
					map.put("comboName", jo1.getString("comboName"));
					map.put("price", jo1.optString("price"));
					map.put("generalView360urls", jo1.getJSONArray("generalView360urls").toString());
					map.put("realImgs", jo1.getJSONArray("realImgs").toString());
					map.put("url", jo1.getString("url"));
					// If a later entry throws, the rows already added stay in newList. But
					// update() ignores newList once failed is set, so a partly parsed page is
					// never shown.
					newList.add(map);
					LogUtils.d("ssssd===>"+newList);
					
				}
			}
		} catch (JSONException e) {
			failed=true;
			e.printStackTrace();
		}
		
		
	}
	
}
