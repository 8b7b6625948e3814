/*
 * Shows the user's meal packages as a pull-to-refresh list that loads further pages as the user
 * scrolls, and lets the user cancel a package after confirming in a dialog. Two queue items share
 * one fetch path: each item's get step sets the page number, clears newList and calls getData,
 * which posts the page request and hands the body to setData to fill newList. Each item's update
 * step then moves newList into mList, which the adapter reads. The failed flag, set by getData and
 * cleared by setData, tells each update step whether the fetch got a usable answer. After a
 * successful cancel, the refresh item is queued again so the list reloads from page 1.
 */
package com.galrono.shop;

import com.Constant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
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

@ContentView(R.layout.my_meal)
public class MyMeal extends MyBase {
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	@ViewInject(R.id.it_name)
	private TextView itname;
	@ViewInject(R.id.abPullToRefreshListView1)
	private AbPullToRefreshListView mListView;
	private LayoutInflater mInflate;
	private AbHttpQueue mAbHttpQueu;
	/**
	 * Queue item that reloads from page 1 and replaces the whole list; it is also queued again
	 * after a cancel.
	 */
	private AbHttpItem refreshItem;
	/**
	 * Queue item that fetches the next page and appends it to the list.
	 */
	private AbHttpItem scrollItem;
	/**
	 * Rows the adapter shows; it changes only in the update steps.
	 */
	private List<Map<String, String>> mList;
	/**
	 * Buffer that getData and setData fill for one request, before an update step copies it into
	 * mList.
	 */
	private List<Map<String, String>> newList;
	/**
	 * 1-based page sent to the server; the refresh step resets it and the scroll step advances it.
	 */
	private int page;
	private int rows;
	private String userId;
	private String phoneStr;
	private String comboId;
	/** 本次读取没有得到服务器的回答（网络或服务器出错） */
	private boolean failed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		page = 1;
		rows = 20;
		preference = this.getSharedPreferences("IJian1gou", Context.MODE_PRIVATE);
		userId = preference.getString("userId", "");
		phoneStr = preference.getString("phomeStr", "");
		mInflate = LayoutInflater.from(mContext);
		itname.setVisibility(View.VISIBLE);
		itname.setText("我的套餐");
		fanhui.setVisibility(View.VISIBLE);
		mAbHttpQueu = AbHttpQueue.getInstance();
		mList = new ArrayList<Map<String, String>>();
		newList = new ArrayList<Map<String, String>>();
		
		refreshItem = new AbHttpItem();
		refreshItem.callback = new AbHttpCallback() {
			@Override
			public void update() {
				// On failure mList is left untouched, so the rows already shown stay on screen.
				if (failed) {
					showToast("网络不给力，请稍后再试...");
					mListView.onRefreshComplete();
					return;
				}
				// Replacing rather than appending keeps rows from an earlier scroll from being
				// listed twice after a refresh.
				mList.clear();
				mList.addAll(newList);
				mListView.onRefreshComplete();
			}

			@Override
			public void get() {
				page = 1;
				newList.clear();
				getData();
			}
		};

		scrollItem = new AbHttpItem();
		scrollItem.callback = new AbHttpCallback() {
			@Override
			public void update() {
				if (failed) {
					// Undoes the increment from get, so the next scroll asks for the same page
					// again; for example, a failed load of page 3 leaves page at 2, and the next
					// scroll requests page 3 again.
					page--;
					showToast("网络不给力，请稍后再试...");
					mListView.onScrollComplete(1);
					return;
				}
				// An empty page with no failure passes 0 to onScrollComplete; a page with rows
				// passes 1.
				if (newList.size() == 0) {
					mListView.onScrollComplete(0);
				} else {
					mList.addAll(newList);
					mListView.onScrollComplete(1);
				}
			}

			@Override
			public void get() {
				page++;
				newList.clear();
				getData();
			}
		};

		// Starts the first load as soon as the screen is created, so the user does not have to
		// pull to see the list.
		mAbHttpQueu.download(refreshItem);
		mListView.setRefreshItem(refreshItem);
		mListView.setScrollItem(scrollItem);
		MyListAdapter mAdapter = new MyListAdapter();
		mListView.setAdapter(mAdapter);
	}
	
	private void getData(){
		// Assumed failed until setData parses the body, so a thrown IOException or an unparseable
		// reply both leave it true for the update step.
		failed = true;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("rows", rows+""));
		params.add(new BasicNameValuePair("page", page+""));
		params.add(new BasicNameValuePair("phoneNumber", phoneStr));
		LogUtils.d("号码----》"+phoneStr);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// Makes a blocking POST with rows, page and phoneNumber as UTF-8 form fields; for
			// example, rows 20 and page 2 ask for the second set of 20 packages.
			HttpPost postMethod = new HttpPost(Constant.HTTP_HOME + Constant.HTTP_MY_MEAL);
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
			// Cleared once the body parses as JSON, even if status is not "0", which then adds no
			// rows.
			failed = false;
			if (jo.getString("status").equals("0")) {
				JSONArray ja = jo.getJSONArray("data");
				for(int i=0;i<ja.length();i++){
					JSONObject jo1 = ja.getJSONObject(i);
					Map<String,String> map = new HashMap<String, String>();
					// getString throws JSONException when a key is missing, which stops the loop;
					// rows added before that stay in newList.
					map.put("comboId", jo1.getString("comboId"));
					map.put("comboName", jo1.getString("comboName"));
					map.put("comboDescription", jo1.getString("comboDescription"));
					map.put("price", jo1.getString("price"));
					map.put("url", jo1.getString("url"));
					map.put("status", jo1.getString("status"));
					// Packages whose status is "-1" are skipped and never reach the list.
					if (!jo1.optString("status").equals("-1")) {
						newList.add(map);
					}
				} 
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts a cancel request for one package, with an empty reason, without blocking the caller;
	 * failures are ignored.
	 */
	private void remove(String id) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("reason","");
		params.addBodyParameter("phoneNumber",phoneStr);
		params.addBodyParameter("comboId", id);
		LogUtils.d("id---------》"+id+"\n"+phoneStr);
		httpUtils.send(HttpRequest.HttpMethod.POST,
		Constant.HTTP_HOME + Constant.HTTP_COMBO_ESC,
		params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getString("status").equals("0")) {
						showToast(jo.getString("statusMsg"));
						// Queues the refresh item again, so the list is fetched from page 1 and
						// shows the package's new state.
						mAbHttpQueu.downloadBeforeClean(refreshItem);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
	
	
	class MyListAdapter extends BaseAdapter
	{
		public int getCount()
		{
			return mList.size();
		}

		public Object getItem(int position)
		{
			return mList.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row view and holder are made on every call, because convertView is ignored.
			View view = mInflate.inflate(R.layout.my_meal_list, null);
			ViewHolder holder = new ViewHolder();
			ViewUtils.inject(holder, view);
			final Map<String,String> map = mList.get(position);
			BitmapUtils bUtils = new BitmapUtils(mContext);
			bUtils.display(holder.img, map.get("url"));
			holder.title.setText(map.get("comboName"));
			holder.content.setText(map.get("comboDescription"));
			holder.price.setText(map.get("price"));
			// Status "0" shows the reserve and cancel labels and status "1" shows the finish
			// label; these calls only ever make views visible, never hide them.
			if (map.get("status").equals("0")) {
				holder.reserve.setVisibility(View.VISIBLE);
				holder.cancel.setVisibility(View.VISIBLE);
			}
			if (map.get("status").equals("1")) {
				holder.finish.setVisibility(View.VISIBLE);
			}
			// The map is captured for this row, so the dialog cancels the package the row was
			// built for.
			holder.cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AlertDialog alertDialog=new AlertDialog.Builder(mContext)
							.setMessage("是否退订套餐")
							.setPositiveButton("是",new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,int which)
								{
									// Only the "是" button sends the cancel; "否" just closes the
									// dialog.
									remove(map.get("comboId"));
								}
							})
							.setNegativeButton("否", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,int which)
								{
									
								}
							})
							.create();
					alertDialog.show();
				}
			});
			
			return view;
		}
	}
	
	class ViewHolder {
		@ViewInject(R.id.image1)
		ImageView img;
		@ViewInject(R.id.tv_title)
		TextView title;
		@ViewInject(R.id.tv_content)
		TextView content;
		@ViewInject(R.id.tv_price)
		TextView price;
		@ViewInject(R.id.my_ml_cancel)
		TextView cancel;
		@ViewInject(R.id.tv_reserve)
		TextView reserve;
		@ViewInject(R.id.tv_finish)
		TextView finish;
	}
}
