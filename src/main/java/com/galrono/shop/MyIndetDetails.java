/*
 * Shows one order's details, whose id comes from the intent. onCreate starts two asynchronous
 * POSTs, setData for the order and getAddres for the user's saved addresses. Their callbacks fill
 * the shared lists: mList for orders, newList for flattened products and addresList for addresses.
 * Each callback then sends a message to detailsHand, which redraws the header, product list and
 * contact fields from whatever the lists hold. The screen is therefore drawn once per response,
 * and the redraw after the later response shows both.
 */
package com.galrono.shop;

import com.Constant;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
@ContentView(R.layout.my_indent_details)
public class MyIndetDetails extends MyBase {

	@ViewInject(R.id.tv_ba_comm)
	TextView comm;
	@ViewInject(R.id.tv_ba_num)
	TextView num;
	@ViewInject(R.id.tv_ba_unit)
	TextView unit;
	@ViewInject(R.id.my_it_de_address)
   TextView addres;
   @ViewInject(R.id.my_it_de_name)
   	TextView username;
   @ViewInject(R.id.my_it_de_phone)
   	TextView phone;
   @ViewInject(R.id.my_it_de_sum)
   	TextView mSum;
   	private String phoneStr;
	
	@ViewInject(R.id.it_name)
	TextView tname;
	@ViewInject(R.id.fanhui)//返回
	ImageView fanhui;
	@ViewInject(R.id.my_it_time)
	TextView time;
	@ViewInject(R.id.my_it_de_amount)
	private TextView amount;

   
	@ViewInject(R.id.notListView)
	private NoScrollListview mListView;
	private LayoutInflater mInflater;
	private String orderId;
	private List<Map<String, String>> mList;
	private List<Map<String, String>>  newList;
	private 	List<Map<String, String>> addresList ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mInflater = LayoutInflater.from(mContext);
		preference=getSharedPreferences("IJian1gou", mContext.MODE_PRIVATE);
		 phoneStr=preference.getString("phomeStr", "");
		   // Set by the order list's row click; the phone string read just above is what the
		   // address request sends.
		   orderId=getIntent().getStringExtra("orderId");
		setData();
		fanhui.setVisibility(View.VISIBLE);
		tname.setText("订单详情");
		tname.setVisibility(View.VISIBLE);
		
		comm.setVisibility(View.VISIBLE);
		num.setVisibility(View.VISIBLE);
		unit.setVisibility(View.VISIBLE);
		mList=new ArrayList<Map<String,String>>();
		 newList = new ArrayList<Map<String,String>>();
		 addresList = new ArrayList<Map<String,String>>();
		getAddres();
	}
	
	/**
	 * 设置LISTVIEW高度
	 * @param listView
	 */
	public void setListViewHeight(ListView listView) {
	    ListAdapter listAdapter = listView.getAdapter();
	    if (listAdapter == null) {
	        // pre-condition
	        return;
	    }
	    int totalHeight = 0;
	    int len = listAdapter.getCount();
	    for (int i = 0; i < len; i++) {
	        View listItem = listAdapter.getView(i, null, listView);
	        listItem.measure(0, 0);
	        totalHeight += listItem.getMeasuredHeight();
	    }
	     
	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    params.height = totalHeight
	            + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	    listView.setLayoutParams(params);
	}

	/**
	 * Lists products (newList), not orders.
	 */
	class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return newList.size();
		}

		@Override
		public Object getItem(int position) {
			return newList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;
			// Each call inflates a new row; convertView is not reused.
			view = mInflater.inflate(R.layout.my_indent_deatails_list, null);
			ViewHolder holder=new ViewHolder();
			ViewUtils.inject(holder, view);
			Map<String, String> map=newList.get(position);
			BitmapUtils bitmapUtils=new BitmapUtils(mContext);
			bitmapUtils.display(holder.img, map.get("image"));
			holder.price.setText(map.get("price"));
			holder.state.setText(map.get("productName"));
			holder.sum.setText(map.get("amount"));
			

			return view;
		}
	}
	
	class ViewHolder{
		@ViewInject(R.id.my_it_de_img)
		ImageView img;
		@ViewInject(R.id.my_it_de_price)
		TextView price;
		@ViewInject(R.id.my_it_de_state)
		TextView state;
		@ViewInject(R.id.my_it_de_sum)
		TextView sum;
	}

	/**
	 * detailsHand is created with the activity, so its messages are handled on the thread that
	 * built it.
	 */
	private static class MyHandler extends Handler {}

	MyHandler detailsHand=new MyHandler(){

		// Runs once per response and rebuilds from the current list contents, so repeating it is
		// harmless.
		@Override
		public void handleMessage(Message msg) {
			// Each order overwrites the header fields, so with several orders the last one shows.
			int length=mList.size();
			for (int i = 0; i < length; i++) {
				Map<String, String>map=mList.get(i);
				JSONArray js;
				try {
					js = new JSONArray(map.get("products"));
					num.setText(js.length()+"");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mSum.setText(map.get("sum"));
				// Assumes PADDate has at least 16 characters.
				String mTime=map.get("PADDate").substring(0, 16);
				time.setText(mTime);
				amount.setText(map.get("sum"));
				addres.setText("送至： "+map.get("address"));
			}
			// A new adapter is set each run, then the list is resized to fit every product row.
			MyListAdapter adapter=new MyListAdapter();
			mListView.setAdapter(adapter);
			setListViewHeight(mListView);
			
			
			
			// The default address (isDefault "1") is shown wherever it falls; otherwise entry 0 is
			// shown. Later entries overwrite earlier ones, so a default after entry 0 replaces it.
			int length1=addresList.size();
			for (int i = 0; i < length1; i++) {
				Map<String, String> map=addresList.get(i);
				if(map.get("isDefault").equals("1"))
                 	{

                 		username.setText(map.get("contacts"));
						phone.setText(map.get("contactsNumber"));
						// Replaces the "送至：" order address written above when an address entry is
						// chosen.
						addres.setText(map.get("address"));
                 	
                 	}
                 	else
                 	{
                 		if(addresList.get(i).equals(addresList.get(0)))
                 		{
                 			LogUtils.d("第一个-->"+map.get("isDefault")+"\n"+map.get("contacts"));

                     		username.setText(map.get("contacts"));
      						phone.setText(map.get("contactsNumber"));
      						addres.setText(map.get("address"));
                 		}
                 	}
			}
			
			
		}
		
	};
	/**
	 * 获取订单详情
	 */
	private void setData()
	{

		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("type", "detail");
		params.addBodyParameter("orderId", orderId);
		LogUtils.d("id---->"+orderId);
		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_MY_INDENT, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				String result= responseInfo.result;
				try {
					JSONObject jo=new JSONObject(result);
					String status=jo.getString("status");
					if(status.equals("0"))
					{
						JSONArray ja=jo.getJSONArray("data");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo1=	ja.getJSONObject(i);
							Map<String, String>map=new HashMap<String, String>();
							map.put("PADDate", jo1.getString("PADDate"));
							map.put("address", jo1.getString("address"));
							map.put("expressCompany", jo1.getString("expressCompany"));
							map.put("orderId", jo1.getString("orderId"));
							map.put("paymentMethod", jo1.getString("paymentMethod"));
							map.put("status", jo1.getString("status"));
							map.put("sum", jo1.getString("sum"));
							map.put("products", jo1.getString("products"));
							JSONArray jb=new JSONArray(map.get("products"));
							for (int j = 0; j < jb.length(); j++) {
							 jo1=jb.getJSONObject(j);
							Map<String, String>map1=new HashMap<String, String>();
							map1.put("amount", jo1.getString("amount"));
							map1.put("image", jo1.getString("image"));
							map1.put("price", jo1.getString("price"));
							map1.put("productId", jo1.getString("productId"));
							map1.put("productName", jo1.getString("productName"));
							newList.add(map1);
							 
								
							}
							mList.add(map);
						}
					}
					// Sent even when status is not "0", so the handler redraws from empty lists; a
					// JSONException skips it.
					detailsHand.sendMessage(new Message());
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
	 * 获取收获地址
	 */
	private void getAddres()
	{
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("phoneNumber", phoneStr);
		LogUtils.d("phone----->"+phoneStr);
		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_MY_ADDRES, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				String result=responseInfo.result;
				try {
					JSONObject jo=new JSONObject(result);
					String status=jo.getString("status");
					if(status.equals("0"))
					{
						JSONArray ja=jo.getJSONArray("data");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo1=	ja.getJSONObject(i);
							Map<String, String>map=new HashMap<String, String>();
							map.put("address", jo1.getString("address"));
							map.put("contacts", jo1.getString("contacts"));
							map.put("contactsNumber", jo1.getString("contactsNumber"));
							map.put("id", jo1.getString("id"));
							map.put("isDefault", jo1.getString("isDefault"));
							addresList.add(map);
						}
					}
					// Sent even when status is not "0"; the handler then leaves the contact fields
					// unchanged.
					detailsHand.sendMessage(new Message());
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}	
	
}
