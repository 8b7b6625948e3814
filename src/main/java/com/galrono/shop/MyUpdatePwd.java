/*
 * Changes the account password. upClick checks the three fields locally and compares the digest of
 * phone number and old password with the digest stored in preferences; only then does chPwd_in
 * post the change. On status "0" the server's message is shown, the stored digest is replaced with
 * the one for the new password, and the screen closes.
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
import org.json.JSONObject;

@ContentView(R.layout.my_update_pwd)
public class MyUpdatePwd extends MyBase {
	@ViewInject(R.id.fanhui)
	ImageView fanhui;
	@ViewInject(R.id.it_name)
	TextView tname;
	@ViewInject(R.id.my_up_new)
	EditText mNew;
	@ViewInject(R.id.my_up_nextNew)
	EditText nextNew;
	@ViewInject(R.id.my_up_old)
	EditText old;

	private String oldStr,newStr,nextNewStr,phoneStr,userId,passwordStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// The stored "password" is compared with LoginActivity.digest(phone, password), so it
		// matches only if it was written with the same phone number held under "phomeStr".
		preference = getSharedPreferences("IJian1gou", MODE_PRIVATE);
		userId = preference.getString("userId", "");
		phoneStr = preference.getString("phomeStr", "");
		passwordStr = preference.getString("password", "");
		LogUtils.d("test--------》" + userId + " " + phoneStr);
		fanhui.setVisibility(View.VISIBLE);
		tname.setVisibility(View.VISIBLE);
		tname.setText("修改密码");
	}

	@OnClick(R.id.up_save)
	private void upClick(View v) {
		oldStr = old.getText().toString().trim();
		newStr = mNew.getText().toString().trim();
		nextNewStr = nextNew.getText().toString().trim();
		// Values are trimmed first, so fields holding only spaces count as empty and outer spaces
		// reach neither the check nor the request.
		if (!StringUtils.isBlank(oldStr) && !StringUtils.isBlank(newStr)
				&& !StringUtils.isBlank(nextNewStr)) {
			if (!newStr.equals(nextNewStr)) {
				showToast("输入密码不相同，重新输入");
			} else if (!LoginActivity.digest(phoneStr, oldStr).equals(passwordStr)) {
				showToast("输入密码不正确");
			} else {
				chPwd_in();
			}
		} else {
			showToast("请输入密码");
		}

	}

	private void chPwd_in() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phoneNumber", phoneStr);
		// The old and new passwords are sent as typed; only the local copy is kept as a digest.
		params.addBodyParameter("password", oldStr);
		params.addBodyParameter("passwordNew", newStr);

		httpUtils.send(HttpRequest.HttpMethod.POST,
				Constant.HTTP_HOME + Constant.HTTP_MY_UPDAT_PWD, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject jo = new JSONObject(result);
							if (jo.getString("status").equals("0")) {
								showToast(jo.getString("statusMsg"));
								// Keeps the local digest in step with the server so the next
								// change's old-password check passes; a non-zero status or a
								// network failure leaves it unchanged and shows nothing.
								preference.edit().putString("password", LoginActivity.digest(phoneStr, newStr)).commit();
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

}
