/*
 * Shows a project's flow steps in a pull-to-refresh list. onCreate wires two queue items. The
 * refresh item's get clears newList and fills it through getData, which posts a form request and
 * hands the body to setData for parsing. Its update then replaces mList with newList and ends the
 * refresh. The scroll item's update appends newList to mList when it has rows. newList is the
 * staging buffer shared by the get and update steps, and mList is what MyListAdapter renders, one
 * row per map.
 */
package com.galrono.shop;

import com.Constant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

@ContentView(R.layout.project_flows)
public class ProjectFlows extends MyBase {
	@ViewInject(R.id.abPullToRefreshListView1)
	private AbPullToRefreshListView mListView;
	/**
	 * Built once in onCreate and reused by getView to inflate each new row.
	 */
	private LayoutInflater mInfalter;
	private AbHttpQueue mAbHttpQueu;
	/**
	 * Rows the adapter shows; each map holds stepId, status and startDate strings.
	 */
	private List<Map<String, String>> mList;
	/**
	 * Staging buffer that the get callbacks clear and fill and the update callbacks copy into
	 * mList.
	 */
	private List<Map<String, String>> newList;
	private AbHttpItem refreshItem;
	private AbHttpItem scrollItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mInfalter = LayoutInflater.from(ProjectFlows.this);
		mAbHttpQueu = AbHttpQueue.getInstance();

		mList = new ArrayList<Map<String, String>>();
		newList = new ArrayList<Map<String, String>>();
		refreshItem = new AbHttpItem();
		refreshItem.callback = new AbHttpCallback() {
			@Override
			public void update() {
				// Clearing first makes a refresh replace rather than append, so a response of 3
				// rows arriving while 5 are shown leaves 3.
				mList.clear();
				mList.addAll(newList);
				mListView.onRefreshComplete();
			}

			@Override
			public void get() {
				// Cleared before fetching so that rows from an earlier load are not added twice.
				newList.clear();
				getData();
			}
		};

		scrollItem = new AbHttpItem();
		scrollItem.callback = new AbHttpCallback() {
			@Override
			public void update() {
				// The argument to onScrollComplete tells the list whether rows arrived: 0 when
				// newList is empty, 1 otherwise.
				if (newList.size() == 0) {
					mListView.onScrollComplete(0);
				} else {
					mList.addAll(newList);
					mListView.onScrollComplete(1);
				}
			}

			@Override
			public void get() {
				newList.clear();
			}
		};

		// Starts the first load at once, with the same item the pull gesture reuses later.
		mAbHttpQueu.download(refreshItem);
		mListView.setRefreshItem(refreshItem);
		mListView.setScrollItem(scrollItem);
		MyListAdapter adapter = new MyListAdapter();
		mListView.setAdapter(adapter);

	}

	/**
	 * Posts the form fields UTF-8 encoded and passes the response body to setData. Any encoding,
	 * protocol or I/O error is printed, and newList stays as the caller left it after clearing.
	 */
	private void getData() {
		List<BasicNameValuePair> list = new LinkedList<BasicNameValuePair>();
		List<BasicNameValuePair> params1 = new LinkedList<BasicNameValuePair>();
		params1.add(new BasicNameValuePair("projectId", ""));
		params1.add(new BasicNameValuePair("parentId", ""));
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost postMethod = new HttpPost(
					Constant.HTTP_HOME + Constant.HTTP_PROJECT_FLOWS);
			postMethod
					.setEntity(new UrlEncodedFormEntity(params1, "utf-8"));
			HttpResponse httpResponse = httpClient.execute(postMethod);
			setData(EntityUtils.toString(httpResponse.getEntity(), "utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A status of "1" only shows statusMsg as a toast. Any other status reads the data array and
	 * adds one map per element, in order, so two elements give two new rows. A missing key or a
	 * non-JSON body stops parsing at that point, and rows already added are kept.
	 */
	private void setData(String result) {
		try {
			LogUtils.d("result==========\n" + result);
			JSONObject jo = new JSONObject(result);
			if (jo.getString("status").equals("1")) {
				showToast(jo.getString("statusMsg"));
			} else {
				JSONArray ja = jo.getJSONArray("data");
				for (int i = 0; i < ja.length(); i++) {
					// jo is reused for each element, since the top-level object is no longer
					// needed once data has been read.
					jo = ja.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("stepId", jo.getString("stepId"));
					map.put("status", jo.getString("status"));
					map.put("startDate", jo.getString("startDate"));
					newList.add(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Caches a row's three text views so that recycled rows skip the view lookup.
	 */
	class ViewHolder {
		@ViewInject(R.id.num)
		TextView num;//阶段id
		@ViewInject(R.id.state)
		TextView state;//阶段状态
		@ViewInject(R.id.startTime)
		TextView startTime;//阶段开始时间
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
			// A null convertView means there is no row to recycle. In that case a row is inflated
			// and its views are bound into a new holder stored as the tag; otherwise the tag's
			// holder is reused.
			if (convertView == null) {
				convertView = mInfalter.inflate(R.layout.project_flows_list,
						null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, String> map = mList.get(position);
			holder.num.setText(map.get("stepId"));
			holder.state.setText(map.get("status"));
			holder.startTime.setText(map.get("startDate"));

			return convertView;
		}
	}
}
