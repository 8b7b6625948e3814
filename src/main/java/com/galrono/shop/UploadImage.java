/*
 * Collects a supervisor phone, a client phone, a community and a house type, and refuses to send
 * unless all four are non-blank. It then posts them as form fields and toasts the server's
 * statusMsg. The click handler validates the fields and then calls upload_in, which sends the
 * request.
 */
package com.galrono.shop;

import com.Constant;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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

@ContentView(R.layout.upload_image)
public class UploadImage extends MyBase {
	@ViewInject(R.id.supervisor)
	private EditText supervisor;
	@ViewInject(R.id.client)
	private EditText client;
	@ViewInject(R.id.addres)
	private EditText addres;
	@ViewInject(R.id.room)
	private EditText room;
	private String supervisorPh,clientPh,mAddres,mRoom;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
	}
	
	@OnClick(R.id.save)
	public void uploadClick(View view) {
		// The phone numbers are trimmed but the address and room are not. isBlank still rejects
		// whitespace-only input in all four, so "  " in room fails the check below.
		supervisorPh = supervisor.getText().toString().trim();
		clientPh = client.getText().toString().trim();
		mAddres = addres.getText().toString();
		mRoom = room.getText().toString();
		
		// Any one blank field stops the request and shows an incomplete-information toast.
		if (StringUtils.isBlank(supervisorPh) || StringUtils.isBlank(clientPh) || StringUtils.isBlank(mAddres) || StringUtils.isBlank(mRoom)) {
			showToast("用户信息不完整");
			return;
		}
		upload_in();
	}
	
	/**
	 * Sends the four values under the server's names: comPN, customerPN, community and houseType.
	 */
	private void upload_in() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("comPN", supervisorPh);
		params.addBodyParameter("customerPN", clientPh);
		params.addBodyParameter("community", mAddres);
		params.addBodyParameter("houseType", mRoom);
		
		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_UPLOAD_IMG, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject jo = new JSONObject(result);
					// Either branch shows statusMsg; a reply that does not parse, or that lacks a
					// key, only prints a stack trace.
					if (jo.getString("status").equals(1)) {
						showToast(jo.getString("statusMsg"));
					} else {
						showToast(jo.getString("statusMsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			// A failed request shows nothing.
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
}
