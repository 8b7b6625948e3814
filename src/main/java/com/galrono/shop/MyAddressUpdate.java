/*
 * Edits one shipping address. onCreate fills the three fields from the Intent extras MyAddres
 * sends, the submit button checks the input, and updateData posts the changes. On a reply with
 * status "0" the screen closes, and MyAddres reloads its list in onResume.
 */
package com.galrono.shop;

import com.Constant;

import android.content.Intent;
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
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.my_addres_update)
public class MyAddressUpdate extends MyBase {
	private String userId;
	/**
	 * Holds the account phone number from preferences, sent as phoneNumber; phoneStr instead holds
	 * the contact number typed into the form.
	 */
	private String mPhoneStr;
	private String id;
	private String mContacts;
	private String mAddres;
	private String mContactsNumber;
	@ViewInject(R.id.ed_xiugai_addres)
	EditText addres;
	@ViewInject(R.id.ed_phone)
	EditText phone;
	@ViewInject(R.id.ed_username)
	EditText username;
	@ViewInject(R.id.it_name)
	private TextView itName;
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	private String usernameStr;
	private String phoneStr;
	private String addresStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		preference = getSharedPreferences("IJian1gou", MODE_PRIVATE);
		userId = preference.getString("userId", "");
		mPhoneStr = preference.getString("phomeStr", "");
		fanhui.setVisibility(View.VISIBLE);
		itName.setVisibility(View.VISIBLE);
		itName.setText("修改地址");
		Intent it = getIntent();
		id = it.getStringExtra("id");
		mContacts = it.getStringExtra("contacts");
		mAddres = it.getStringExtra("addres");
		mContactsNumber = it.getStringExtra("contactsNumber");
		username.setText(mContacts);
		phone.setText(mContactsNumber);
		addres.setText(mAddres);

	}

	// 發送修改地址

	@OnClick(R.id.tj_xiugai_addres)
	private void subOclick(View v) {
		// The three *Str fields are filled here and read by updateData, so they must be set before
		// it runs.
		usernameStr = username.getText().toString();
		phoneStr = phone.getText().toString();
		addresStr = addres.getText().toString();
		// The whole string must match: 11 digits, starting with 1 followed by one of 3, 4, 5, 7 or
		// 8. For example, 13812345678 passes, 12812345678 fails on its second digit, and
		// 1381234567 fails because it has only ten digits.
		String telRegex = "[1][34578]\\d{9}";
		// The blank checks run first, so an empty phone field shows the empty-input message rather
		// than the format message.
		if (StringUtils.isBlank(usernameStr) || StringUtils.isBlank(phoneStr) || StringUtils.isBlank(addresStr)) {
			showToast("信息不能为空");

		} else {
			if (!phoneStr.matches(telRegex)) {
				showToast("请输入正确的手机号码");
			} else {
				updateData();
			}
		}
	}

	/**
	 * Posts the edited values with the address id; the typed phone goes out under the key
	 * contactNumber. Only a status "0" reply shows statusMsg and closes the screen; any other
	 * reply or a failure leaves the form open with no message.
	 */
	private void updateData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phoneNumber", mPhoneStr);
		params.addBodyParameter("id", id);
		params.addBodyParameter("contacts", usernameStr);
		params.addBodyParameter("contactNumber", phoneStr);
		params.addBodyParameter("address", addresStr);
		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_MY_ADDRES_UPDATE, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject jo = new JSONObject(result);
							if (jo.getString("status").equals("0")) {
								showToast(jo.getString("statusMsg"));
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

}
