/*
 * Lists one review grade of a product as a pull-to-refresh list that loads more on scroll.
 * onCreateView derives the grade from the fragment's tag. Refresh resets to page 1, and scrolling
 * advances one page of five rows. getData sends a form POST with type, productId, rows, page and
 * level through a blocking Apache HttpClient call, and setData parses the JSON reply into newList.
 * Each callback's get() clears failed and newList before fetching, and its update() reads failed
 * to decide whether mList changes.
 */
package com.galrono.shop;

import com.Constant;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.net.AbHttpCallback;
import com.ab.net.AbHttpItem;
import com.ab.net.AbHttpQueue;
import com.ab.view.AbPullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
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

public class ProductEval01 extends Fragment{

	@ViewInject(R.id.myIndentList)
	private AbPullToRefreshListView mListView;
	private AbHttpQueue mAbHttpQueue;
	
	/**
	 * page is 1-based. Refresh sets it to 1, scroll raises it and a failed scroll lowers it again.
	 * For example, with pages 1 and 2 loaded, a scroll asks for page 3, and if it fails page
	 * returns to 2, so the next scroll asks for 3 again.
	 */
	private int rows = 5;
	private int page = 1;
	/** Set when the last fetch failed, so update() keeps the shown rows. */
	private boolean failed;
	
	private AbHttpItem refreshItem;
	private AbHttpItem scrollItem;
	private List<Map<String, String>> mList;
	private List<Map<String, String>> newList;
	private LayoutInflater mInflater;
	private String productId;
	private View view;
	private String grade;
	/**
	 * Sent as the level parameter.
	 */
	private String[] Eval = {"0","1","2","3"};//全部，好评，中评，差评
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		view = inflater.inflate(R.layout.product_eval_tabs,null);
		ViewUtils.inject(this,view);
		// The same intent extra that the hosting ProductEval read.
		productId = getActivity().getIntent().getStringExtra("productId");
		LogUtils.d("商品productId--->"+productId);
		// The tag is a tab title from ProductEval. If no title matches, grade stays null.
		String tag = getTag();
		if (tag.contains("全部")) {
			grade = Eval[0];
		}
		if (tag.contains("好评")) {
			grade = Eval[1];
		}
		if (tag.contains("中评")) {
			grade = Eval[2];
		}
		if (tag.contains("差评")) {
			grade = Eval[3];
		}
		mList = new ArrayList<Map<String, String>>();
		newList = new ArrayList<Map<String, String>>();
		
		// Shared queue that runs the first refresh below.
		mAbHttpQueue = AbHttpQueue.getInstance();
		
		mList = new ArrayList<Map<String, String>>();
		newList = new ArrayList<Map<String, String>>();
		refreshItem = new AbHttpItem();
		refreshItem.callback = new AbHttpCallback() {
			// A failed refresh keeps the rows already shown and only shows the message.
			public void update() {
				if (failed) {
					Toast.makeText(getActivity(), "网络不给力，请稍后再试...", Toast.LENGTH_LONG).show();
				} else {
					mList.clear();
					// 添加并且显示
					mList.addAll(newList);
				}
				// 下拉刷新完成
				mListView.onRefreshComplete();
			}

			// Resets the failure flag and the page before fetching, so a refresh always asks for
			// page 1.
			public void get() {
				failed = false;
				page = 1;
				newList.clear();
				getData();
			}
		};

		scrollItem = new AbHttpItem();
		scrollItem.callback = new AbHttpCallback() {
			public void update() {
				// A failed fetch asks for the same page again next time. An empty page ends
				// paging with onScrollComplete(0). Otherwise the page is appended to mList and
				// reported with 1.
				if (failed) {
					page--;
					Toast.makeText(getActivity(), "网络不给力，请稍后再试...", Toast.LENGTH_LONG).show();
					mListView.onScrollComplete(1);
				} else if (newList.size() == 0) {
					// 没有更多数据，加载更多完成
					mListView.onScrollComplete(0);
				} else {
					mList.addAll(newList);
					// 加载更多完成
					mListView.onScrollComplete(1);
				}
			}

			// The page is raised before the fetch, so the request asks for the next page.
			public void get() {
				failed = false;
				page++;
				newList.clear();
				getData();
			}
		};
		// Starts the first load without waiting for a pull.
		mAbHttpQueue.download(refreshItem);
		mListView.setRefreshItem(refreshItem);
		mListView.setScrollItem(scrollItem);
		
		final MyListAdapter adapter = new MyListAdapter();
		mListView.setAdapter(adapter);
		return view;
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
			// A new row is inflated on every call, so convertView is never reused.
			convertView = mInflater.inflate(R.layout.product_eval_list_view,null);
			ViewHolder holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			Map<String, String> map = mList.get(position);
			holder.phone.setText(map.get("phoneNumber"));
			// scoreDate must have at least 16 characters or substring throws. A value shaped like
			// yyyy-MM-dd HH:mm:ss is shown as yyyy-MM-dd HH:mm.
			String mTime = map.get("scoreDate").substring(0,16);
			holder.time.setText(mTime);
			holder.content.setText(map.get("content"));
			// score must be an integer string, or parseInt throws NumberFormatException.
			holder.ratbar.setRating(Integer.parseInt(map.get("score")));
			return convertView;
		}
	}
	
	/**
	 * Blocks until the server answers. The page and grade fields are read here, so get() must set
	 * page before calling this.
	 */
	private void getData(){
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("type", "query"));
		params.add(new BasicNameValuePair("productId", productId));
		params.add(new BasicNameValuePair("rows", rows+""));
		params.add(new BasicNameValuePair("page", page+""));
		params.add(new BasicNameValuePair("level", grade));
		HttpClient client = new DefaultHttpClient();
		HttpPost post = null;
		try {
			post = new HttpPost(Constant.HTTP_HOME + Constant.HTTP_BUILD_SHOP_EVAL);
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"utf-8");
			post.setEntity(entity);
			HttpResponse response = client.execute(post);
			String result = EntityUtils.toString(response.getEntity(),"utf-8");
			// On any I/O failure failed is set, and update() keeps the shown rows.
			setData(result);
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
	
	//解析并设置数据
	private void setData(String result){
		// Rows are added only when status is "0". Any other status adds nothing and leaves failed
		// false, so a refresh shows an empty list and a scroll ends paging.
		try {
			LogUtils.d("Str---->"+result);
			JSONObject jo = new JSONObject(result);
			// A missing status key throws JSONException, which marks the fetch failed.
			String status = jo.getString("status");
			if (status.equals("0")) {
				JSONArray ja = jo.getJSONArray("data");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo1 = ja.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					// A missing field throws JSONException, which marks the fetch failed.
					map.put("id", jo1.getString("id"));
					map.put("content", jo1.getString("content"));
					map.put("score", jo1.getString("score"));
					map.put("scoreDate", jo1.getString("scoreDate"));
					map.put("phoneNumber", jo1.getString("phoneNumber"));
					map.put("face", jo1.getString("face"));
					newList.add(map);
				}
			}
		} catch (JSONException e) {
			failed = true;
			e.printStackTrace();
		}catch (Exception e) {
			failed = true;
			e.printStackTrace();
		}
	}
	/**
	 * Filled by ViewUtils.inject from each new row view.
	 */
	class ViewHolder {
		@ViewInject(R.id.pr_ev_name)
		TextView phone;
		@ViewInject(R.id.pr_ev_time)
		TextView time;
		@ViewInject(R.id.pr_ev_state)
		TextView content;
		@ViewInject(R.id.pr_ratbar)
		RatingBar ratbar;
		
	}
}
