/*
 * Registers a new account from a phone number, verification code, user name, password and account
 * type. onCreate fills the type spinner, whose listener keeps type set to the code for the chosen
 * position. codeClick validates the phone, requests a code and passes the reply through codeHand
 * to show its message. regist runs the same phone check plus non-blank checks, then calls
 * regist_in to post the form. A status of "0" from the register call opens LoginActivity with a
 * regist extra of 1; any other status only shows the server's message.
 */
package com.galrono.shop;

import com.Constant;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.register)
public class RegisterActivity extends MyBase {

	@ViewInject(R.id.sp_select)
	private Spinner mySpinner;
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	@ViewInject(R.id.tv_type)
	private TextView myTextView;
	@ViewInject(R.id.tname)
	private TextView tname;
	@ViewInject(R.id.phone)
	private EditText phoneET;
	@ViewInject(R.id.tv_code)
	private EditText codeET;
	@ViewInject(R.id.username)
	private EditText usernameET;
	@ViewInject(R.id.password)
	private EditText passwrodET;

	private ArrayAdapter<String> adapter;
	private List<String> list = new ArrayList<String>();
	/**
	 * Filled from the inputs when a button is pressed, except type, which only the spinner
	 * listener sets.
	 */
	private String type, phone, code, username, password,Captcha;
	/**
	 * One client shared by the code request and the register request.
	 */
	HttpUtils httpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		fanhui.setVisibility(View.VISIBLE);
		tname.setVisibility(View.VISIBLE);
		tname.setText(R.string.register_name);
		httpUtils = new HttpUtils();
		// Codes sent as type, matched by position to the labels added to list below, so both must
		// keep the same order and length. For example, position 2 sends "3".
		final String[] typeCodes = { "1", "2", "3", "4" };

		list.add("大众用户");
		list.add("工长");
		list.add("设计师");
		list.add("厂商");

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mySpinner.setAdapter(adapter);

		mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the selected position and is used directly as an index into typeCodes.
				type = typeCodes[arg2];
			}

			// Shows NONE in the type label when the spinner loses its selection.
			public void onNothingSelected(AdapterView<?> arg0) {
				myTextView.setText("NONE");
				arg0.setVisibility(View.VISIBLE);
			}
		});
		mySpinner.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so the spinner still handles it and
				// opens.
				return false;
			}
		});
		mySpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
	}

	@OnClick(R.id.btn_regist)
	public void regist(View v) {
		phone = phoneET.getText().toString().trim();
		username = usernameET.getText().toString().trim();
		password = passwrodET.getText().toString().trim();
		code = codeET.getText().toString().trim();
		LogUtils.d("code" + code);
		// Eleven digits: a 1, then 3, 5 or 8, then nine more. matches needs the whole string to
		// fit, so 13800000000 passes while 12800000000 or any 10-digit number fails.
		String telRegex = "[1][358]\\d{9}";
		if (StringUtils.isBlank(phone)) {
			showToast("手机号码不能为空");
		} else if (!phone.matches(telRegex)) {
			showToast("请输入正确的手机号码");
		} else if (StringUtils.isBlank(username)) {
			showToast("用户名不能为空");
		} else if (StringUtils.isBlank(password)) {
			showToast("密码不能为空");
		} else if (StringUtils.isBlank(code)) {
			showToast("请输入验证码");
		} else {
			regist_in();
		}
	}

	/**
	 * Posts the values that regist read from the inputs, together with type from the spinner.
	 */
	private void regist_in() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", type);
		params.addBodyParameter("phoneNumber", phone);
		params.addBodyParameter("userName", username);
		params.addBodyParameter("password", password);
		params.addBodyParameter("realName", code);
		params.addBodyParameter("Captcha", code);

		LogUtils.d("codedddddddddddd--->" + code + " " + type + " " + phone
				+ " " + username + " " + code + " ");
		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_REGIST, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						JSONObject jo;
						try {
							LogUtils.d("result------>" + result);
							jo = new JSONObject(result);
							// Status "0" means success: the message is shown and LoginActivity
							// starts with regist set to 1. The catch takes any exception, so a
							// malformed reply only prints a trace.
							if (jo.getString("status").equals("0")) {
								showToast(jo.getString("statusMsg"));
								Intent intent = new Intent(mContext,
										LoginActivity.class);
								intent.putExtra("regist", 1);
								startActivity(intent);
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
	 * Needs only a valid phone number, checked with the same pattern as regist before the code is
	 * requested.
	 */
	@OnClick(R.id.tv_getcode)
	public void codeClick(View v) {
		phone = phoneET.getText().toString().trim();
		String telRegex = "[1][358]\\d{9}";

		if (StringUtils.isBlank(phone)) {
			showToast("请输入手机号码");
		} else if (!phone.matches(telRegex)) {
			showToast("请输入正确的手机号码");
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("phoneNumber", phone);
			httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_CODE, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							// The reply string is forwarded as the message object, and codeHand
							// parses it.
							Message msg = new Message();
							msg.obj = arg0.result;
							codeHand.sendMessage(msg);

						}
					});
		}
	}

	/**
	 * Built with the no-argument Handler constructor while the activity is created, so it binds to
	 * that thread's looper and handleMessage runs there. Both status branches show statusMsg.
	 */
	Handler codeHand = new MyHandler() {
		public void handleMessage(android.os.Message msg) {
			String result = (String) msg.obj;
			LogUtils.d("result------>" + result);
			try {
				JSONObject jo = new JSONObject(result);
				LogUtils.d("" + jo);
				if (jo.getString("status").equals("0")) {
					showToast(jo.getString("statusMsg"));
				} else {
					showToast(jo.getString("statusMsg"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Adds nothing to Handler; codeHand overrides handleMessage in an anonymous subclass of it.
	 */
	private static class MyHandler extends Handler {
	}

}
