/*
 * Shows the user's service orders as a pull-to-refresh, scroll-to-load list and opens a product
 * list for a chosen order. Two AbHttpItem callbacks share page, newList and mList: each get()
 * resets or advances page, clears newList and calls getData, which posts a form request
 * synchronously and lets setData parse the JSON reply into newList. Each update() then moves
 * newList into mList. Refresh replaces mList and shows a dialog that closes the screen when no
 * rows came back, while scroll loading appends. MyListAdapter draws mList, re-parsing each order's
 * stored products JSON for up to two thumbnails and its count.
 */
package com.galrono.shop;

import com.Constant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * 我的服务
 */
@ContentView(R.layout.my_service)
public class MyService extends MyBase {

	private AbHttpQueue mAbHttpQueue;
	private LayoutInflater mInflater;
	/**
	 * Rows the adapter shows; only the update() callbacks change it, by copying from newList.
	 */
	private List<Map<String, String>> mList;
	/**
	 * Staging list for the current request; each get() clears it first, so it holds only the
	 * latest page's rows.
	 */
	private List<Map<String, String>> newList;
	@ViewInject(R.id.it_name)
	private TextView itname;
	@ViewInject(R.id.fanhui) private ImageView fanhui;
	// 刷新监听器
	private AbHttpItem refreshItem;
	// 滚动加载监听器
	private AbHttpItem scrollItem;
	@ViewInject(R.id.se_abPullToRefreshListView1)
	private AbPullToRefreshListView mListView;

	private List<Map<String, String>> allList;
	/**
	 * Sent as rows and page with every request; refresh sets page back to 1 and each scroll load
	 * adds one, so after a refresh and two scroll loads page is 3.
	 */
	private int rows = 20;
	private int page = 1;
	private String userId;
	private String phoneStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		preference = getSharedPreferences("IJian1gou", MODE_PRIVATE);
		userId = preference.getString("userId", "");
		// Only phoneStr is sent with the request, as phoneNumber; it defaults to "" when the
		// preference is missing.
		phoneStr = preference.getString("phomeStr", "");
		itname.setVisibility(View.VISIBLE);
		itname.setText("选择维修的产品");
		fanhui.setVisibility(View.VISIBLE);

		mInflater = LayoutInflater.from(this);
		mList = new ArrayList<Map<String, String>>();
		newList = new ArrayList<Map<String, String>>();

		mAbHttpQueue = AbHttpQueue.getInstance();
		mList = new ArrayList<Map<String, String>>();
		newList = new ArrayList<Map<String, String>>();
		allList = new ArrayList<Map<String, String>>();

		refreshItem = new AbHttpItem();
		refreshItem.callback = new AbHttpCallback() {
			@Override
			public void update() {
				// Replaces rather than appends, so a refresh drops rows added by earlier scroll
				// loads.
				mList.clear();
				mList.addAll(newList);
				mListView.onRefreshComplete();
				View v = mInflater.inflate(R.layout.tran_alert_view, null);
				((ImageView) v.findViewById(R.id.imageView))
						.setImageResource(R.drawable.llj);
				((TextView) v.findViewById(R.id.textView1))
						.setVisibility(View.GONE);
				// With no rows the list is hidden and both the OK button and any dismissal close
				// the activity; with rows the dialog only swaps its image.
				if(mList.size() == 0){
					mListView.setVisibility(View.GONE);
				}else{
					((ImageView) v.findViewById(R.id.imageView))
					.setImageResource(R.drawable.ds);
				}
				AlertDialog dialog = new AlertDialog.Builder(mContext)
						.setNegativeButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										if (mList.size() == 0) finish();
									}
								}).setView(v).show();
				// Covers dismissal without pressing OK, such as back or an outside touch, so an
				// empty result still finishes the screen.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (mList.size() == 0) finish();
					}
				});
			}

			@Override
			public void get() {
				// Starts again from page 1 and clears the staging list before fetching, so
				// update() sees only this request's rows.
				page = 1;
				newList.clear();
				getData();
			}
		};
		scrollItem = new AbHttpItem();
		scrollItem.callback = new AbHttpCallback() {
			@Override
			public void update() {
				// Passes 0 to the list view when the page came back empty and 1 after appending
				// rows.
				if (newList.size() == 0) {
					mListView.onScrollComplete(0);
				} else {
					mList.addAll(newList);
					mListView.onScrollComplete(1);
				}
			}

			@Override
			public void get() {
				// page is raised before the request and is not lowered when the request fails or
				// returns nothing.
				page++;
				newList.clear();
				getData();
			}
		};
		// Queues refreshItem once at creation for the initial load; the list view reuses the same
		// two items for pull and scroll.
		mAbHttpQueue.download(refreshItem);

		mListView.setRefreshItem(refreshItem);
		mListView.setScrollItem(scrollItem);

		MyListAdapter adapter = new MyListAdapter();
		mListView.setAdapter(adapter);
	}

	/**
	 * 数据
	 */
	private void getData() {
		// Builds a form-encoded POST of type, phone number, page size, page and a fixed status of
		// 3, runs it synchronously with a new client on the calling thread, and hands the UTF-8
		// body to setData.
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("type", "list"));
		params.add(new BasicNameValuePair("phoneNumber", phoneStr));
		params.add(new BasicNameValuePair("rows", rows + ""));
		params.add(new BasicNameValuePair("page", page + ""));
		params.add(new BasicNameValuePair("status", "3"));

		HttpClient httpClient = new DefaultHttpClient();
		try {
			String url = Constant.HTTP_HOME + Constant.HTTP_MY_INDENT;
			HttpPost postMethod = new HttpPost(url); // 将URL与POST请求封装
			postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));// 添加请求参数
			HttpResponse response = httpClient.execute(postMethod); // 执行POST方法
			String result = EntityUtils.toString(response.getEntity(), "utf-8");
			setData(result);
			LogUtils.d("result, " + result);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载数据
	 * 
	 * @param str 接口返回的JSON
	 */
	private void setData(String str) {
		try {
			LogUtils.d("Str---->" + str);
			JSONObject jo = new JSONObject(str);
			// Rows are added only when the top-level status is the string "0"; any other status
			// leaves newList empty.
			if (jo.getString("status").equals("0")) {
				JSONArray ja = jo.getJSONArray("data");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jobj = ja.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("PADDate", jobj.getString("PADDate"));
					map.put("address", jobj.getString("address"));
					map.put("expressCompany",
							jobj.getString("expressCompany"));
					map.put("orderId", jobj.getString("orderId"));
					map.put("paymentMethod",
							jobj.getString("paymentMethod"));
					map.put("status", jobj.getString("status"));
					map.put("sum", jobj.getString("sum"));
					// The products array is kept as JSON text so each row can re-parse it and pass
					// it unchanged to MyServiceList.
					map.put("products", jobj.getJSONArray("products")
							.toString());
					newList.add(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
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
			View view = null;
			// Each call inflates a fresh row and injects a new holder; convertView is not used.
			view = mInflater.inflate(R.layout.my_service_list, null);
			ViewHolder holder = new ViewHolder();
			ViewUtils.inject(holder, view);
			final Map<String, String> map = mList.get(position);
			holder.num.setText(map.get("orderId"));
			String mTime=map.get("PADDate");
			// Keeps the first 16 characters of PADDate; a shorter value throws here.
			mTime=mTime.substring(0, 16);
			holder.time.setText(mTime);
			JSONArray ja = new JSONArray();
			try {
					ja = new JSONArray(map.get("products"));
					BitmapUtils bitmapUtils = new BitmapUtils(mContext);
					int length;
					// At most two thumbnails: 5 products give length 2, 1 product gives 1, and an
					// empty array leaves both images unset.
					if(ja.length()<2)
					{
					 length=ja.length();
					}
					else
					{	
					length=2;
					}
					  ImageView[] views={holder.img,holder.img2};

					   for(int i=0;i<length;i++)
					   {
						   JSONObject jo=ja.getJSONObject(i);
							Map<String, String> map1 = new HashMap<String, String>();
							map1.put("amount", jo.getString("amount"));
							map1.put("image", jo.getString("image"));
							map1.put("price", jo.getString("price"));
							map1.put("productId", jo.getString("productId"));
							map1.put("productName", jo.getString("productName"));
							bitmapUtils.display(views[i], map1.get("image"));

							// Attached inside the loop, so a row with an empty products array gets
							// no listener; otherwise a tap opens MyServiceList with this order's
							// products JSON and orderId.
							holder.line.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startActivity(new Intent(mContext, MyServiceList.class)
											.putExtra("products", 
													map.get("products"))
											.putExtra("orderId", map
													.get("orderId")));
								}
							});
					   }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			// If parsing failed, ja is still the empty array, so the count shows 0 and img2 is
			// hidden; 3 products show 3 with both images visible.
			int productCount=ja.length();
			 holder.sum.setText(productCount+"");
			 if(productCount>=2)
			 {
		        holder.img2.setVisibility(View.VISIBLE);
			 }
			 else
			 {
				 holder.img2.setVisibility(View.GONE);
			 }
			 
			return view;
		}

	}

	/**
	 * Row views filled by id through ViewUtils injection, one holder per inflated row.
	 */
	class ViewHolder {
		@ViewInject(R.id.se_list_num)
		TextView num;
		@ViewInject(R.id.se_list_time)
		TextView time;
		@ViewInject(R.id.se_list_img)
		ImageView img;
		@ViewInject(R.id.se_list_img2)
		ImageView img2;
		@ViewInject(R.id.se_list_sum)
		TextView sum;
		@ViewInject(R.id.se_list_line)
		LinearLayout line;
	}
}
