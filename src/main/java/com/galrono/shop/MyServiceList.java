/*
 * Lists the products of one order, passed in as a JSON array string together with the order id,
 * and lets each row open MyServer for that order. onCreate parses the products into mList through
 * setData before attaching the adapter, and shows their count in the header. The refresh and
 * scroll items load nothing: their update() only ends the list view's refresh or scroll state.
 * MyListAdapter reuses recycled rows and shows each product's image, name and amount.
 */
package com.galrono.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单商品清单
 */
@ContentView(R.layout.my_servicelist)
public class MyServiceList extends MyBase {

	private AbHttpQueue mAbHttpQueue;
	private LayoutInflater mInflater;
	private List<Map<String, String>> mList;
	private List<Map<String, String>> newList;
	@ViewInject(R.id.tv_ba_comm)
	TextView comm;
	@ViewInject(R.id.tv_ba_num)
	TextView num;
	@ViewInject(R.id.tv_ba_unit)
	TextView unit;
	@ViewInject(R.id.it_name)
	TextView tname;
	@ViewInject(R.id.fanhui) 
    ImageView fanhui;
	// 刷新监听器
	private AbHttpItem refreshItem;
	// 滚动加载监听器
	private AbHttpItem scrollItem;
	@ViewInject(R.id.myServiceListListView1)
	private AbPullToRefreshListView mListView;
	private String products;
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mInflater = LayoutInflater.from(mContext);
		// Both extras come from a row tap in MyService: the raw products JSON text and that
		// order's id.
		products = getIntent().getStringExtra("products");
		orderId =  getIntent().getStringExtra("orderId");
		mList = new ArrayList<Map<String, String>>();
		newList = new ArrayList<Map<String, String>>();

		// Parsed synchronously before the adapter is attached, so the list is complete when first
		// drawn; the returned count fills the header as 共 N 件.
		int productsNum=setData(products);
		tname.setVisibility(View.VISIBLE);
		tname.setText("订单商品清单");
		fanhui.setVisibility(View.VISIBLE);
		comm.setVisibility(View.VISIBLE);
		comm.setText("共");
		num.setText(productsNum+"");
		num.setVisibility(View.VISIBLE);
		unit.setVisibility(View.VISIBLE);
		unit.setText("件");

		mAbHttpQueue = AbHttpQueue.getInstance();
		refreshItem = new AbHttpItem();
		// Both callbacks have an empty get(), so pulling or scrolling never adds rows; update()
		// only closes the refresh, and the scroll always reports 0.
		refreshItem.callback = new AbHttpCallback() {
			@Override
			public void update() {
				mListView.onRefreshComplete();
			}

			@Override
			public void get() {
			}
		};
		scrollItem = new AbHttpItem();
		scrollItem.callback = new AbHttpCallback() {
			@Override
			public void update() {
				mListView.onScrollComplete(0);
			}
			@Override
			public void get() {
			}
		};
		mAbHttpQueue.download(refreshItem);

		mListView.setRefreshItem(refreshItem);
		mListView.setScrollItem(scrollItem);

		MyListAdapter adapter = new MyListAdapter();
		mListView.setAdapter(adapter);
	}

	/**
	 * 解析商品列表
	 * 
	 * @param str 商品JSON数组
	 * @return 商品数量，解析失败时为0
	 */
	private int setData(String str) {
		// Copies each product's five fields into a map in mList and returns the array length, for
		// example 3 for a three-element array.
		try {
			JSONArray ja = new JSONArray(str);
			BitmapUtils bitmapUtils = new BitmapUtils(mContext);
			 int length=ja.length();
			for (int i = 0; i < length; i++) {
				JSONObject jo = ja.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("amount", jo.getString("amount"));
				map.put("image", jo.getString("image"));
				map.put("price", jo.getString("price"));
				map.put("productId", jo.getString("productId"));
				map.put("productName", jo.getString("productName"));
				mList.add(map);
			}
			LogUtils.d("sseeeeq--->"+mList);
			return length;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
      private void setData()
      {
      	
      }
	
	
	private void getData() {
		for (int i = 0; i < 4; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("title", "地采暖用分水器FN-18-1F日丰");
			newList.add(map);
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
			ViewHolder holder;
			// Reuses convertView and its tagged holder when one is offered, inflating and
			// injecting only for new rows.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.my_servicelist_list, null);
				holder = new ViewHolder();// 得到控件
				ViewUtils.inject(holder, view);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			Map<String, String> map = mList.get(position);
			// A new BitmapUtils is created for every row drawn and loads the product image into
			// the holder's view.
			BitmapUtils bitmapUtils = new BitmapUtils(mContext);
			bitmapUtils.display(holder.img, map.get("image"));
			holder.state.setText(map.get("productName"));
			holder.amount.setText(map.get("amount"));
			// Every row opens MyServer with the activity's orderId rather than a per-product
			// value.
			holder.relat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, MyServer.class);
					intent.putExtra("orderId", orderId);
					LogUtils.d("订单号----》"+orderId);
					startActivity(intent);
				}
			});
			return view;
		}

	}

	/**
	 * Row views filled by id through ViewUtils injection and stored as the row's tag for reuse.
	 */
	class ViewHolder {
		@ViewInject(R.id.my_selt_img)
		ImageView img;
		@ViewInject(R.id.my_selt_state)
		TextView state;
		@ViewInject(R.id.my_selt_amount)
		TextView amount;
		@ViewInject(R.id.my_selt_relat)
		RelativeLayout relat;

	}

}
