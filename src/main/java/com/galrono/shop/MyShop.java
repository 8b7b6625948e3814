/*
 * Shows the user's shopping cart as a pull-to-refresh list in which rows can be selected, have
 * their quantity changed, be removed, or be sent to checkout. A refresh posts the stored phone
 * number to the cart endpoint and parses the JSON reply into several lists that share one index
 * per row: the row maps, the raw JSON, "id:amount" strings, product ids, line totals and
 * quantities. The set positions holds the indices of the selected rows, and getTotalCost sums the
 * matching entries into the displayed amount. The bottom button runs in two modes, toggled by the
 * edit button: in checkout mode it passes the selected rows to MyShopIndent, and in edit mode it
 * sends one delete request per selected row and trims the lists only after every request has
 * succeeded.
 */
package com.galrono.shop;

import com.Constant;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
 * The activity owns all cart state, and its inner adapter reads and changes that state directly.
 */
@ContentView(R.layout.my_shop)
public class MyShop extends MyBase {

	private LayoutInflater mInflater;
	/**
	 * These are the rows the adapter shows; it is replaced from newList only when a refresh
	 * finishes.
	 */
	private List<Map<String, String>> mList;
	/**
	 * This is a staging list that getData fills, so the visible list does not change while a
	 * download is in progress.
	 */
	private List<Map<String, String>> newList;
	private MyListAdapter adapter;
	private AbHttpQueue mAbHttpQueue;
	private AbHttpItem refreshItem;
	private AbHttpItem scrollItem;
	@ViewInject(R.id.abPullToRefreshListView1)
	private AbPullToRefreshListView mListView;
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	@ViewInject(R.id.it_name)
	private TextView itName;
	@ViewInject(R.id.upload)
	private TextView upload;
	@ViewInject(R.id.ch_all)
	CheckBox all;
	@ViewInject(R.id.tv_price)
	private TextView totalCost;
	@ViewInject(R.id.data)
	private RelativeLayout dataRl;
	@ViewInject(R.id.msg)
	private TextView msgtv;
	@ViewInject(R.id.tv_jiesuan)
	private TextView jiesuan;

	private boolean isSelcetAll = true;
	/**
	 * It holds the selected rows' "id:amount" entries joined by commas, and getTotalCost rebuilds
	 * it.
	 */
	private String prodListString = "";

	private StringBuilder prodListSb;
	private String userId;
	private String phoneStr;
	/** 每个商品的id和数量，格式为 id:数量 */
	private List<String> prolist;
	/** 选中的项要删除的商品id */
	private List<String> delIds ;
	/** 每个商品的productId */
	private List<String> ids;
	/** 每个商品返回的JSON字符串 */
	private List<String> productInfoList;

	/**
	 * These are the indices into mList of the checked rows; every total and the checkout payload
	 * are taken from these indices.
	 */
	private Set<Integer> positions;
	/**
	 * 全选按钮取消选中时是否清空所有选中项。
	 * 当某个条目被单独取消选中而导致全选按钮取消时为false，此时不清空其他条目的选中状态。
	 */
	private boolean isCancelAll;
	/**
	 * It mirrors positions as rows are checked; the delete path uses its own local copy instead.
	 */
	private Set<Integer> positionsTemp;

	/** 存放返回的每行sum */
	private List<Double> sums;
	/** 存放返回的每行的数量 */
	private List<Integer> nums;

	/**
	 * It is true while the list is in edit (remove) mode, when the bottom button deletes instead
	 * of checking out.
	 */
	private boolean done;
	/**
	 * It counts successful delete replies for the current removal, and accountClick resets it to 0
	 * before each batch.
	 */
	private int completed;
	/**
	 * It is the price total of the selected rows, recomputed by getTotalCost and sent to checkout.
	 */
	private double amount;

	private int totalNumber;
	/**
	 * These are the row maps chosen for deletion; once every delete succeeds, they are removed
	 * from mList by equality.
	 */
	private List<Map<String, String>> deletedList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(Build.VERSION.SDK_INT>= 21){
			setTheme(android.R.style.Theme_Material_Light_NoActionBar);
		}
		// The user id and phone number come from shared preferences, and an empty string is used
		// when they are absent; the phone number identifies the cart in every request.
		preference = getSharedPreferences("IJian1gou", MODE_PRIVATE);
		userId = preference.getString("userId", "");
		phoneStr = preference.getString("phomeStr", "");
		LogUtils.d("sssss---->"+ userId+"  "+phoneStr );
		positions = new HashSet<Integer>();
		positionsTemp = new HashSet<Integer>();
		prolist = new ArrayList<String>();
		delIds = new ArrayList<String>();
		ids = new ArrayList<String>();
		productInfoList = new ArrayList<String>();

		mInflater = LayoutInflater.from(mContext);
		ViewUtils.inject(this);

		fanhui.setVisibility(View.VISIBLE);
		itName.setVisibility(View.VISIBLE);
		itName.setText("我的购物车");
		upload.setText("编辑");
		upload.setVisibility(View.VISIBLE);

		mList = new ArrayList<Map<String, String>>();
		newList = new ArrayList<Map<String, String>>();
		sums = new ArrayList<Double>();
		nums = new ArrayList<Integer>();
		mAbHttpQueue = AbHttpQueue.getInstance();
		mList = new ArrayList<Map<String, String>>();
		newList = new ArrayList<Map<String, String>>();
		refreshItem = new AbHttpItem();
		// The refresh callback clears every parallel list before getData refills them; without
		// this, a second refresh would append duplicate rows and shift the index alignment.
		refreshItem.callback = new AbHttpCallback() {
			@Override
			public void get() {
				newList.clear();
				sums.clear();
				nums.clear();
				prolist.clear();
				ids.clear();
				productInfoList.clear();
				getData();
			}

			@Override
			public void update() {
				// The visible list is swapped in and the total is recomputed only after the
				// download has filled newList.
				mList.clear();
				mList.addAll(newList);
				getTotalCost();
				mListView.onRefreshComplete();
			}
		};
		scrollItem = new AbHttpItem();
		scrollItem.callback = new AbHttpCallback() {
			@Override
			public void get() {
			}

			@Override
			public void update() {
				mListView.onScrollComplete(0);
			}

		};
		// This queues the first load, so the cart is fetched as soon as the screen opens.
		mAbHttpQueue.download(refreshItem);
		mListView.setRefreshItem(refreshItem);
		mListView.setScrollItem(scrollItem);

		adapter = new MyListAdapter();
		mListView.setAdapter(adapter);

		itName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// 编辑状态
		upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving edit mode restores the checkout label and the price area.
				if (done) {
					upload.setText("编辑");
					jiesuan.setText("结算");
					dataRl.setVisibility(View.VISIBLE);
					msgtv.setVisibility(View.GONE);
					done = false;
				} else {
					// Entering edit mode drops the current selection: when every row is selected,
					// the select-all box is unchecked, and its listener clears the sets if
					// isCancelAll is true; otherwise positions is cleared directly.
					if (positions.size() == mList.size()) {
						all.setChecked(false);
					} else {
						positions.clear();
					}
					dataRl.setVisibility(View.GONE);
					msgtv.setVisibility(View.VISIBLE);
					jiesuan.setText("移除");
					upload.setText("完成");
					done = true;
				}
				adapter.notifyDataSetChanged();
			}
		});
		// 全选
		all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking the box selects every index from 0 to size-1; for 3 rows, positions
				// becomes {0,1,2}.
				if (isChecked) {
					isCancelAll = true;
					int size = mList.size();
					for (int i = 0; i < size; i++) {
						positions.add(i);
						positionsTemp.add(i);
					}
				}
				// The selection is cleared and the total reset only for a deliberate uncheck; an
				// uncheck caused by a single row leaves isCancelAll false and keeps the other rows
				// selected.
				if (!isChecked && isCancelAll) {
					positions.clear();
					positionsTemp.clear();
					amount = 0;
					totalCost.setText(amount + "");

				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 逐个删除服务器上的商品，全部删除完成后再移除视图中的条目
	 * 
	 * @param position
	 */
	private void delPro(final int position, MyListAdapter adapter, List<Map<String, String>> mListTemp,
			final Set<Integer> positionsTemp) {
		// The row is read from the snapshot taken before deletion started, so position still
		// refers to the list as it was shown.
		Map<String, String> map = mListTemp.get(position);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("productId", map.get("productId"));
		params.addBodyParameter("phoneNumber", phoneStr);
		LogUtils.d("del, " + map.get("productId"));
		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_PRODUCT_DEL, params,
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String results = responseInfo.result;
					JSONObject jo = new JSONObject(results);
					if (jo.getString("status").equals("0")) {
						showToast(jo.getString("statusMsg"));
						LogUtils.d("positionsTemp, " + positionsTemp.size() + ", " + position);
						// Only successful replies are counted, so if any request fails or returns
						// a status other than "0", completed never reaches the batch size and the
						// lists are left as they were.
						completed++;
						if (completed == positionsTemp.size()) {// 当所有的选择项删除完成 然后移除视图中的
							int size = ids.size();
							LogUtils.d("ids.size(), " + ids.size());
							List<String> idsTemp = new ArrayList<String>();
							List<String> prolistTemp = new ArrayList<String>();
							List<String> deIds = new ArrayList<String>();
							List<Integer> numsTemp = new ArrayList<Integer>();
							List<String> dataTemp = new ArrayList<String>();
							int removed = 0;
							LogUtils.d("nums.removeAll, " + numsTemp + ", " + nums);
							// This walks the original indices and collects the values to remove
							// from the lists that are matched by value, while the lists that are
							// removed by index are trimmed in place.
							for (int i = 0; i < size; i++) {
								if (positionsTemp.contains(i)) {
									idsTemp.add(ids.get(i));
									prolistTemp.add(prolist.get(i));
									dataTemp.add(productInfoList.get(i));
									LogUtils.d("remove, " + i);
									// The index is shifted by the number of entries already
									// removed; with {1,3} selected, i=1 removes entry 1, then i=3
									// removes entry 2, which is the original entry 3.
									sums.remove(i - removed);
									nums.remove(i - removed);
									removed++;
								}
							}
							// The id, "id:amount" and JSON lists are trimmed by value with
							// removeAll, so every equal string is removed.
							ids.removeAll(idsTemp);
							prolist.removeAll(prolistTemp);
							LogUtils.d("nums.removeAll, " + numsTemp.size() + ", " + nums.size());
							LogUtils.d("nums.removeAll, " + numsTemp.size() + ", " + nums.size());
							LogUtils.d("nums.removeAll, " + numsTemp + "\n" + nums);

							productInfoList.removeAll(dataTemp);
							positions.clear();
							// After the trim, mList shrinks to match the other lists, and the edit
							// button regains focusability.
							boolean res = mList.removeAll(deletedList);
							upload.setFocusable(true);
							upload.setFocusableInTouchMode(true);
							LogUtils.d("del, " + res);
							adapter.notifyDataSetChanged();
						}
					} else {
						showToast(jo.getString("statusMsg"));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 得到服务器数据
	 */
	private void getData() {
		// This sends a blocking form POST with the phone number and passes the UTF-8 body to
		// setData; on an I/O or encoding error it only logs, which leaves the lists empty.
		List<BasicNameValuePair> pairs = new LinkedList<BasicNameValuePair>();
		pairs = new LinkedList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("phoneNumber", phoneStr));
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost postMethod = new HttpPost(Constant.HTTP_HOME + Constant.HTTP_MY_SHOP);
			postMethod.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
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
	 * When status is "0", one entry is appended to each parallel list per element of "data", in
	 * the same order, so index i refers to the same product in all of them. A missing field makes
	 * getString throw, which ends the loop, and the lists keep the rows added so far.
	 */
	private void setData(String result) {
		try {
			LogUtils.d("result==========\n" + result);
			JSONObject jo = new JSONObject(result);
			if (jo.getString("status").equals("0")) {
				JSONArray ja = jo.getJSONArray("data");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo1 = ja.getJSONObject(i);
					productInfoList.add(jo1.toString());
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", jo1.getString("id"));
					map.put("productAmount", jo1.getString("productAmount"));
					map.put("productDescription", jo1.getString("productDescription"));
					map.put("productId", jo1.getString("productId"));
					map.put("productName", jo1.getString("productName"));
					map.put("productPrice", jo1.getString("productPrice"));
					map.put("productUrl", jo1.getString("productUrl"));
					newList.add(map);
					// Each entry has the form "id:amount", for example "7:2", and becomes one
					// comma-separated item of prodListString.
					prolist.add(jo1.getString("id") + ":" + jo1.getString("productAmount"));
					ids.add(jo1.optString("productId"));
					// The line total is price times amount, for example 3.5 × 2 = 7.0; when either
					// value fails to parse, 0.0 is stored so that the lists stay aligned.
					try {
						sums.add(Double.parseDouble(map.get("productPrice")) * Integer.parseInt(map.get("productAmount")));
					} catch (Exception e) {
						sums.add(0.0);
						e.printStackTrace();
					}
					try {
						nums.add(Integer.parseInt(map.get("productAmount")));
					} catch (Exception e) {
						nums.add(0);
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 把选中项的商品id放入delIds
	 */
	private void getDelIds() {
		// The ids of the selected rows are appended to delIds, which this method never clears.
		int size = ids.size();
		for (int i = 0; i < size; i++) {
			if (positions.contains(i)) {
				delIds.add(ids.get(i));
			}
		}
		LogUtils.d("delIds==" + delIds);
	}

	/**
	 * The adapter binds rows from mList and writes selection and quantity changes back into the
	 * activity's state.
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
			// Each call inflates and injects a new row view instead of reusing convertView.
			convertView = mInflater.inflate(R.layout.my_shop_list, null);
			final ViewHolder holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);

			final Map<String, String> map = mList.get(position);
			BitmapUtils bitmapUtils = new BitmapUtils(mContext);
			bitmapUtils.display(holder.image, map.get("productUrl"));

			holder.title.setText(map.get("productName"));
			holder.details.setText(map.get("productDescription"));
			holder.price.setText(map.get("productPrice"));
			holder.num.setText(map.get("productAmount"));
			final String productId = map.get("productId");
			final Integer checkedPositon = position;
			// The listener is attached before the checked state is restored below, so restoring it
			// fires the listener, which re-adds the index (a no-op for a set) and recomputes the
			// total.
			holder.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {

						positions.add(checkedPositon);
						positionsTemp.add(checkedPositon);
						if (positions.size() == mList.size()) {
							all.setChecked(true);
						}
					} else {
						// isCancelAll is cleared before the select-all box is unchecked, so the
						// box's listener keeps the other rows selected.
						isCancelAll = false;
						all.setChecked(false);
						positions.remove(checkedPositon);
						positionsTemp.remove(checkedPositon);
					}
					getTotalCost();
				}
			});
			// A row is shown as checked when select-all is on or its index is among the selected
			// positions.
			if (all.isChecked() || positions.contains(checkedPositon)) {
				holder.select.setChecked(true);
			}
			// 减少数量
			holder.reduce.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Reading the count from the view lets a quantity of 1 be refused: 1
						// becomes 0, and the toast is shown without any change.
						int num = Integer.valueOf(holder.num.getText().toString());
						num--;
						if (num <= 0) {
							showToast("商品数量不能小于1");
						} else {
							holder.num.setText(Integer.toString(num));
							mList.get(position).put("productAmount", num + "");
							adapter.notifyDataSetChanged();
							changeNum(productId, "-1", holder.num);
							Thread.sleep(100);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// 添加数量
			holder.add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The new count is written to both the view and the row map before the
						// server is told of the +1 change.
						int num = Integer.valueOf(holder.num.getText().toString());
						num++;
						holder.num.setText(Integer.toString(num));
						mList.get(position).put("productAmount", num + "");
						adapter.notifyDataSetChanged();
						changeNum(productId, "1", holder.num);
						Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			// 跳转到详情界面
			holder.relat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The product id and name are read from the row map captured when the view was
					// bound.
					String id = map.get("productId");
					String mName = map.get("productName");
					LogUtils.d("dddd-->" + id);
					startActivity(new Intent(mContext, HomeBuildDetails.class).putExtra("productId", id)
							.putExtra("productName", mName));
				}
			});
			return convertView;
		}

	}

	@OnClick(R.id.tv_jiesuan)
	public void accountClick(View v) {
		// Both modes need at least one selected row.
		if (positions.size() == 0) {
			showToast("您未选择任何商品！");
		} else {
			// The label of the bottom button decides the mode: "结算" means checkout, and any other
			// label means removal.
			if ("结算".equals(jiesuan.getText().toString())) {
				// The JSON strings of the selected rows are passed in list order, along with the
				// amount, count and id string from the last getTotalCost.
				int size = productInfoList.size();
				ArrayList<String> data = new ArrayList<String>();
				for (int i = 0; i < size; i++) {
					if (positions.contains(i)) {
						data.add(productInfoList.get(i));
					}
				}
				Intent intent = new Intent(mContext, MyShopIndent.class);
				intent.putStringArrayListExtra("data", data);
				intent.putExtra("totalCost", amount);
				intent.putExtra("totalNumber", totalNumber);
				intent.putExtra("prodListString", prodListString);
				startActivity(intent);
			} else {
				// The edit button is made unfocusable while the deletes run, and delPro restores
				// it once the whole batch has succeeded.
				int size = mList.size();
				upload.setFocusable(false);
				upload.setFocusableInTouchMode(false);
				completed = 0;
				/**
				 * 先把要删的位置复制到positionsTemp，
				 * 因为删除是异步的，而positions随后会被清空
				 */
				Set<Integer> positionsTemp = new HashSet<Integer>();
				positionsTemp.addAll(positions);
				positions.clear();// 这个语句在正常情况下应该在删除完成后调用， 但是由于异步原因 删除不会立即响应
									// 无效了。
				List<Map<String, String>> mListTemp = new ArrayList<Map<String, String>>();
				// The snapshot keeps the rows in their original order while the deletes are in
				// flight, because mList is trimmed only at the end.
				mListTemp.addAll(mList);
				deletedList = new ArrayList<Map<String, String>>();
				for (int i = 0; i < size; i++) {
					if (positionsTemp.contains(i)) {
						LogUtils.d("i， " + i + ", " + deletedList);
						deletedList.add(mList.get(i));
						// One request is sent per selected row, and each carries the same copied
						// set, so that every callback compares its count against the same batch
						// size.
						delPro(i, adapter, mListTemp, positionsTemp);
					}
				}
			}
		}
	}

	/**
	 * Its fields are injected from each inflated row by their ids.
	 */
	class ViewHolder {
		@ViewInject(R.id.image1)
		ImageView image;
		@ViewInject(R.id.tv_title)
		TextView title;
		@ViewInject(R.id.tv_details)
		TextView details;
		@ViewInject(R.id.tv_price)
		TextView price;
		@ViewInject(R.id.tv_num)
		TextView num;
		@ViewInject(R.id.tv_reduce)
		TextView reduce;
		@ViewInject(R.id.tv_add)
		TextView add;

		@ViewInject(R.id.relat)
		RelativeLayout relat;
		@ViewInject(R.id.ch_select)
		CheckBox select;
	}

	/**
	 * 改变服务器上数据的数量
	 */
	private void changeNum(String productId, String num, final TextView numView) {
		// The change is posted as a delta ("1" or "-1"). Any reply whose status is not "1" queues
		// a full refresh, which replaces the count already changed on screen with the server's
		// data.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams param = new RequestParams();
		param.addBodyParameter("phoneNumber", phoneStr);
		param.addBodyParameter("product", productId);
		param.addBodyParameter("shopping_num", num);
		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_MY_SHOP_NUM, param,
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String str = responseInfo.result;
				try {
					JSONObject jo = new JSONObject(str);
					String status = jo.getString("status");
					if (!status.equals("1")) {
						mAbHttpQueue.download(refreshItem);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * @Des 获取订单的结算金额
	 * @return double
	 */
	private double getTotalCost() {
		// The lines totals and quantities at the selected indices are summed; with rows 0 and 2
		// selected, line totals of 7.0 and 10.0 give an amount of 17.0.
		int size = sums.size();
		LogUtils.d("size=" + size + ", nums.size = " + nums.size());
		amount = 0;
		totalNumber = 0;
		prodListSb = new StringBuilder();
		for (int i = 0; i < size; i++) {
			if (positions.contains(i)) {
				amount += sums.get(i);
				totalNumber += nums.get(i);
			}
		}
		size = prolist.size();

		for (int i = 0; i < size; i++) {
			if (positions.contains(i)) {
				prodListSb.append(prolist.get(i));
				prodListSb.append(" ");
			}
		}
		prodListString = prodListSb.toString();
		// The joined entries, such as "7:2 9:1 ", are trimmed and then comma-separated, giving
		// "7:2,9:1"; with nothing selected the result is empty.
		prodListString = prodListString.trim().replaceAll(" ", ",");
		totalCost.setText(amount + "");
		LogUtils.d("positions==" + positions);
		LogUtils.d("amount==" + amount);
		LogUtils.d("prolist==" + prolist);
		LogUtils.d("\t\tprodListString==" + prodListString);
		return amount;
	}

}
