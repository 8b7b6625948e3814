/*
 * Lists the shipping addresses for the phone number stored in preferences, and lets the user add,
 * edit, delete or set a default address. A refresh goes through refreshItem on the AbHttpQueue:
 * its get() rebuilds newList from the server reply, and its update() copies newList into mList,
 * which MyListAdapter reads. Row buttons store that row's id in the shared id field before calling
 * removeData or addres_in, whose successful replies queue the same refresh. onResume refreshes
 * again when the user comes back from the add or edit screens.
 */
package com.galrono.shop;

import com.Constant;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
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

@ContentView(R.layout.my_addres)
public class MyAddres extends MyBase {
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	@ViewInject(R.id.it_name)
	private TextView itName;
	private LayoutInflater mInflater;
	private List<Map<String, String>> mList;
	private List<Map<String, String>> newList;
	@ViewInject(R.id.abPullToRefreshListView1)
	private AbPullToRefreshListView mListView;
	private AbHttpQueue mAbHttpQueue;
	private AbHttpItem refreshItem;
	private AbHttpItem scrollItem;
	private String userId;
	private String phoneStr;
	String id;
	boolean flag = true;
	String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The phone number is read under the key "phomeStr", so code that stores it must use that
		// exact key.
		preference = getSharedPreferences("IJian1gou", MODE_PRIVATE);
		userId = preference.getString("userId", "");
		phoneStr = preference.getString("phomeStr", "");
		ViewUtils.inject(this);

		mInflater = LayoutInflater.from(mContext);
		fanhui.setVisibility(View.VISIBLE);
		itName.setVisibility(View.VISIBLE);
		itName.setText("收货地址");
		// 联网队列
		mList = new ArrayList<Map<String, String>>();
		newList = new ArrayList<Map<String, String>>();
		mAbHttpQueue = AbHttpQueue.getInstance();
		mList = new ArrayList<Map<String, String>>();
		newList = new ArrayList<Map<String, String>>();
		// 下拉刷新监听
		refreshItem = new AbHttpItem();
		// A refresh is split in two: get() clears newList and refills it from the server, and
		// update() swaps that result into mList and ends the pull animation, so mList only changes
		// in update().
		AbHttpCallback refreshCallback = new AbHttpCallback() {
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
		refreshItem.callback = refreshCallback;
		// 滚动刷新监听
		scrollItem = new AbHttpItem();
		// There is no paging: get() loads nothing, so scrolling to load only ends the loading
		// state.
		AbHttpCallback scrollCallback = new AbHttpCallback() {
			@Override
			public void update() {
				mListView.onScrollComplete(0);
			}

			@Override
			public void get() {
			}

		};
		scrollItem.callback = scrollCallback;
		mAbHttpQueue.download(refreshItem);
		mListView.setRefreshItem(refreshItem);
		mListView.setScrollItem(scrollItem);
		mListView.setChoiceMode(AbPullToRefreshListView.CHOICE_MODE_SINGLE);
		// 使用自定义的Adapter
		MyListAdapter adapter = new MyListAdapter();
		mListView.setAdapter(adapter);

	}

	@Override
	public void onResume() {
		super.onResume();
		userId = preference.getString("userId", "");
		phoneStr = preference.getString("phomeStr", "");
		// Reloads the list on every return to this screen, rereading preferences first so the
		// request carries the current phone number.
		mAbHttpQueue.download(refreshItem);
	}

	/**
	 * Sends a blocking POST with the single form field phoneNumber and passes the UTF-8 body to
	 * setData; it is called only from the refresh callback's get(). Errors are printed and
	 * swallowed, so newList, already cleared by get(), stays empty and the next update() empties
	 * the list.
	 */
	private void getData() {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("phoneNumber", phoneStr));
		// 创建一个HttpClient实例
		HttpClient httpClient = new DefaultHttpClient();
		// 创建一个POST方法的请求对象
		try {
			HttpPost postMethod = new HttpPost(Constant.HTTP_HOME + Constant.HTTP_MY_ADDRES);
			postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			// 执行postMethod
			HttpResponse response = httpClient.execute(postMethod);
			String result = EntityUtils.toString(response.getEntity(), "utf-8");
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
	 * Only when status is "0", adds one map per element of data, each holding the five keys
	 * isDefault, id, contacts, contactsNumber and address as strings. A malformed reply, or an
	 * element missing one of these keys, throws JSONException and stops the loop, and the elements
	 * added before it stay in newList.
	 */
	private void setData(String result) {
		try {
			LogUtils.d("result==========\n" + result);
			JSONObject jo = new JSONObject(result);
			if (jo.getString("status").equals("0")) {
				JSONArray ja = jo.getJSONArray("data");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo1 = ja.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("isDefault", jo1.getString("isDefault"));
					map.put("id", jo1.getString("id"));
					map.put("contacts", jo1.getString("contacts"));
					map.put("contactsNumber", jo1.getString("contactsNumber"));
					map.put("address", jo1.getString("address"));
					newList.add(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@OnClick(R.id.add_addres)
	public void addresClick(View v) {
		startActivity(new Intent(mContext, MyAddAddress.class));

	}

	/**
	 * Reads mList directly; positions and item ids are indexes into it.
	 */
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row view gets a ViewHolder injected and stored as its tag, and a recycled view
			// reuses that holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.my_addres_list, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, String> map = mList.get(position);
			// setData puts isDefault on every row, so type is never null here. A value of "1"
			// picks shouhuodizhi_moren and "0" picks shouhuodi; any other value changes neither,
			// so a recycled row keeps its previous icon.
			type = map.get("isDefault");
			holder.name.setText(map.get("contacts"));
			holder.addres.setText(map.get("address"));
			holder.phone.setText(map.get("contactsNumber"));
			if (type.equals("0")) {
				Drawable drawable = getResources().getDrawable(R.drawable.shouhuodi);

				// setCompoundDrawables draws using the drawable's bounds, so they are set to its
				// minimum size first or nothing would show.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.tv_default.setCompoundDrawables(drawable, null, null, null);
			}
			if (type.equals("1")) {
				Drawable drawable = getResources().getDrawable(R.drawable.shouhuodizhi_moren);

				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.tv_default.setCompoundDrawables(drawable, null, null, null);

			}
			// Listeners are replaced on every getView call, so a recycled view acts on its current
			// position; the final copy of holder lets the click change this row's icon.
			final ViewHolder defaultHolder = holder;
			holder.tv_default.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Map<String, String> map = mList.get(position);
					id = map.get("id");
					// The icon changes at once; on a status "0" reply, addres_in queues a refresh
					// and every row is redrawn from the server's isDefault values.
					type = "1";
					Drawable drawable = getResources().getDrawable(R.drawable.shouhuodizhi_moren);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					defaultHolder.tv_default.setCompoundDrawables(drawable, null, null, null);
					addres_in();

				}
			});
			holder.update.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Map<String, String> map = mList.get(position);
					id = map.get("id");
					String contacts = map.get("contacts");
					String addres = map.get("address");
					String contactsNumber = map.get("contactsNumber");
					Intent it = new Intent(mContext, MyAddressUpdate.class);
					// These extra keys must match the ones MyAddressUpdate reads in onCreate.
					it.putExtra("id", id);
					it.putExtra("contacts", contacts);
					it.putExtra("addres", addres);
					it.putExtra("contactsNumber", contactsNumber);
					startActivity(it);
				}
			});
			holder.remove.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Map<String, String> map = mList.get(position);
					// id is a shared field that removeData reads, so it is set just before the
					// call.
					id = map.get("id");
					removeData();
				}
			});
			return convertView;
		}

	}

	class ViewHolder {
		@ViewInject(R.id.tv_name)
		TextView name;
		@ViewInject(R.id.tv_remove)
		TextView remove;
		@ViewInject(R.id.tv_update)
		TextView update;
		@ViewInject(R.id.tv_default)
		TextView tv_default;
		@ViewInject(R.id.tv_shouhuo)
		TextView shouhuo;
		@ViewInject(R.id.tv_phone)
		TextView phone;
		@ViewInject(R.id.tv_address)
		TextView addres;
	}

	/**
	 * Posts the account phone number and the selected id; on status "0" it shows statusMsg and
	 * queues a refresh so the row disappears. Any other status, an unparsable reply or a transport
	 * failure leaves the list as it is, with no message.
	 */
	private void removeData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phoneNumber", phoneStr);
		params.addBodyParameter("id", id);

		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_MY_ADDRES_DELETE, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject jo = new JSONObject(result);
							if (jo.getString("status").equals("0")) {
								showToast(jo.getString("statusMsg"));
								mAbHttpQueue.download(refreshItem);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
					}
				});

	}

	/**
	 * Sends the same request as removeData to HTTP_MY_ADDRES_DEFAULT; a status "0" reply refreshes
	 * the list so isDefault is reloaded for every row.
	 */
	private void addres_in() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phoneNumber", phoneStr);
		params.addBodyParameter("id", id);
		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_MY_ADDRES_DEFAULT, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject jo = new JSONObject(result);
							if (jo.getString("status").equals("0")) {
								showToast(jo.getString("statusMsg"));
								mAbHttpQueue.download(refreshItem);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {

					}
				});

	}
}
