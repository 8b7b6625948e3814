/*
 * Shows the user's orders, filtered by this fragment's tag, in a paged pull-to-refresh list. The
 * refresh and scroll queue items set the page and clear newList in get(), and getData/setData then
 * fill newList from the server; their update() callbacks merge newList into mList, which the
 * adapter reads. The shared failed flag is set before each request and cleared only when the reply
 * parses. update() uses it to show a toast, and a failed scroll also rolls the page back. Each row
 * can start payment, or cancel the order through delIndent, which queues a refresh.
 */
package com.galrono.shop;

import com.Constant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class MyIndent0 extends Fragment {
	/**
	 * mList backs the adapter; newList holds only the rows parsed from the latest response until
	 * an update callback merges them.
	 */
	private List<Map<String, String>> mList;

	private List<Map<String, String>> newList;
	
	private LayoutInflater mInflater;
	@ViewInject(R.id.myIndentList)
	private AbPullToRefreshListView mListView;
	private AbHttpQueue mAbHttpQueue;
	private Dialog dialog;
	private AbHttpItem scrollItem;
	private AbHttpItem refreshItem;
	private View view;
	/**
	 * Page size sent as "rows"; page is 1-based, reset to 1 on refresh and incremented on scroll.
	 */
	private int rows = 20;

	private int page = 1;
	private String phoneStr;
	private String userId;
    private String orderId;
    private SharedPreferences preferences;
    private String mStatu;
    /**
     * Status filter values indexed by tab; index 0, a single space, is the value sent for the "全部"
     * tab.
     */
    private String[] orderStr={" ","0","1","2"}; 
	/** 本次读取没有得到服务器的回答（网络或服务器出错） */
	private boolean failed;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		view = inflater.inflate(R.layout.my_indent_tabs, null);
		ViewUtils.inject(this, view);
        // Missing keys read as empty strings; phoneStr, not userId, is what the list request
        // sends.
        preferences=	getActivity().getSharedPreferences("IJian1gou", Context.MODE_PRIVATE);
		  userId=preferences.getString("userId", "");
		 phoneStr=preferences.getString("phomeStr", "");
		LogUtils.d("tag == " + getTag());
		// Picks the status filter from the tag the fragment was added with; a tag matching none of
		// the four leaves mStatu null.
		String tag=getTag();
		if(tag.equals("全部"))
		{
		mStatu=orderStr[0];
		}
		 if(tag.equals("付款"))
		 {
		 mStatu=orderStr[1];
		 }
		 if(tag.equals("待发货"))
		 {
		    mStatu=orderStr[2];
		 }
		 if(tag.equals("待收货"))
		 {
		     mStatu=orderStr[3];
		 }

		mList = new ArrayList<Map<String, String>>();
		newList = new ArrayList<Map<String, String>>();
		mAbHttpQueue = AbHttpQueue.getInstance();
		/** 下拉刷新 **/
		mList = new ArrayList<Map<String, String>>();
		newList = new ArrayList<Map<String, String>>();
		refreshItem = new AbHttpItem();
		// Refresh: get() fetches page 1 and update() replaces the whole list with it.
		refreshItem.callback = new AbHttpCallback() {
			@Override
			public void update() {
				// On failure the rows already shown stay; only the refresh indicator is stopped.
				if (failed) {
					Toast.makeText(getActivity(), "网络不给力，请稍后再试...", Toast.LENGTH_SHORT).show();
					mListView.onRefreshComplete();
					return;
				}
					mList.clear();
				mList.addAll(newList);

				mListView.onRefreshComplete();
			}

			@Override
			public void get() {
				// Reset before the request so setData appends only this response's rows into an
				// empty newList.
				page = 1;
				newList.clear();
				getData();
			}
		};

		/** 滚动加载 **/
		scrollItem = new AbHttpItem();
		scrollItem.callback = new AbHttpCallback() {
			@Override
			public void update() {
				if (failed) {
					// Undo the increment from get() so the next scroll asks for the same page
					// again, e.g. page goes 2 to 3, fails, back to 2, and the retry asks for 3.
					page--;
					Toast.makeText(getActivity(), "网络不给力，请稍后再试...", Toast.LENGTH_SHORT).show();
					mListView.onScrollComplete(1);
					return;
				}
				// An empty page, including a reply with a non-"0" status, marks the end of data
				// (code 0).
				if (newList.size() == 0) {
					// 0: no more data, 1: load complete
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

		// Initial load is queued at once; the list view triggers the two items itself on pull and
		// scroll.
		mAbHttpQueue.download(refreshItem);
		mListView.setRefreshItem(refreshItem);
		mListView.setScrollItem(scrollItem);
		// The adapter reads mList live, so changes made in the update callbacks are what it shows.
		MyListAdapter adapter = new MyListAdapter();
		mListView.setAdapter(adapter);
		return view;
	}

	/**
	 * Blocking form POST (UTF-8) with phone, page size, page and status; every exception is
	 * printed and swallowed, which leaves failed true.
	 */
	private void getData() {
		// Set first so any path that never reaches a parsed reply counts as failed.
		failed = true;
		List<BasicNameValuePair> list = new LinkedList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("type", "list"));
		list.add(new BasicNameValuePair("phoneNumber", phoneStr));
		list.add(new BasicNameValuePair("rows", rows+""));
		list.add(new BasicNameValuePair("page", page+""));
		list.add(new BasicNameValuePair("status", mStatu));
		HttpClient client = new DefaultHttpClient();
		HttpPost httppost;
		try {
			httppost = new HttpPost(Constant.HTTP_HOME + Constant.HTTP_MY_INDENT);
			httppost.setEntity(new UrlEncodedFormEntity(list, "utf-8"));
			HttpResponse response = client.execute(httppost);
			String result=EntityUtils.toString(response.getEntity(), "utf-8");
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
	 * 解析数据
	 * @param str
	 */
	private void setData(String str)
	{
		// failed is cleared as soon as the body is valid JSON, even if status is not "0"; a reply
		// without "status" then throws with failed already false.
		try {
			LogUtils.d("Str---->"+str);
			JSONObject jo=new JSONObject(str);
			failed = false;
			String status=jo.getString("status");
			if(status.equals("0"))
			{
				JSONArray ja=jo.getJSONArray("data");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo1=	ja.getJSONObject(i);
					Map<String, String>map=new HashMap<String, String>();
					// Every key must exist or getString throws, dropping this row and the rest
					// while keeping rows already added; products stays a raw JSON string parsed
					// per row by the adapter.
					map.put("PADDate", jo1.getString("PADDate"));
					map.put("address", jo1.getString("address"));
					map.put("expressCompany", jo1.getString("expressCompany"));
					map.put("orderId", jo1.getString("orderId"));
					map.put("paymentMethod", jo1.getString("paymentMethod"));
					map.put("status", jo1.getString("status"));
					map.put("sum", jo1.getString("sum"));
					map.put("products", jo1.getString("products"));
					newList.add(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch(Exception ed)
		{
			ed.printStackTrace();
		}
	}
	
	/**
	 * 删除订单
	 * @param id
	 */
	private void delIndent(String id)
	{
		// Asynchronous POST; only status "0" shows the server's message and queues a refresh to
		// reload page 1. Other statuses and failures do nothing visible.
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("type","delete");
		params.addBodyParameter("orderId", id);
		LogUtils.d("id---------》"+id);
		httpUtils.send(HttpRequest.HttpMethod.POST,Constant.HTTP_HOME + Constant.HTTP_MYORDER_ESC, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=	responseInfo.result;
				try {
					JSONObject jo=new JSONObject(result);
					String status=jo.getString("status");
					if(status.equals("0"))
					{
					Toast.makeText(getActivity(), jo.getString("statusMsg"), Toast.LENGTH_SHORT).show();
					mAbHttpQueue.download(refreshItem);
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
			
			// Each call inflates a fresh row and injects a new holder, ignoring convertView.
			View view = mInflater.inflate(R.layout.my_indent_list_view0, null);
			ViewHolder holder=new ViewHolder();
			ViewUtils.inject(holder, view);
			final Map<String, String> map=mList.get(position);
			holder.num.setText(map.get("orderId"));
			// Assumes PADDate has at least 16 characters and shows just its first 16.
			String mTime=map.get("PADDate").substring(0, 16);
			holder.time.setText(mTime);
			holder.price.setText(map.get("sum"));
			// Starts empty so that if products does not parse, the count below shows 0.
			JSONArray ja = new JSONArray();
		
			try {
				ja = new JSONArray(map.get("products"));
			
				BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
						int length;
				// Only two thumbnails exist, e.g. 5 products gives length 2, both images filled
				// and the count showing 5.
				if( ja.length()<2)
				{
					 length=ja.length();
				}
				else
				{
					 length=2;
				}
				ImageView[]ivs={holder.img,holder.img2};
				for (int i = 0; i < length; i++) {
					JSONObject jo = ja.getJSONObject(i);
					Map<String, String> map1 = new HashMap<String, String>();
					map1.put("amount", jo.getString("amount"));
					map1.put("image", jo.getString("image"));
					map1.put("price", jo.getString("price"));
					map1.put("productId", jo.getString("productId"));
					map1.put("productName", jo.getString("productName"));
					bitmapUtils.display(ivs[i], map1.get("image"));
					// The click handler is attached inside the loop, so a row with no products
					// gets no detail click.
					holder.line.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							startActivity(new Intent(getActivity(),MyIndetDetails.class).putExtra("orderId", map.get("orderId")));
							
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int productCount=ja.length();
			holder.amount.setText(productCount+"");
			if(productCount>=2)
			{
			   holder.img2.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.img2.setVisibility(View.GONE);
			}
			
			// 0：待付款       1:待发货       2：待收货       3:完成
			if(map.get("status").equals("0"))
			{
				holder.pay.setVisibility(View.VISIBLE);
				holder.cancel.setVisibility(View.VISIBLE);
				holder.pay11.setVisibility(View.VISIBLE);
			}
			if(map.get("status").equals("1"))
			{
				holder.fahuo.setVisibility(View.VISIBLE);
			}
			if(map.get("status").equals("2"))
			{
				holder.way.setVisibility(View.VISIBLE);
			}
			if(map.get("status").equals("3"))
			{
				holder.finish.setVisibility(View.VISIBLE);
			}
			/**
			 * 去支付
			 */
			holder.pay11.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String orderId=map.get("orderId");
					String price=map.get("sum");
					getActivity().startActivity(new Intent(getActivity(),CCBPay.class).putExtra("orderId", orderId).putExtra("price", price));
					
				}
			});
			
			// Asks for confirmation; only "是" deletes, and both buttons close the dialog.
			holder.cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog alertDialog=new AlertDialog.Builder(getActivity())
					.setMessage("是否取消订单")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							delIndent(map.get("orderId"));
						}
					})
					.setNegativeButton("否", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							
						}
					})
					.create();
					alertDialog.show();
				}
			});
			return view;
		}
	}

	/**
	 * Filled by ViewUtils from the row layout for each getView call.
	 */
	class ViewHolder{
		@ViewInject(R.id.my_it_num)
		TextView num;//订单编号
		@ViewInject(R.id.my_it_img)
		ImageView img;//商品图片
		@ViewInject(R.id.my_it_img2)
		ImageView img2;//商品图片
		@ViewInject(R.id.it_list_price)
		TextView price;//价钱
		@ViewInject(R.id.it_list_pay)
		TextView pay;//支付
		@ViewInject(R.id.it_list_way)
		TextView way;//待收货
		@ViewInject(R.id.it_list_fahou)
		TextView fahuo;//待发货
		@ViewInject(R.id.it_list_finish)
		TextView finish;//已完成
		@ViewInject(R.id.my_it_amount)
		TextView amount;//多少个商品
		@ViewInject(R.id.my_it_cancel)
		TextView cancel;//取消订单
		@ViewInject(R.id.my_it_time)
		TextView time;//时间
		@ViewInject(R.id.my_it_linear)
		LinearLayout line;
		@ViewInject(R.id.pay11)
		TextView pay11;//付款
	}
}
