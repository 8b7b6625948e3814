/*
 * Builds the order-confirmation screen. onCreate takes the item count, the total and the product
 * list from the launching Intent, shows product thumbnails, and starts two asynchronous POSTs: one
 * for red packets usable against the total, one for delivery addresses. Each response fills its
 * list and posts a message to myAllHand, which adds one radio button per packet plus a "no packet"
 * button and picks the address to show. Choosing a packet adjusts totalCost, amount and
 * redPacketId, and commit sends those values with the order.
 */
package com.galrono.shop;

import com.Constant;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.my_shop_indent)
public class MyShopIndent extends MyBase {
	@ViewInject(R.id.image1)
	private ImageView img1;
	@ViewInject(R.id.image2)
	private ImageView img2;
	@ViewInject(R.id.image3)
	private ImageView img3;
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	@ViewInject(R.id.tv_num)
	private TextView num;
	@ViewInject(R.id.tv_price)
	private TextView price;
	@ViewInject(R.id.tv_use_pack)
	private TextView pack;
	@ViewInject(R.id.it_name)
	private TextView itName;
	@ViewInject(R.id.tv_affirm)
	private TextView commit;
	@ViewInject(R.id.linear_redPacket)
	private LinearLayout linear_redPacket;
	@ViewInject(R.id.productAmount)
	private TextView productAmount;
	@ViewInject(R.id.redPacketAmount)
	private TextView redPacketAmount;

	@ViewInject(R.id.tv_name)
	TextView username;
	@ViewInject(R.id.tv_phone)
	TextView phone;
	@ViewInject(R.id.tv_addres)
	TextView addres;

	private String phoneStr,prodListString,addressId,paymentMethod,expressCompany,userId;
	/**
	 * Value of the red packet currently applied, 0.0 when none; a new selection first adds this
	 * back to totalCost and then subtracts the new value.
	 */
	private double amount;
	@ViewInject(R.id.radioGroup1)
	private RadioGroup redPacketGroup;

	/**
	 * Red packets from getPack; the packet at index i owns the radio button whose id is the base
	 * constant plus i + 1, so the listener maps a checked id back to this index.
	 */
	private List<Map<String, String>> packList;
	/**
	 * Addresses from getAddres; entries are only appended, and each holds "isDefault" because
	 * getString throws before an entry without it is added.
	 */
	private List<Map<String, String>> addresList;
	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that creates the activity.
	 */
	private MyHandler myAllHand = new MyHandler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10) {
				int length = packList.size();
				pack.setText(length + "");
				// Only getPack sends what == 10, while getAddres sends what == 0 and goes straight
				// to the address step; with no packets this branch returns before that step and
				// before the "no packet" button is added.
				if (length == 0) {
					return;
				}
				// red packet buttons get ids following 2131361931
				for (int i = 0; i < length; i++) {
					RadioButton radioButton = new RadioButton(mContext);
					Map<String, String> map = packList.get(i);
					radioButton.setText("" + map.get("title") + " ￥" + map.get("amount"));
					radioButton.setId(2131361931 + i + 1);
					redPacketGroup.addView(radioButton);
					LogUtils.d("addview " + radioButton);
					
				}
				
				// Added last, with the fixed id radio0 that the listener tests separately from the
				// packet ids.
				RadioButton radioButton = new RadioButton(mContext);
				radioButton.setText("不使用红包");
				radioButton.setId(R.id.radio0);
				redPacketGroup.addView(radioButton);
				LogUtils.d("addview " + radioButton);

				
				redPacketGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// With only these buttons in the group, childCount is packList.size() + 1,
						// so the bound length - 1 below covers exactly the packet indices.
						int length = group.getChildCount();
						if(R.id.radio0 == checkedId) {
							try {
								// Undoes the current discount: with totalCost 90 after a 10
								// packet, adding 10 gives 100, amount becomes 0, and 100 is shown.
								redPacketId = "";
								totalCost += amount;
								amount = 0.0;
								totalCost -= amount;
								price.setText(totalCost + "");
								redPacketAmount.setText("- ￥" + amount);
							} catch (Exception e) {
							}
						}
						
						// Switching packets with totalCost 90 after a 10 packet: picking a 5
						// packet adds 10 back (100), parses 5, subtracts it, and shows 95.
						for (int i = 0; i < length - 1; i++) {
							if (2131361931 + i + 1 == checkedId) {
								String amountStr = packList.get(i).get("amount");
								try {
									totalCost += amount;
									// If the amount isn't numeric, this throws after the old
									// discount was added back, so totalCost goes undiscounted
									// while amount and redPacketId keep the previous packet.
									amount = Double.parseDouble(amountStr);
									totalCost -= amount;
									price.setText(totalCost + "");
									redPacketAmount.setText("- ￥"+amount);
									redPacketId = packList.get(i).get("id");
								} catch (Exception e) {

								}
							}
						}
					}
				});

			}
			// Reached by every message that doesn't return early, so it runs after both responses;
			// running it again re-applies the same choice.
			LogUtils.d("ffffffffff-->" + packList.size());
			int count = addresList.size();
			LogUtils.d("啊啊add-->" + count);
			// Each match overwrites the shown fields, so the last match wins: for [A with
			// isDefault "0", B with "1"] A is shown and then replaced by B, and with no default
			// only the first entry (or an entry equal to it) is shown.
			for (int i = 0; i < count; i++) {
				Map<String, String> map = addresList.get(i);
				if (map.get("isDefault").equals("1")) {// 默认
					username.setText(map.get("contacts"));
					phone.setText(map.get("contactsNumber"));
					addres.setText(map.get("address"));
					addressId = map.get("id");
				}else{
					if(addresList.get(i).equals(addresList.get(0))){//第一条自动当默认
						
						LogUtils.d("看是否获取到-->"+map.get("isDefault")+"\n"+map.get("contacts"));
						username.setText(map.get("contacts"));
						phone.setText(map.get("contactsNumber"));
						addres.setText(map.get("address"));
						addressId = map.get("id");
					}
				}
			}
		}
	};
	/**
	 * totalCost starts as the Intent's total and is then changed in place by packet selections.
	 */
	private int totalNumber;
	private double totalCost;
	private String prolist;
	/**
	 * The starting total as text, set once in onCreate and sent by getPack, so packets are
	 * requested against the undiscounted total.
	 */
	private String limit;
	private ArrayList<String> data;

	/**
	 * An empty string means no red packet is chosen.
	 */
	private String redPacketId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		preference = getSharedPreferences("IJian1gou", MODE_PRIVATE);
		userId = preference.getString("userId", "");
		phoneStr = preference.getString("phomeStr", "");
		Intent intent = getIntent();
		data = intent.getStringArrayListExtra("data");
		totalNumber = intent.getIntExtra("totalNumber", 0);
		totalCost = intent.getDoubleExtra("totalCost", 0);
		limit = totalCost + "";
		prodListString = intent.getStringExtra("prodListString");
		productAmount.setText("" + "￥" + totalCost);
		LogUtils.d("intentExtra == "+data+"\n"+totalNumber+"\n"+totalCost+"\n"+prodListString);
		num.setText("" + totalNumber);
		price.setText("" + totalCost);
		fanhui.setVisibility(View.VISIBLE);
		itName.setVisibility(View.VISIBLE);
		itName.setText("确认订单");
		packList = new ArrayList<Map<String, String>>();
		addresList = new ArrayList<Map<String, String>>();
		// The two responses can arrive in either order; each message re-runs the address step, so
		// the address shows whichever arrives last.
		getPack();
		getAddres();
		setData();
	}

	/**
	 * Shows at most three thumbnails from the "productUrl" of each JSON entry; entries 1 and 2
	 * also make img2 and img3 visible, and a malformed entry stops the loop there.
	 */
	private void setData() {
		try {
			if (data != null) {
				int size = data.size();
				if (size >= 3) {
					size = 3;
				}
				BitmapUtils bitmapUtils=new BitmapUtils(this);
				for (int i = 0; i < size; i++) {
					JSONObject jo = new JSONObject(data.get(i));
					if (i == 0) {
						bitmapUtils.display(img1, jo.optString("productUrl"));
					}
					if (i == 1) {
						bitmapUtils.display(img2, jo.optString("productUrl"));
						img2.setVisibility(View.VISIBLE);
					}
					if (i == 2) {
						bitmapUtils.display(img3, jo.optString("productUrl"));
						img3.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getIndent() {
		HttpUtils httpUtil = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phoneNumber", "");
		params.addBodyParameter("prolist", "");
		params.addBodyParameter("hasprice", "");
		params.addBodyParameter("addressid", "");
		params.addBodyParameter("paymentMethod", "");
		params.addBodyParameter("expressCompany", "");
		httpUtil.send(HttpRequest.HttpMethod.POST,
				Constant.HTTP_HOME + Constant.HTTP_MY_SHOP_INDENT, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject jo = new JSONObject(result);
							if (jo.getString("status").equals("0")) {
								JSONArray ja = jo.getJSONArray("data");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jo1 = ja.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("orderId", jo1.getString("orderId"));
									map.put("orderAmount", jo1.getString("orderAmount"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				} );
	}

	/**
	 * Posts the order with the chosen address, the red packet id and its amount as "cjamt", with
	 * hasprice fixed at "1". On status "0" it shows the success toast and opens MyIndent on the
	 * "待付款" tab; another status or a network failure shows the failure toast, and malformed JSON
	 * shows nothing.
	 */
	@OnClick(R.id.tv_affirm)
	public void commit(View view) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phoneNumber",phoneStr);
		params.addBodyParameter("prolist",prodListString);
		params.addBodyParameter("hasprice","1");
		params.addBodyParameter("addressid",addressId);
		params.addBodyParameter("paymentMethod",paymentMethod);
		params.addBodyParameter("expressCompany",expressCompany);
		params.addBodyParameter("redPacketId",redPacketId);
		params.addBodyParameter("cjamt",amount+"");
		httpUtils.send(HttpRequest.HttpMethod.POST,
				Constant.HTTP_HOME + Constant.HTTP_MY_SHOP_INDENT, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtils.d("order result, == "+result);
						try {
							JSONObject jo = new JSONObject(result);
							if(jo.getString("status").equals("0")){
								showToast("下单成功！");
								startActivity(new Intent(mContext, MyIndent.class)
								.putExtra("tag", "待付款"));
								JSONArray ja = jo.getJSONArray("data");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jo1 = ja.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("orderId", jo1.getString("orderId"));
									map.put("orderAmount", jo1.getString("orderAmount"));
								}
							}
							else {
								showToast("下单失败,网络不给力？");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showToast("下单失败,网络不给力？");
					}
				});
	}
	/**
	 * Requests red packets with status "1" for the undiscounted total, passing today's date in
	 * AbDateUtil's year-month-day format.
	 */
	private void getPack() {
		String date = AbDateUtil.getCurrentDate(AbDateUtil.dateFormatYMD);
		LogUtils.d("format, "+date);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phoneNumber", phoneStr);
		params.addBodyParameter("limit", limit);
		params.addBodyParameter("date", date);
		params.addBodyParameter("status", "1");
		httpUtils.send(HttpRequest.HttpMethod.POST,
				Constant.HTTP_HOME + Constant.HTTP_MY_PACKET, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject jo = new JSONObject(result);
							if (jo.getString("status").equals("0")) {
								JSONArray ja = jo.getJSONArray("data");
								packList.clear();
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jo1 = ja.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("date", jo1.getString("date"));
									map.put("description", jo1.getString("description"));
									// The packet amount comes from the JSON field "string" and is
									// stored under "amount", which the labels and the listener
									// parse.
									map.put("amount", jo1.getString("string"));
									map.put("title", jo1.getString("title"));
									map.put("limit", jo1.getString("limit"));
									map.put("status", jo1.getString("status"));
									map.put("id", jo1.getString("id"));
									packList.add(map);
								}
							}
							// Sent outside the status check, so a non-zero status still refreshes
							// the packet count text; a JSON error or onFailure sends nothing and
							// leaves the count as it was.
							Message msg = new Message();
							msg.what = 10;
							myAllHand.sendMessage(msg);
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
	 * Loads the user's addresses by phone number and appends every parsed entry before a plain
	 * message asks the handler to pick one.
	 */
	private void getAddres() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phoneNumber", phoneStr);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				Constant.HTTP_HOME + Constant.HTTP_MY_ADDRES, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject jo = new JSONObject(result);
							if(jo.getString("status").equals("0")){
								JSONArray ja = jo.getJSONArray("data");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jo1 = ja.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("address", jo1.getString("address"));
									map.put("contacts", jo1.getString("contacts"));
									map.put("contactsNumber", jo1.getString("contactsNumber"));
									map.put("id", jo1.getString("id"));
									map.put("isDefault", jo1.getString("isDefault"));
									addresList.add(map);
								}
							}
							myAllHand.sendMessage(new Message());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}
	private static class MyHandler extends Handler{

	}

}
