/*
 * Loads the user's bookings once and shows each with an icon, a date and a status label. getData
 * posts the phone number with type "query" through an asynchronous request; its success callback
 * parses the reply into mList and then sends a message to resHand. The handler only attaches a new
 * adapter to the list view, so the rows appear after that message arrives. No refresh or paging is
 * offered.
 */
package com.galrono.shop;

import com.Constant;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 我的预约 */
@ContentView(R.layout.my_order)
public class MyOrder extends MyBase {
	@ViewInject(R.id.it_name)
	private TextView itname;
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	@ViewInject(R.id.listview)
	private ListView mListView;
	private LayoutInflater mInflater;
	private List<Map<String, String>> mList;
	private String userId;
	private String phoneStr;
	// 0-设计，1-量房，2-报价
	private int[] img = { R.drawable.wodeyuyue_sheji, R.drawable.wodeyuyue_liangfang, R.drawable.wodeyuyue_baojia };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		preference = this.getSharedPreferences("IJian1gou", Context.MODE_PRIVATE);
		userId = preference.getString("userId", "");
		phoneStr = preference.getString("phomeStr", "");
		mInflater = LayoutInflater.from(mContext);
		itname.setVisibility(View.VISIBLE);
		itname.setText("我的预约");
		fanhui.setVisibility(View.VISIBLE);
		mList = new ArrayList<Map<String, String>>();
		// Runs once, on create; the list is not reloaded afterwards.
		getData();
	}

	/**
	 * Created as a field, so it binds to the looper of the thread that builds the activity.
	 */
	MyHandler resHand = new MyHandler() {
		@Override
		public void handleMessage(Message msg) {
			// A fresh adapter is attached for each message; it reads mList directly.
			MyListAdapter mAdapter = new MyListAdapter();
			mListView.setAdapter(mAdapter);
		}
	};

	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phoneNumber", phoneStr);
		params.addBodyParameter("type", "query");
		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_MY_ORDER, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					LogUtils.d("result==========\n" + result);
					JSONObject jo = new JSONObject(result);
					// When status is not "0", no rows are added, but the handler is still
					// messaged, which shows an empty list.
					if (jo.getString("status").equals("0")) {
						JSONArray ja = jo.getJSONArray("data");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo1 = ja.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("bookType", jo1.getString("bookType"));
							map.put("bookDate", jo1.getString("bookDate"));
							map.put("bookStatusId", jo1.getString("bookStatusId"));
							map.put("bookStatus", jo1.getString("bookStatus"));
							mList.add(map);
						}
					}
					// Sent only after parsing finishes; a JSONException skips it, so no adapter is
					// attached.
					resHand.sendMessage(new Message());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/**
	 * Adds nothing to Handler; resHand overrides handleMessage on its own subclass of it.
	 */
	private static class MyHandler extends Handler {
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

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.my_order_list, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> map = mList.get(position);
			// The checks run in order 报, 量, 设, so when a type contains more than one of them, the
			// later match sets the icon; for example, a type containing both 报 and 设 gets img[0].
			if (map.get("bookType").contains("报")) {
				holder.img.setImageDrawable(getResources().getDrawable(img[2]));
			}
			if (map.get("bookType").contains("量")) {
				holder.img.setImageDrawable(getResources().getDrawable(img[1]));
			}
			if (map.get("bookType").contains("设")) {
				holder.img.setImageDrawable(getResources().getDrawable(img[0]));
			}
			holder.title.setText(map.get("bookType"));
			// Only the first 16 characters of bookDate are shown, so the value must be at least
			// that long.
			String mTime = map.get("bookDate").substring(0, 16);
			holder.date.setText(mTime);
			// All three labels are hidden first, because a recycled row may still show the label
			// from its previous booking.
			holder.noPass.setVisibility(View.GONE);
			holder.pass.setVisibility(View.GONE);
			holder.past.setVisibility(View.GONE);
			// bookStatusId "0", "1" and "2" show noPass, pass and past; any other value leaves all
			// three hidden.
			if (map.get("bookStatusId").equals("0")) {
				holder.noPass.setVisibility(View.VISIBLE);
			}
			if (map.get("bookStatusId").equals("1")) {
				holder.pass.setVisibility(View.VISIBLE);
			}
			if (map.get("bookStatusId").equals("2")) {
				holder.past.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

	class ViewHolder {
		@ViewInject(R.id.image1)
		ImageView img;
		@ViewInject(R.id.tv_title)
		TextView title;
		@ViewInject(R.id.tv_date)
		TextView date;
		@ViewInject(R.id.tv_no_pass)
		TextView noPass;
		@ViewInject(R.id.tv_past)
		TextView past;
		@ViewInject(R.id.tv_pass)
		TextView pass;
	}
}
