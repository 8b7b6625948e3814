/*
 * Shows the "me" screen: the account summary, login and register links, and entries into the
 * user's other screens. onCreateView reads stored login values, wires the login and register
 * links, and starts getData. getData posts the phone number with type "query", and myHandler
 * stores the returned profile in shared preferences and loads the avatar. onResume rereads the
 * preferences and, when a userId exists, swaps the links for the account views. exitClick blanks
 * the stored login values and restores the links.
 */
package com.galrono.shop;

import com.Constant;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbImageUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Main4 extends Fragment {

	/**
	 * Copies of preference values; onResume and exitClick keep them in step with the stored ones.
	 */
	private String userId, phoneStr, passwordStr;
	@ViewInject(R.id.textView10)
	private TextView edit;
	@ViewInject(R.id.it_name)
	TextView tname;
	@ViewInject(R.id.tv_my_login)
	TextView my_login;
	@ViewInject(R.id.tv_my_reg)
	TextView my_reg;
	@ViewInject(R.id.tv_lastNum)
	TextView lastNum;
	@ViewInject(R.id.end)
	TextView end;
	@ViewInject(R.id.account)
	TextView account;
	@ViewInject(R.id.phone)
	TextView phome;
	@ViewInject(R.id.tv_exit)
	TextView exit;
	private Context mContext;
	private SharedPreferences preferences;
	private boolean isToLogin = true;
	@ViewInject(R.id.head)
	ImageView head;
	private String mrealName;
	private String type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		preferences = getActivity().getSharedPreferences("IJian1gou",
				Context.MODE_PRIVATE);
		userId = preferences.getString("userId", "");
		// Reads key "phomeStr", the same key Main3 reads and handleMessage overwrites with the
		// server's phoneNumber.
		phoneStr = preferences.getString("phomeStr", "");
		passwordStr = preferences.getString("password", "");
		mrealName = preferences.getString("mrealName", "");
		LogUtils.d("test--------->" + userId + "\n" + phoneStr + "\n"
				+ mrealName);
		mContext = getActivity();
		View view = inflater.inflate(R.layout.me, null);
		ViewUtils.inject(this, view);

		// The login and register links start visible; onResume hides them once a userId is stored.
		tname.setVisibility(View.VISIBLE);
		tname.setText("我");
		my_login.setVisibility(View.VISIBLE);
		my_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, LoginActivity.class));
			}
		});

		my_reg.setVisibility(View.VISIBLE);
		my_reg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, RegisterActivity.class));

			}
		});

		// A blank userId opens the login screen, but getData below still runs, posting whatever
		// phone number is stored, possibly empty.
		if (StringUtils.isBlank(userId)) {
			loginMode();
		}
		getData();
		return view;
	}

	/*
	 * 获取详细信息
	 */
	private void getData() {
		// Sends the phone number and type "query" by POST; on success the body is passed to
		// myHandler as msg.obj. onFailure does nothing, so the stored profile and avatar stay as
		// they were.
		HttpUtils httpUtils = new HttpUtils();
		// params添加传送的数据
		RequestParams params = new RequestParams();
		params.addBodyParameter("phoneNumber", phoneStr);
		params.addBodyParameter(
				"type",
				"query");
		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_MYINFO,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String result = responseInfo.result;
						Message msg = new Message();
						msg.obj = result;
						myHandler.sendMessage(msg);

					}

					// 请求失败时的回调
					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});

	}

	class MyHandler extends Handler {

	}

	/**
	 * Anonymous subclass that overrides handleMessage; MyHandler itself adds nothing to Handler.
	 */
	private MyHandler myHandler = new MyHandler() {

		// Takes the first element of the "o" array; optString gives "" for a missing field. Bad
		// JSON or an empty array throws before commit, so nothing is saved and the exception is
		// only printed.
		public void handleMessage(Message msg) {
			try {
				String result = (String) msg.obj;
				JSONObject jo = new JSONObject(result);
				JSONArray ja = jo.getJSONArray("o");
				JSONObject jo1 = ja.getJSONObject(0);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("birthday", jo1.optString("birthday"));
				editor.putString("nickname", jo1.optString("nickname"));
				editor.putString("phomeStr", jo1.optString("phoneNumber"));
				editor.putString("sex", jo1.optString("sex"));
				editor.putString("face", jo1.optString("face"));
				editor.putString("userName", jo1.optString("userName"));
				editor.commit();

					// Shows the face URL in head, rounded by AbImageUtil.toRoundBitmap on success,
					// and the default hytouxiang drawable on failure.
					BitmapUtils bitmapUtils = new BitmapUtils(mContext);
					bitmapUtils.display(head, jo1.optString("face"),
							new BitmapLoadCallBack<ImageView>() {

								@Override
								public void onLoadCompleted(
										ImageView container,
										String uri,
										Bitmap bitmap,
										BitmapDisplayConfig config,
										BitmapLoadFrom from) {
									Bitmap bmp = AbImageUtil.toRoundBitmap(bitmap);
									container.setImageBitmap(bmp);
								}

								@Override
								public void onLoadFailed(ImageView container,
										String uri, Drawable drawable) {

									// 加载错误的回调

									container.setImageResource(R.drawable.hytouxiang);

								}
							});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Re-read here so a login finished in LoginActivity updates this screen on return.
		userId = preferences.getString("userId", "");
		phoneStr = preferences.getString("phomeStr", "");
		mrealName = preferences.getString("mrealName", "");
		LogUtils.d("aaaaaaaa--------->" + userId + "\n" + phoneStr);
		LogUtils.d("onResume , " + StringUtils.isNotBlank(userId));
		if (StringUtils.isNotBlank(userId)) {
			my_login.setVisibility(View.GONE);
			my_reg.setVisibility(View.GONE);
			// Shows phoneStr from index 7 on; for an 11-character number that is the last four
			// characters. A number shorter than 7 characters throws.
			String last = phoneStr.substring(7);
			lastNum.setText(last);
			phome.setText(phoneStr);
			end.setVisibility(View.VISIBLE);
			lastNum.setVisibility(View.VISIBLE);
			account.setVisibility(View.VISIBLE);
			phome.setVisibility(View.VISIBLE);
			exit.setVisibility(View.VISIBLE);
			edit.setVisibility(View.VISIBLE);
			// The click rechecks userId because exitClick may blank it while this listener stays
			// attached.
			edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (StringUtils.isNotBlank(userId)) {
						Intent intent = new Intent(mContext, MyInfor.class);
						LogUtils.d("aaaa--------->" + mrealName + "\n"
								+ phoneStr);
						intent.putExtra("mrealName", mrealName);
						intent.putExtra("phoneStr", phoneStr);
						 startActivity(intent);
					}
				}
			});
			head.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (StringUtils.isNotBlank(userId)) {
						Intent intent = new Intent(mContext, MyInfor.class);
						LogUtils.d("aaaa--------->" + mrealName + "\n"
								+ phoneStr);
						intent.putExtra("mrealName", mrealName);
						intent.putExtra("phoneStr", phoneStr);
						startActivity(intent);
					}
				}
			});
		} 
	}

	private void loginMode() {
		startActivity(new Intent(mContext, LoginActivity.class));
	}

	/**
	 * 我的消息
	 */
	@OnClick(R.id.ln_my_news)
	public void newClick(View v) {
		// Each ln_my_* handler in this class uses the same gate: a blank userId opens the login
		// screen, otherwise its own screen opens.
		if (StringUtils.isBlank(userId)) {
			loginMode();
		} else {
			startActivity(new Intent(mContext, MyNews.class));
		}
	}

	/**
	 * 我的订单
	 */
	@OnClick(R.id.ln_my_order)
	public void orderClick(View v) {
		if (StringUtils.isBlank(userId)) {
			loginMode();
		} else {
			startActivity(new Intent(mContext, MyOrder.class));
		}
	}

	/**
	 * 我的积分
	 */
	@OnClick(R.id.ln_my_test)
	public void packetClick(View v) {
		if (StringUtils.isBlank(userId)) {
			loginMode();
		} else {
			startActivity(new Intent(mContext, MyPacket.class));
		}
	}

	/**
	 * 我的店铺
	 */
	@OnClick(R.id.ln_my_shop)
	public void shopClick(View v) {
		if (StringUtils.isBlank(userId)) {
			loginMode();
		} else {
			startActivity(new Intent(mContext, MyShop.class));
		}
	}

	/**
	 * 我的地址
	 */
	@OnClick(R.id.ln_my_addres)
	public void addrClick(View v) {
		if (StringUtils.isBlank(userId)) {
			loginMode();
		} else {
			startActivity(new Intent(mContext, MyAddres.class));
		}
	}

	/**
	 * 我的收藏
	 */
	@OnClick(R.id.ln_my_favo)
	public void mealClick(View v) {
		if (StringUtils.isBlank(userId)) {
			loginMode();
		} else {
			startActivity(new Intent(mContext, MyMeal.class));
		}
	}

	/**
	 * 增值服务
	 */
	@OnClick(R.id.ln_my_service)
	public void serverClick(View v) {
		if (StringUtils.isBlank(userId)) {
			loginMode();
		} else {
			startActivity(new Intent(mContext, MyService.class));
		}
	}

	/**
	 * 在线支付
	 */
	@OnClick(R.id.ln_my_main)
	public void systemClick(View v) {
		if (StringUtils.isBlank(userId)) {
			loginMode();
		} else {
			startActivity(new Intent(mContext, MyIndent.class));
		}
	}

	/**
	 * 推出登录
	 */
	@OnClick(R.id.img_me_exit)
	private void exitClick(View v) {
		// Writes "" to the userId, password, phone, name and type keys and commits synchronously,
		// then swaps back to the login and register links. The edit and head listeners stay
		// attached, but their userId check now makes them do nothing.
		SharedPreferences.Editor editor = preferences.edit();
		userId = "";
		passwordStr = "";
		phoneStr = "";
		mrealName = "";
		type = "";
		editor.putString("userId", userId);
		editor.putString("password", passwordStr);
		editor.putString("phomeStr", phoneStr);
		editor.putString("mrealName", mrealName);
		editor.putString("type", type);
		editor.commit();
		my_login.setVisibility(View.VISIBLE);
		my_reg.setVisibility(View.VISIBLE);
		end.setVisibility(View.GONE);
		lastNum.setVisibility(View.GONE);
		account.setVisibility(View.GONE);
		phome.setVisibility(View.GONE);
		exit.setVisibility(View.GONE);
		edit.setVisibility(View.GONE);
	}

	@OnClick(R.id.tv_online)
	private void OnLineClick(View v) {
		// ACTION_DIAL only fills in the number in the dialer, so no call permission is needed;
		// NEW_TASK starts the dialer in its own task.
		Intent intent = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + "4000000000"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
