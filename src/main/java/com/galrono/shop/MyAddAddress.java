/*
 * Collects a contact name, phone number and address, checks them in order, and posts them to the
 * server as a new shipping address. The account phone comes from shared preferences in onCreate
 * and is sent with the form. A reply whose status is "0" shows the server's message and closes the
 * screen.
 */
package com.galrono.shop;

import com.Constant;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加收货地址
 */
@ContentView(R.layout.my_add_addres)
public class MyAddAddress extends MyBase {
	@ViewInject(R.id.it_name)
	private TextView itname;
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	@ViewInject(R.id.ed_linkman)
	EditText linkman;
	@ViewInject(R.id.ed_link_phone)
	EditText phone;
	@ViewInject(R.id.ed_addres)
	EditText addres;
	
	private String linkmanStr, phoneStr,addresStr;
	private String userId;
	private String mPhoneStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The phone key is read as "phomeStr"; it must match the key used when the value was
		// stored, or an empty string is sent.
		preference = getSharedPreferences("IJian1gou", MODE_PRIVATE);
		userId = preference.getString("userId", "");
		mPhoneStr = preference.getString("phomeStr", "");
		
		 ViewUtils.inject(this);
			
		itname.setVisibility(View.VISIBLE);
		itname.setText("添加收货地址");
		fanhui.setVisibility(View.VISIBLE);	
	}
	/**
	 * 添加地址提交
	 */
	@OnClick(R.id.commit)
	private void comitClick(View v){
		linkmanStr = linkman.getText().toString();
		phoneStr = phone.getText().toString();
		addresStr = addres.getText().toString();
		// matches() needs the whole string to fit, so exactly 11 digits: "13812345678" passes,
		// while "12812345678" fails on its second digit.
		String telRegex = "[1][34578]\\d{9}";// "[1]"代表第1位为数字1，"[34578]"代表第二位可以为3、4、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		if (StringUtils.isBlank(linkmanStr)) {
			showToast("请输入联系人名字");
		} else if (StringUtils.isBlank(phoneStr)) {
			showToast("请输入手机号码");
		} else if (!phoneStr.matches(telRegex)) {
			showToast("请输入正确的手机号码");
		} else if (StringUtils.isBlank(addresStr)) {
			showToast("请输入地址");
		} else {
			add_in();
		}
		
	}

	/**
	 * 添加地址 服务器
	 */
	private void add_in() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phoneNumber", mPhoneStr);// 手机号码
		params.addBodyParameter("contacts",linkmanStr);// 联系人
		params.addBodyParameter("contactNumber",phoneStr);// 联系人电话
		params.addBodyParameter("address", addresStr);// 联系人地址
		// Every new address is posted with isDefault "0".
		params.addBodyParameter("isDefault", "0");// 默认
		/** 请求参数的名字要跟服务器一致 */
		httpUtils.send(HttpRequest.HttpMethod.POST,
				Constant.HTTP_HOME + Constant.HTTP_MY_ADDRES_ADD, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							LogUtils.d("result--->" + result);
							JSONObject jo = new JSONObject(result);
							// The screen closes only when status is "0"; any other status leaves
							// the form open with no message, and bad JSON is only printed.
							if (jo.getString("status").equals("0")) {
								showToast(jo.getString("statusMsg"));
								finish();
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
