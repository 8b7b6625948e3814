/*
 * Builds the house channel screen: on create it fires three independent GET requests, for the
 * carousel ads, a single center ad and the listing grid, whose replies may arrive in any order.
 * The carousel reply is handed raw to adsHandler, which turns each entry into a page of
 * mAbPlayView and then starts playback. The listing reply is parsed into mList, and an empty
 * message to handler then installs the grid adapter, which reads mList directly, plus a click
 * listener that opens the detail screen. Every onFailure is empty, so a failed request leaves its
 * part of the screen blank.
 */
package com.galrono.shop;

import com.Constant;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.AbPlayView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 房产频道：轮播广告、中部广告和楼盘列表
 * 
 */
@ContentView(R.layout.house_channel)
public class HouseChannel extends MyBase {
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	private LayoutInflater mInflater;
	@ViewInject(R.id.gridView1)
	private GridView mGrid;

	@ViewInject(R.id.abPlayView1)
	private AbPlayView mAbPlayView;
	/**
	 * mList holds one map per listing in server order and is the grid adapter's only data; only
	 * getPhoto's reply adds to it.
	 */
	private List<Map<String, String>> mList, newList;

	@ViewInject(R.id.it_name)
	private TextView tname;

	@ViewInject(R.id.imageView1)
	private ImageView imgAds;
	List<Map<String, Object>> item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the next lines, which use the injected fanhui and tname views.
		ViewUtils.inject(this);
		fanhui.setVisibility(View.VISIBLE);
		tname.setVisibility(View.VISIBLE);
		tname.setText("房产O2O");
		mInflater = LayoutInflater.from(this);

		// Created before any request is sent so the reply callbacks always find a list to add to.
		mList = new ArrayList<Map<String, String>>();
		newList = new ArrayList<Map<String, String>>();
		// 得到轮播信息
		getAds();
		getCenterAds();
		// 得到楼盘列表
		getPhoto();
	}

	/**
	 * Shows one banner: when status is "0" the url of the nested "o" object is loaded into imgAds;
	 * any other status, or a missing key, leaves the image unset.
	 */
	private void getCenterAds() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, Constant.HTTP_HOME + Constant.HTTP_HOU_CENTEER_ADS, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				LogUtils.d("reusult--->" + result);
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getString("status").equals("0")) {
						jo = jo.getJSONObject("o");
				
						
						BitmapUtils bitmapUtils = new BitmapUtils(HouseChannel.this);
						bitmapUtils.display(imgAds, jo.getString("url"));
					}
					LogUtils.d("mlist--->" + mList);
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Fills mList from the data array, one map of string fields per listing, then signals handler
	 * to bind the grid. A missing field throws before the signal, so the grid gets no adapter,
	 * while rows added before the failure stay in mList.
	 */
	private void getPhoto() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, Constant.HTTP_HOME + Constant.HTTP_HOU_PROD, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String result = responseInfo.result;
				LogUtils.d("reusult--->" + result);
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getString("status").equals("0")) {
						JSONArray ja = jo.getJSONArray("data");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo1 = ja.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("character", jo1.getString("character"));
							map.put("city", jo1.getString("city"));
							map.put("district", jo1.getString("district"));
							map.put("houseId", jo1.getString("houseId"));
							map.put("houseName", jo1.getString("houseName"));
							map.put("houseNew", jo1.getString("houseNew"));
							map.put("houseType", jo1.getString("houseType"));
							map.put("imageurl", jo1.getString("imageurl"));
							map.put("orderCount", jo1.getString("orderCount"));
							// The unit text is appended here so the grid can show the price as
							// stored, e.g. "8500" becomes "8500元/平米".
							map.put("price", jo1.getString("price") + "元/平米");
							map.put("province", jo1.getString("province"));
							map.put("score", jo1.getString("score"));
							map.put("scoreCount", jo1.getString("scoreCount"));
							map.put("stratDate", jo1.getString("stratDate"));
							map.put("street", jo1.getString("street"));
							mList.add(map);
						}
						LogUtils.d("mlist--->" + mList);
					}
					// Sent for any status, so a reply whose status is not "0" still binds the
					// grid, with mList still empty.
					handler.sendMessage(new Message());
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Passes the raw reply body to adsHandler without parsing; all parsing and page building
	 * happen there.
	 */
	private void getAds() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, Constant.HTTP_HOME + Constant.HTTP_HOU_ADS, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Message msg = new Message();
				msg.obj = responseInfo.result;
				adsHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Builds a fresh adapter over mList each time a message arrives; the message itself carries
	 * nothing and is ignored.
	 */
	private MyHandler handler = new MyHandler() {
		public void handleMessage(Message msg) {
			MySimpleAdapter simpleAdapter = new MySimpleAdapter();
			mGrid.setAdapter(simpleAdapter);
			mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(
						AdapterView<?> parent,
						View view,  
						int position, long id) {
					// Both extras are read again from the adapter at click time. houseName goes
					// through +"" so a missing key becomes the text "null".
					startActivity(new Intent(mContext, HouseDetails.class)
							.putExtra("houseId", ((Map) simpleAdapter.getItem(position)).get("houseId")+"")
							.putExtra("houseName", ((Map) simpleAdapter.getItem(position)).get("houseName")+""));
				}
			});
		};
	};

	/**
	 * Reads mList directly rather than a copy, so count and rows reflect that list as it is at
	 * each call.
	 */
	class MySimpleAdapter extends BaseAdapter {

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

			// Inflates and injects a holder only for a new row; a recycled row reuses the holder
			// kept in its tag, which skips repeated view lookups.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.house_channel_grid,
						null);

				holder = new ViewHolder();

				ViewUtils.inject(holder, convertView);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// Each row shows the image, name, suffixed price and street of the listing at that
			// position.
			Map<String, String> map = mList.get(position);
			BitmapUtils bitmapUtils = new BitmapUtils(mContext);
			bitmapUtils.display(holder.img, map.get("imageurl"));
			holder.title.setText(map.get("houseName"));
			holder.price.setText(map.get("price"));
			holder.addre.setText(map.get("street"));
			return convertView;
		}
	}

	/**
	 * Its fields are filled by ViewUtils.inject from the ids in the row layout.
	 */
	class ViewHolder {

		@ViewInject(R.id.image1)
		ImageView img;

		@ViewInject(R.id.title)
		TextView title;

		@ViewInject(R.id.priceLevel)
		TextView price;

		@ViewInject(R.id.tv_addre)
		TextView addre;
	}

	/**
	 * Parses the carousel reply; each entry of data becomes one page showing its url image.
	 */
	Handler adsHandler = new MyHandler() {

		public void handleMessage(Message msg) {

			String result = (String) msg.obj;

			try {
				JSONObject jo = new JSONObject(result);
				if (jo.getString("status").equals("0")) {
					JSONArray ja = jo.getJSONArray("data");
					Map<String, String> adsInfo;
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo1 = ja.getJSONObject(i);
						adsInfo = new HashMap<String, String>();
						// houseId, id and type are collected, but addPlayItem reads only url.
						adsInfo.put("houseId", jo1.getString("houseId"));
						adsInfo.put("id", jo1.getString("id"));
						adsInfo.put("type", jo1.getString("type"));
						adsInfo.put("url", jo1.getString("url"));
						addPlayItem(adsInfo);
					}

					// Starts only after every page is added. A missing field stops the loop, keeps
					// the pages added so far, never starts playback, and the catch below prints the
					// error.
					mAbPlayView.startPlay();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Empty Handler subclass used as the base of both handlers; the static class itself holds no
	 * outer reference, though the anonymous subclasses declared in the activity do.
	 */
	private static class MyHandler extends Handler {

	}

	/**
	 * Inflates a new page for each ad, loads its url into the page image and appends it, so pages
	 * appear in the same order as data.
	 */
	private void addPlayItem(Map<String, String> adsInfo) {
		View adsView = mInflater.inflate(R.layout.house_hom_lunbo, null);
		ImageView mPlayImg = (ImageView) adsView.findViewById(R.id.image1);

		BitmapUtils bitmapUtils = new BitmapUtils(mContext);
		bitmapUtils.display(mPlayImg, adsInfo.get("url"));

		mAbPlayView.addView(adsView);
	}

	/**
	 * Bound through the annotation by the injection in onCreate; opens the full listing screen.
	 */
	@OnClick(R.id.tv_houselist)
	public void moreClick(View v) {
		Intent intent = new Intent(this, HouseList.class);
		startActivity(intent);
	}
}
