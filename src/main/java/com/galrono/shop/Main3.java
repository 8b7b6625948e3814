/*
 * Lists the signed-in user's construction sites and lets them open one or create a new project.
 * onCreateView reads the login values from shared preferences and injects the views. It then
 * builds refreshItem, whose get() posts the stored phone number through getData and lets setData
 * parse the reply into newList; its update() copies newList into mList for MyListAdapter and picks
 * which panels and prompts to show. button1 reveals a scrolling panel, while button2 queues
 * refreshItem on the AbHttpQueue; both show the back icon, which restores the two buttons.
 */
package com.galrono.shop;

import com.Constant;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.net.AbHttpCallback;
import com.ab.net.AbHttpItem;
import com.ab.net.AbHttpQueue;
import com.ab.view.AbPullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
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

public class Main3 extends Fragment {

	@ViewInject(R.id.progressBar1)
	private ProgressBar bar;
	@ViewInject(R.id.button1)
	private Button button1;
	@ViewInject(R.id.button2)
	private Button button2;
	@ViewInject(R.id.scrollView1)
	private ScrollView scrollView;
	@ViewInject(R.id.newProject)
	private TextView newProject;
	@ViewInject(R.id.it_name)
	private TextView itName;
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	@ViewInject(R.id.abPullToRefreshListView1)
	private AbPullToRefreshListView mListView;
	/**
	 * Rows shown by MyListAdapter, which reads this field on every call; refreshItem's update()
	 * refills it from newList.
	 */
	private List<Map<String, String>> mList;
	private LayoutInflater mInflater;
	private AbHttpItem refreshItem;
	private AbHttpItem scrollItem;
	private AbHttpQueue mAbHttpQueue;
	private boolean canBack;
	private Context context;
	private View view;
	@ViewInject(R.id.myLinear)
	private LinearLayout myLinear;
	/**
	 * Staging list that setData appends parsed projects to, kept apart from mList until update()
	 * copies it over.
	 */
	private List<Map<String, String>> newList;
	private String userId, phomeStr;
	/**
	 * isShow makes each TranslucentActivity prompt open at most once per fragment instance, since
	 * nothing resets it.
	 */
	private boolean isCreate, isShow;
	private SharedPreferences preferences;
	private String type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Preferences file and keys shared with Main4, including the "phomeStr" spelling, which
		// Main4 also writes under that name.
		preferences = getActivity().getSharedPreferences("IJian1gou",
				Context.MODE_PRIVATE);
		userId = preferences.getString("userId", "");
		phomeStr = preferences.getString("phomeStr", "");
		type = preferences.getString("type", "");
		
		
		mInflater = inflater;
		view = mInflater
				.inflate(R.layout.field, null);
		ViewUtils.inject(this, view);

		fanhui.setVisibility(View.VISIBLE);
		fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				button1.setVisibility(View.VISIBLE);
				button2.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.GONE);
				fanhui.setVisibility(View.GONE);
			}
		});

		// The listener stays attached while the icon is hidden; toStep and toGongdi show the icon
		// again and replace the listener.
		fanhui.setVisibility(View.GONE);
		itName.setVisibility(View.VISIBLE);
		itName.setText("我家工地");

		mList = new ArrayList<Map<String, String>>();
		newList = new ArrayList<Map<String, String>>();

		// 获取HttpQueue实例
		mAbHttpQueue = AbHttpQueue.getInstance();

		// These replace the lists made a few lines above; the adapter and callbacks below only
		// need both lists to exist.
		mList = new ArrayList<Map<String, String>>();
		newList = new ArrayList<Map<String, String>>();

		// 创建HttpItem,下拉刷新
		refreshItem = new AbHttpItem();
		refreshItem.callback = new AbHttpCallback() {

			@Override
			public void update() {
				bar.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				// With results, the rows are replaced in place; when type is "1" the prompt opens
				// without extras.
				if (newList.size() > 0) {
					mList.clear();
					mList.addAll(newList);
					if (type.equals("1") ) {
						if (!isShow) {
							startActivity(new Intent(getActivity(),
									TranslucentActivity.class));
							isShow = true;
						}
					}
					myLinear.setVisibility(View.VISIBLE);
				} else {
					// With no results, the first update opens the prompt with what=1 and hides
					// myLinear; type "2" still shows newProject and myLinear on every later
					// refresh.
					if (!isShow) {
						startActivity(new Intent(getActivity(),
								TranslucentActivity.class).putExtra("what", 1));
						isShow = true;
						myLinear.setVisibility(View.GONE);
					}
					if (type.equals("2")) {
						newProject.setVisibility(View.VISIBLE);
						myLinear.setVisibility(View.VISIBLE);
					}
				}
				// Called in both branches so the pull-to-refresh header always closes.
				mListView.onRefreshComplete();
			}

			@Override
			public void get() {
				// With no userId the login screen opens instead and newList is left alone, so
				// update() reapplies whatever it last held.
				if (StringUtils.isBlank(userId)) {
					loginMode();
				} else {
					// Cleared first because setData only appends, so repeated refreshes would
					// otherwise pile up duplicate rows.
					newList.clear();
					getData();
				}
			}
		};
		// 创建HttpItem,加载更多

		scrollItem = new AbHttpItem();
		scrollItem.callback = new AbHttpCallback() {

			@Override
			public void update() {
				// get() loads nothing, so load-more only closes its indicator and the list never
				// grows past the refresh result.
				mListView.onScrollComplete(0);
			}

			@Override
			public void get() {

			}

		};

		mListView.setRefreshItem(refreshItem);
		mListView.setScrollItem(scrollItem);

		// 设置adapter
		MyListAdapter adapter = new MyListAdapter();
		mListView.setAdapter(adapter);
		isCreate = true;
		return view;

	}

	/**
	 * Shows the scrolling panel; this back listener also hides myLinear, unlike the one set in
	 * onCreateView.
	 */
	@OnClick(R.id.button1)
	public void toStep(View view) {
		button1.setVisibility(View.GONE);
		button2.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);
		fanhui.setVisibility(View.VISIBLE);
		fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				button1.setVisibility(View.VISIBLE);
				button2.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.GONE);
				fanhui.setVisibility(View.GONE);
				myLinear.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Needs a userId; with one, queues the refresh, and the list becomes visible in update()
	 * rather than here.
	 */
	@OnClick(R.id.button2)
	public void toGongdi(View view) {

		if (StringUtils.isBlank(userId)) {
			loginMode();
		} else {
			mAbHttpQueue.download(refreshItem);
			button1.setVisibility(View.GONE);
			button2.setVisibility(View.GONE);
			fanhui.setVisibility(View.VISIBLE);
			fanhui.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					button1.setVisibility(View.VISIBLE);
					button2.setVisibility(View.VISIBLE);
					scrollView.setVisibility(View.GONE);
					fanhui.setVisibility(View.GONE);
					myLinear.setVisibility(View.GONE);
				}
			});
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every return so a login or logout done in another screen applies to later
		// refreshes and clicks.
		userId = preferences.getString("userId", "");
		phomeStr = preferences.getString("phomeStr", "");
		type = preferences.getString("type", "");
		LogUtils.d("onResume" + StringUtils.isNotBlank(userId) + " " + phomeStr);
		if (!isCreate) {
			mAbHttpQueue.downloadBeforeClean(refreshItem);
			isCreate = false;
		}
		if (type.equals("2")) {
			newProject.setVisibility(View.VISIBLE);
		}

	}

	private void loginMode() {
		startActivity(new Intent(getActivity(), LoginActivity.class));
	}

	/**
	 * listView适配器
	 * 
	 */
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

		public View getView(int position, View convertView, ViewGroup parent) {
			// 只在第一次加载文件时运行
			ViewHolder holder = null;
			// Inflates and injects a row only when there is no recycled view; a recycled row
			// reuses the ViewHolder kept in its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.field_item_list, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);

			} else {
				// 只在识别以前的加载文件时运行
				holder = (ViewHolder) convertView.getTag();
			}

			final Map<String, String> map = mList.get(position);

			holder.title.setText(map.get("community"));
			holder.content.setText(map.get("houseType"));
			holder.status.setText(map.get("status"));
			// Keeps the first 16 characters of startDate; a value shorter than 16 throws
			// StringIndexOutOfBoundsException from substring.
			String mTime = map.get("startDate");
			mTime = mTime.substring(0, 16);
			holder.date.setText(mTime);
			// map is final so the listener opens FieldSteward for the project of this row, always
			// with stepId "0".
			holder.relat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(getActivity(),
							FieldSteward.class)
							.putExtra("projectId", map.get("projectId"))
							.putExtra("stepId", "0");
					startActivity(intent);

				}
			});

			return convertView;

		}

	}

	class ViewHolder {
		@ViewInject(R.id.title)
		TextView title;
		@ViewInject(R.id.content)
		TextView content;
		@ViewInject(R.id.date)
		TextView date;
		@ViewInject(R.id.status)
		TextView status;
		@ViewInject(R.id.rela)
		RelativeLayout relat;

	}

	/**
	 * Blocking HTTP POST with a UTF-8 form holding only phoneNumber; the body goes to setData. Any
	 * exception is only printed, so newList stays empty and update() takes the empty branch.
	 */
	private void getData() {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		BasicNameValuePair pair;
		pair = new BasicNameValuePair("phoneNumber", phomeStr);
		params.add(pair);

		// 1.建立HttpClient对象
		HttpClient client = new DefaultHttpClient();
		HttpResponse respponse;
		HttpPost httppost;
		try {
			httppost = new HttpPost(Constant.HTTP_HOME + Constant.HTTP_ALL_PROJECT);
			// 设置post参数
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "utf-8");
			httppost.setEntity(entity);

			// 2.执行该请求，获取服务端发送过来的response
			respponse = client.execute(httppost);

			String result = EntityUtils
					.toString(respponse.getEntity(), "utf-8");

			setData(result);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only a reply whose status is "0" is read; each item of its data array becomes one map with
	 * seven string fields. getString throws on a missing field, which stops the loop but keeps the
	 * maps already added.
	 */
	private void setData(String result) {

		try {
			JSONObject jo = new JSONObject(result);
			String status = jo.getString("status");
			if (status.equals("0")) {
				JSONArray ja = jo.getJSONArray("data");
				int length = ja.length();
				for (int i = 0; i < length; i++) {
					JSONObject jo1 = ja.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("comName", jo1.getString("comName"));
					map.put("community", jo1.getString("community"));
					map.put("customerName", jo1.getString("customerName"));
					map.put("houseType", jo1.getString("houseType"));
					map.put("projectId", jo1.getString("projectId"));
					map.put("startDate", jo1.getString("startDate"));
					map.put("status", jo1.getString("status"));
					newList.add(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void showToast(String string) {

	}

	/**
	 * Opens NewProject; the button becomes visible only when the stored type is "2".
	 */
	@OnClick(R.id.newProject)
	public void onClick(View v) {

		Intent intent = new Intent(getActivity(), NewProject.class);
		startActivity(intent);

	}
}
