/*
 * Shows one product's details, taking the product id and name from the launching Intent, and lets
 * a signed-in user add the product to the cart, open the cart, or rate it. onCreate reads the
 * stored user data first, then starts two independent POST requests: getData for the product
 * record and evalMethod for the reviews. Each callback hands its result to the shared handler.
 * Message 10 is routed to setData10, and any other value draws the review block, so the two parts
 * fill in whatever order the responses arrive. A blank userId from SharedPreferences counts as
 * signed out and sends the cart and rating buttons to LoginActivity.
 */
package com.galrono.shop;

import com.Constant;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.home_build_details)
public class HomeBuildDetails extends MyBase {

	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	@ViewInject(R.id.bu_de_img)
	private ImageView bu_de_img;
	@ViewInject(R.id.bu_de_title)
	TextView title;
	@ViewInject(R.id.bu_de_intro)
	TextView intro;
	@ViewInject(R.id.bu_de_price)
	TextView price;
	@ViewInject(R.id.bu_de_num)
	TextView num;
	@ViewInject(R.id.bu_de_cost)
	TextView cost;
	@ViewInject(R.id.bu_de_name)
	TextView name;
	@ViewInject(R.id.bu_de_person)
	TextView person;

	@ViewInject(R.id.bu_de_user)
	TextView phone;
	@ViewInject(R.id.bu_de_atten)
	TextView myAtten;
	@ViewInject(R.id.bu_de_date)
	TextView date;
	@ViewInject(R.id.bu_de_leave)
	TextView content;
	@ViewInject(R.id.bu_de_per)
	TextView per;

	@ViewInject(R.id.bu_ratbar)
	RatingBar ratBar;

	@ViewInject(R.id.TextView02)
	private TextView offPriceTv;
	@ViewInject(R.id.TextView03)
	private TextView guJiaJiaTv;
	@ViewInject(R.id.textView3)
	private TextView jieSuanTv; // 结算价

	@ViewInject(R.id.relativeLayout1)
	private RelativeLayout rela1;
	@ViewInject(R.id.relativeLayout2)
	private RelativeLayout rela2;
	@ViewInject(R.id.scrollView1)
	private ScrollView scrollView1;
	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar1;
	@ViewInject(R.id.it_name)
	private TextView tname;

	@ViewInject(R.id.editText1)
	private EditText anHaoEt;
	@ViewInject(R.id.anHao)
	private LinearLayout anHao;

	@ViewInject(R.id.vipLin)
	private LinearLayout vipLin;

	private String productId;
	private String productName;
	private SharedPreferences preferences;
	private String userId;
	/**
	 * Holds only the reviews whose score is "5", filled by evalMethod; the handler shows just the
	 * first entry.
	 */
	private List<Map<String, String>> evalList;
	/**
	 * Text taken from the review response and shown as-is in per, or "100%" when empty; it is set
	 * before message 11 is posted, so the handler reads it only afterwards.
	 */
	private String highScorePercent;
	/**
	 * Product image URL set by setData10 and passed on to Evaluate; it stays null if the detail
	 * response has not arrived or failed to parse.
	 */
	private String img;
	private String passwordStr;
	private String phoneStr;
	private String phoneNumber;
	private String mrealName;

	@OnClick(R.id.bto_addcar)
	private void add2cart(View v) {
		// A blank userId, including the empty default from getUserInfo, means not signed in, so
		// the user goes to login instead of sending the request.
		if (StringUtils.isBlank(userId)) {
			startActivity(new Intent(mContext, LoginActivity.class));
		} else {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			LogUtils.d("productId === " + productId);
			params.addBodyParameter("product", productId);
			params.addBodyParameter("phoneNumber", phoneStr);
			// Each tap adds exactly one unit, and phoneStr identifies the user to the server.
			params.addBodyParameter("shopping_num", "1");
			httpUtils
					.send(HttpRequest.HttpMethod.POST,
							Constant.HTTP_HOME + Constant.HTTP_PRODUCT_ADD2CART,
							params, new RequestCallBack<String>() {

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									String result = responseInfo.result;
									try {
										JSONObject jo = new JSONObject(result);
										// The server reports success with status "0", and any
										// other status gives the retry toast; a parse error or a
										// transport failure shows nothing at all.
										if (jo.optString("status").equals("0")) {
											showToast("恭喜,商品加入购物车成功！");
										} else {
											showToast("网络不给力，请稍后再试...");
										}
									} catch (Exception e) {
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {

								}
							});
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Must run before getData, which sends phoneStr; it also sets preferences, which onResume
		// reads later.
		getUserInfo();

		Intent intent = getIntent();
		productId = intent.getStringExtra("productId");
		productName = intent.getStringExtra("productName");
		fanhui.setVisibility(View.VISIBLE);
		tname.setText(productName);
		tname.setVisibility(View.VISIBLE);
		evalList = new ArrayList<Map<String, String>>();
		// Both requests start at once and neither waits for the other, since each posts its own
		// message to the handler.
		getData();
		evalMethod();

	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// Reads everything from the private "IJian1gou" file, where missing keys come back as
		// empty strings. phoneStr is read from the key "phomeStr", which whatever stores it must
		// match.
		preferences = getSharedPreferences("IJian1gou", Activity.MODE_PRIVATE);
		userId = preferences.getString("userId", "");
		phoneStr = preferences.getString("phomeStr", "");
		passwordStr = preferences.getString("password", "");
		mrealName = preferences.getString("mrealName", "");
		LogUtils.d("用户----》" + phoneStr);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the login state on return, for example after LoginActivity, so the buttons
		// stop redirecting once a userId has been saved.
		userId = preferences.getString("userId", "");
		phoneStr = preferences.getString("phomeStr", "");
	}

	private void setData10(Message msg) {
		try {
			// msg.obj is the "data" field as a string holding a JSON array; only its first element
			// is used, and an empty array leaves the spinner showing.
			JSONArray js = new JSONArray((String) msg.obj);
			if (js.length() > 0) {
				JSONObject jo = js.getJSONObject(0);
				title.setText(jo.optString("productName"));
				intro.setText(jo.optString("productDescription"));
				price.setText("￥" + jo.optString("productPrice"));
				// An empty salesVolume displays the fallback "100"; scoreCount below follows the
				// same rule.
				num.setText(jo.optString("salesVolume").equals("") ? "100"
						: jo.optString("salesVolume"));
				cost.setText(jo.optString("offPrice"));
				name.setText(jo.optString("specification"));
				person.setText(jo.optString("scoreCount").equals("") ? "100"
						: jo.optString("scoreCount"));
				// Three further prices come from productPrice1 to productPrice3, each prefixed
				// with the yuan sign.
				guJiaJiaTv.setText("￥" + jo.optString("productPrice1"));
				offPriceTv.setText("￥" + jo.optString("productPrice2"));
				jieSuanTv.setText("￥" + jo.optString("productPrice3"));

				// Re-reads stored user data so that a phone saved after onCreate still reveals
				// vipLin.
				getUserInfo();
				
				
				if (!StringUtils.isBlank(phoneStr)) {
					vipLin.setVisibility(View.VISIBLE);
				}
				
				
				anHaoEt.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						LogUtils.d(count + ", " + s);

						// Fires only when the field holds exactly the four characters "ajyg"; the
						// anHao layout then replaces the input field. A new watcher is added on
						// every call to setData10.
						if (s.length() == 4
								&& "ajyg".equals(anHaoEt.getText().toString())) {
							
							anHao.setVisibility(View.VISIBLE);
							anHaoEt.setVisibility(View.GONE);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});

				BitmapUtils bitmapUtils = new BitmapUtils(this);
				// BitmapUtils loads the image into bu_de_img, and the URL is also kept in img for
				// the rating screen.
				bitmapUtils.display(bu_de_img, jo.optString("url"));
				img = jo.optString("url");

				// The content appears and the spinner hides only after a successful parse; any
				// exception above is swallowed and leaves the spinner in place.
				scrollView1.setVisibility(View.VISIBLE);
				rela1.setVisibility(View.VISIBLE);
				progressBar1.setVisibility(View.GONE);
			}
		} catch (Exception e) {

		}
	}

	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		params.addBodyParameter("product", productId);
		params.addBodyParameter("phoneNumber", phoneStr);

		httpUtils.send(HttpRequest.HttpMethod.POST,
				Constant.HTTP_HOME + Constant.HTTP_PRODUCT_DETAIL,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtils.d("商品详情result === /n" + result);
						try {
							JSONObject jo = new JSONObject(result);
							// Forwards the raw data string without parsing it here, so all view
							// updates happen in setData10 through the handler.
							if ("0".equals(jo.optString("status"))) {
								Message msg = new Message();
								msg.obj = jo.optString("data");
								msg.what = 10;
								handler.sendMessage(msg);
							} else {
								showToast("网络不给力，请检查网络设置...");
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	@OnClick(R.id.bto_turn2cart)
	private void carClick(View v) {
		if (StringUtils.isBlank(userId)) {
			startActivity(new Intent(mContext, LoginActivity.class));
		} else {
			startActivity(new Intent(mContext, MyShop.class));
		}
	}

	@OnClick(R.id.bu_de_comment)
	private void attenClick(View v) {
		if (StringUtils.isBlank(userId)) {
			startActivity(new Intent(mContext, LoginActivity.class));
		} else {
			// Passes the image URL, the current title text and productId; both title and img are
			// empty if the details have not loaded yet.
			Intent intent = new Intent(mContext, Evaluate.class);
			intent.putExtra("img", img);
			LogUtils.d("图片----》" + img);
			intent.putExtra("title", title.getText().toString());
			intent.putExtra("productId", productId);
			startActivity(intent);
		}
	}

	@OnClick(R.id.textView1)
	private void realtClick(View v) {
		// Unlike the other buttons, this needs no sign-in; it opens the review list for this
		// product.
		startActivity(new Intent(mContext, ProductEval.class).putExtra(
				"productId", productId));
	}

	protected MyHandler handler = new MyHandler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Message 10 carries the product JSON from getData; message 11 from evalMethod carries
			// nothing and reads the shared fields instead.
			if (msg.what == 10) {
				setData10(msg);
			} else {
				per.setText(highScorePercent.equals("") ? "100%"
						: highScorePercent);
				int length = evalList.size();
				LogUtils.d("ddd是是是-->" + evalList.size());
				if (length > 0) {

					Map<String, String> map = evalList.get(0);

					phone.setText(map.get("phoneNumber"));
					// Keeps the first 16 characters of scoreDate, so the value must be at least
					// that long or substring throws.
					String mTime = map.get("scoreDate").substring(0, 16);
					date.setText(mTime);
					content.setText(map.get("content"));
					// score is "5" here, because evalList holds only five-star entries, so the bar
					// shows five.
					ratBar.setRating(Integer.parseInt(map.get("score")));

					// If there is no five-star review, rela2 is not made visible here.
					rela2.setVisibility(View.VISIBLE);
				}
			}
		};
	};

	private void evalMethod() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("productId", productId);

		httpUtils.send(HttpRequest.HttpMethod.POST,
				Constant.HTTP_HOME + Constant.HTTP_BUILD_SHOP_EVAL,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;

						try {
							LogUtils.d("评价---》" + result);
							JSONObject jo = new JSONObject(result);
							// On status "0" the percentage is stored and the five-star reviews are
							// collected before message 11 is posted; other statuses post nothing.
							if (jo.optString("status").equals("0")) {

								highScorePercent = jo
										.optString("highScorePercent");
								// getJSONArray throws JSONException if "data" is missing; the
								// catch below prints it and no message is sent.
								JSONArray ja = jo.getJSONArray("data");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jo1 = ja.getJSONObject(i);
									if (jo1.optString("score").equals("5")) {
										Map<String, String> map = new HashMap<String, String>();
										map.put("content",
												jo1.optString("content"));
										map.put("face", jo1.optString("face"));
										map.put("id", jo1.optString("id"));
										map.put("phoneNumber",
												jo1.optString("phoneNumber"));
										map.put("score",
												jo1.optString("score"));
										map.put("scoreDate",
												jo1.optString("scoreDate"));
										evalList.add(map);
										LogUtils.d("gggggggggggggggg-->"
												+ evalList);
									}

								}

								Message msg = new Message();
								msg.what = 11;
								handler.sendMessage(msg);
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


}
