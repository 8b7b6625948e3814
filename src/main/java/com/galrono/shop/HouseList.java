/*
 * Shows a list of houses fetched page by page from a server as JSON, narrowed by price, area and
 * city filters. Each filter change stores a field and re-runs refreshItem through the queue. Its
 * get() resets page to 1 and fills newList through getData and setData, and its update() copies
 * newList into mList, which the adapter reads. Scrolling runs scrollItem the same way, but it
 * moves page forward and appends rows. The failed flag is shared by the fetch and update steps and
 * is cleared at the start of every get(). Tapping a row opens HouseDetails with that row's houseId
 * and houseName.
 */
package com.galrono.shop;

import com.Constant;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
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
import com.lidroid.xutils.view.annotation.event.OnClick;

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

@ContentView(R.layout.house_list) 
public class HouseList extends MyBase implements PopupMenu.OnMenuItemClickListener{
	@ViewInject(R.id.it_name)
	private TextView tname;
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	@ViewInject(R.id.abPullToRefreshListView1)
	private AbPullToRefreshListView mListView;
	@ViewInject(R.id.layout_city)
	private RelativeLayout layout_city;
	@ViewInject(R.id.layout_acreage)
	private RelativeLayout layout_acreage;
	@ViewInject(R.id.layout_price)
	private RelativeLayout layout_price;
	@ViewInject(R.id.priceLevel)
	private TextView price;
	@ViewInject(R.id.acreage)
	private TextView acreageTv;
	@ViewInject(R.id.city)
	private TextView cityTv;
	/**
	 * mList holds the rows the adapter shows. newList is a staging buffer that each fetch fills,
	 * and only update() copies it into mList, so parsing never touches the shown rows.
	 */
	private List<Map<String,String>> mList;
	private List<Map<String,String>> newList;
	private LayoutInflater mInflate;
	private AbHttpQueue mAbHttpQueu;
	private AbHttpItem refreshItem;
	private AbHttpItem scrollItem;
	/**
	 * page is 1-based and is posted as-is. rows is the page size sent with every request, so each
	 * page asks for 20 houses.
	 */
	private int page = 1;
	private int rows = 20;
	/** Set when the last fetch failed, so update() keeps the shown rows. */
	private boolean failed;
	/**
	 * The filter values are posted as form fields. They start empty, so the first load sends all
	 * three as empty strings.
	 */
	private String priceLevel = "";
	private String city = "";
	private String acreage = "";
	/**
	 * The popup is anchored at the tapped price layout, and its item clicks go to this activity's
	 * onMenuItemClick.
	 */
	@OnClick(R.id.layout_price)
	public void priceSelect(View v){  
	    PopupMenu popup = new PopupMenu(this, v);  
	    popup.inflate(R.menu.menu_price);
	    popup.setOnMenuItemClickListener(this);
	    popup.show();  
	}
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// The label takes the item title before the id is checked. An item outside the switch
		// therefore changes the label but starts no reload.
		price.setText(item.getTitle());

		// Each case stores a range string and re-runs refreshItem. The list restarts at page 1
		// with the new price while acreage and city keep their values. The top choice is a single
		// value, "8000", not a range.
		switch (item.getItemId()) {
		case R.id.price1:
			priceLevel = "0-2000";
			mAbHttpQueu.downloadBeforeClean(refreshItem);
			break;
		case R.id.price2:
			priceLevel = "2000-4000";
			mAbHttpQueu.downloadBeforeClean(refreshItem);
			break;
		case R.id.price3:
			priceLevel = "4000-6000";
			mAbHttpQueu.downloadBeforeClean(refreshItem);
			break;
		case R.id.price4:
			priceLevel = "6000-8000";
			mAbHttpQueu.downloadBeforeClean(refreshItem);
			break;
		case R.id.price5:
			priceLevel = "8000";
			mAbHttpQueu.downloadBeforeClean(refreshItem);
			break;
		}
		return false;
	}
	
	@OnClick(R.id.layout_acreage)
	public void acreageSelect(View v){  
	    PopupMenu popup = new PopupMenu(this, v);  
	    popup.inflate(R.menu.menu_acreage);
	    // This listener matches the same R.id.price1 to price7 ids as the price handler. Which
	    // areas those ids stand for depends only on the menu_acreage items.
	    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				acreageTv.setText(item.getTitle());
				switch (item.getItemId()) {
				case R.id.price1:
					acreage = "0-50";
					mAbHttpQueu.downloadBeforeClean(refreshItem);
					break;
				case R.id.price2:
					acreage = "50-70";
					mAbHttpQueu.downloadBeforeClean(refreshItem);
					break;
				case R.id.price3:
					acreage = "70-90";
					mAbHttpQueu.downloadBeforeClean(refreshItem);
					break;
				case R.id.price4:
					acreage = "90-110";
					mAbHttpQueu.downloadBeforeClean(refreshItem);
					break;
				case R.id.price5:
					acreage = "110-130";
					mAbHttpQueu.downloadBeforeClean(refreshItem);
					break;
				case R.id.price6:
					acreage = "130-150";
					mAbHttpQueu.downloadBeforeClean(refreshItem);
					break;
				case R.id.price7:
					// As with price, the top bucket is sent as a single value.
					acreage = "150";
					mAbHttpQueu.downloadBeforeClean(refreshItem);
					break;
				}
				return false;
			}
		});
	    popup.show();  
	}
	@OnClick(R.id.layout_city)
	private void location(View v){
		// Request code 10 links this launch to the check in onActivityResult.
		startActivityForResult(new Intent(mContext, CitySelectActivity.class), 10);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with any other code, or one that is not RESULT_OK such as a cancel, leaves
		// city, its label and the list unchanged.
		if(requestCode == 10 && resultCode == RESULT_OK){
			city = data.getStringExtra("city");
			LogUtils.d(city);
			cityTv.setText(city);
			mAbHttpQueu.downloadBeforeClean(refreshItem);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before the views are used, because the annotated fields stay null
		// until it fills them.
		ViewUtils.inject(this);
		mInflate = LayoutInflater.from(this);
		fanhui.setVisibility(View.VISIBLE);
		tname.setVisibility(View.VISIBLE);
		tname.setText("楼盘列表");
		mAbHttpQueu =  AbHttpQueue.getInstance();
		mList = new ArrayList<Map<String,String>>();
		newList = new ArrayList<Map<String,String>>();
		refreshItem = new AbHttpItem();
		refreshItem.callback = new AbHttpCallback() {

			@Override
			public void get() {
				failed = false;
				// Resetting page and clearing newList before the fetch makes a refresh always post
				// page 1 and never mix in rows left over from an earlier fetch.
				page = 1;
				newList.clear();
				getData();
			}

			@Override
			public void update() {
				// A refresh replaces the whole list, which drops rows from earlier pages or other
				// filters. A failed one keeps the shown rows.
				if(failed){
					showToast("网络不给力，请稍后再试...");
				}else{
					mList.clear();
					mList.addAll(newList);
				}
				mListView.onRefreshComplete();
			}
		};
		
		scrollItem = new AbHttpItem();
		scrollItem.callback = new AbHttpCallback() {

			@Override
			public void get() {
				failed = false;
				// page is raised before the fetch so that getData posts the next page. For
				// example, after the first load page is 1, so the first scroll posts page 2. If
				// that fetch fails, update() brings page back to 1.
				++page;
				newList.clear();
				getData();
			}

			@Override
			public void update() {
				// A failed fetch steps page back for the next scroll. An empty result reports 0 to
				// the list view. Otherwise the rows are appended and 1 is reported.
				if(failed){
					--page;
					showToast("网络不给力，请稍后再试...");
					mListView.onScrollComplete(1);
				}else if(newList.size() == 0){
					mListView.onScrollComplete(0);
				}else{
					mList.addAll(newList);
					mListView.onScrollComplete(1);
				}
				
			}
		};
		// The first load is queued here. The same refreshItem is then handed to the list view, so
		// pull-to-refresh runs exactly this callback.
		mAbHttpQueu.download(refreshItem);
		mListView.setRefreshItem(refreshItem);
		mListView.setScrollItem(scrollItem);
		MyListAdapter adapter = new MyListAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>) parent.getAdapter().getItem(position);
				startActivity(new Intent(HouseList.this,HouseDetails.class)
						.putExtra("houseId", map.get("houseId"))
						.putExtra("houseName", map.get("houseName"))
						);
			}
		});
	}

	/**
	 * Posts the current page and filters as a UTF-8 form and hands the response body to setData.
	 * Encoding, protocol and I/O errors are logged and set failed.
	 */
	private void getData(){
		// Every request carries the same ten form fields. orderCount, district, houseType,
		// schoolArea and houseStatus are always sent empty.
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("rows", rows+ ""));
		params.add(new BasicNameValuePair("page", page+""));
		params.add(new BasicNameValuePair("priceLevel", priceLevel));
		params.add(new BasicNameValuePair("orderCount", ""));
		params.add(new BasicNameValuePair("city", city));
		params.add(new BasicNameValuePair("district", ""));
		params.add(new BasicNameValuePair("acreage",acreage));
		params.add(new BasicNameValuePair("houseType", ""));
		params.add(new BasicNameValuePair("schoolArea", ""));
		params.add(new BasicNameValuePair("houseStatus", ""));
		HttpClient httpClient = new DefaultHttpClient();/** 建立HttpPost对象 */
		HttpPost postMethod;
		try {
			// The endpoint is Constant.HTTP_HOME joined with Constant.HTTP_HOUS_LIST.
			postMethod = new HttpPost(Constant.HTTP_HOME + Constant.HTTP_HOUS_LIST);
			postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			HttpResponse response = httpClient.execute(postMethod);
			// The response body is decoded as UTF-8 and parsed straight away in setData.
			setData(EntityUtils.toString(response.getEntity(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			failed = true;
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			failed = true;
			e.printStackTrace();
		} catch (IOException e) {
			failed = true;
			e.printStackTrace();
		}
	}
	/**
	 * Rows are added to newList only when status is "0". A missing field in row n throws
	 * JSONException, stops parsing there and marks the fetch failed.
	 */
	private void setData(String result){
		try {
			LogUtils.d("result==========\n"+result);
			JSONObject jo = new JSONObject(result);
			// A status other than "0" adds no rows and does not set failed. A refresh then empties
			// the shown list, and a scroll reports 0 to the list view.
			if(jo.getString("status").equals("0")){
				JSONArray ja = jo.getJSONArray("data");
				// Rows are appended in server order. Rows parsed before a JSONException stay in
				// newList, but update() ignores them because failed is set.
				for(int i = 0; i < ja.length(); i++){
					JSONObject jo1 = ja.getJSONObject(i);
					Map<String,String> map = new HashMap<String,String>();
					map.put("character", jo1.getString("character"));
					map.put("city", jo1.getString("city"));
					map.put("district", jo1.getString("district"));
					map.put("houseId", jo1.getString("houseId"));
					map.put("houseName", jo1.getString("houseName"));
					map.put("houseNew", jo1.getString("houseNew"));
					map.put("houseType", jo1.getString("houseType"));
					map.put("imageurl", jo1.getString("imageurl"));
					map.put("limited", jo1.getString("limited"));
					map.put("orderCount", jo1.getString("orderCount"));
					map.put("price", jo1.getString("price"));
					map.put("province", jo1.getString("province"));
					map.put("score", jo1.getString("score"));
					map.put("scoreCount", jo1.getString("scoreCount"));
					map.put("stratDate", jo1.getString("stratDate"));
					map.put("street", jo1.getString("street"));
					newList.add(map);
				}
			}
		} catch (JSONException e) {
			failed = true;
			e.printStackTrace();
		}
		
		return;
	}
	
	/**
	 * The adapter reads mList directly, so its count and rows follow whatever update() last put
	 * there. Each item's id is its position.
	 */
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
			// A new row view is inflated only when no recycled one is given. Its holder is stored
			// as the tag so later binds can skip the view lookups.
			if(convertView == null){
				convertView = mInflate.inflate(R.layout.house_tab_list, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			Map<String,String> map = mList.get(position);
			// A new BitmapUtils is made for every bind, and it loads the row's imageurl into the
			// holder's image.
			BitmapUtils bUtils = new BitmapUtils(mContext);/**网络加载图片*/
			bUtils.display(holder.img, map.get("imageurl"));
			
			holder.tv_title.setText(map.get("houseName"));
			holder.tv_fc_num.setText(map.get("limited"));/**限购*/
			holder.tv_price.setText(map.get("price"));/**价格*/
			holder.tv_addre.setText(map.get("street"));
			holder.lou.setText(map.get("character"));
			holder.tv_yuding.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			return convertView;
		}
		
		
	}
	/**
	 * The fields are filled from a house_tab_list row by ViewUtils.inject(holder, convertView).
	 */
	class ViewHolder {
		@ViewInject(R.id.hs_image)
		ImageView img;
		@ViewInject(R.id.hs_tv_title)
		TextView tv_title;
		@ViewInject(R.id.tv_fc_num)
		TextView tv_fc_num;
		@ViewInject(R.id.tv_price)
		TextView tv_price;/**价格*/
		@ViewInject(R.id.tv_yuding)
		TextView tv_yuding;
		@ViewInject(R.id.hs_tv_addre)
		TextView tv_addre;
		@ViewInject(R.id.hs_tv_sell)
		TextView tv_sell;
		/**楼层*/
		@ViewInject(R.id.ta_lou)
		TextView lou;
	}
}
