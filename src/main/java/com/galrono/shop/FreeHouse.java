/*
 * Runs a free house-measuring request form. onCreate sets a fixed header and wires the time field
 * to a date-time picker. The send click copies and validates the five inputs, and getHouse then
 * posts them asynchronously to the free-house endpoint. Unlike FreeDesign, it reads nothing from
 * shared preferences and posts no type. The screen closes only on a response whose status is "0".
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

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.free_house)
public class FreeHouse extends MyBase {
	@ViewInject(R.id.it_name)
	private TextView itname;
	@ViewInject(R.id.ed_hs_link)
	EditText linkman;
	@ViewInject(R.id.ed_hs_phone)
	EditText phone;
	@ViewInject(R.id.ed_hs_time)
	EditText hs_time ;
	@ViewInject(R.id.ed_hs_city)
	EditText city;
	@ViewInject(R.id.ed_hs_address)
	EditText addres;
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	String date;
	private String  initEndDateTime=date;
	/**
	 * Filled by comClick right before getHouse reads them, so they always reflect the last send
	 * tap.
	 */
	private String linkmanStr,phoneStr,timeStr,cityStr,addresStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede the view calls below, because the injected fields are null until xUtils
		// binds them.
		ViewUtils.inject(this);
		itname.setVisibility(View.VISIBLE);
		itname.setText("免费量房");
		fanhui.setVisibility(View.VISIBLE);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd  hh:mm:ss");
		date = sDateFormat.format(new Date());
		// The picker writes its choice into hs_time, which comClick later reads as bookDate.
		hs_time.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						FreeHouse.this, initEndDateTime);
				dateTimePicKDialog.dateTimePicKDialog(hs_time);
			}
		});
		// Logs the time field as it stands at creation, before the user has had any chance to pick
		// a value.
		LogUtils.d(""+hs_time.getText().toString());
	}
	
	@OnClick(R.id.send)
	private void  comClick(View v){
		linkmanStr=linkman.getText().toString();
		phoneStr=phone.getText().toString();
		timeStr=hs_time.getText().toString();
		cityStr=city.getText().toString();
		addresStr=addres.getText().toString();
		//电话号码的正则表达式
		String telRegex = "[1][34578]\\d{9}";
		// Any blank or whitespace-only field shows the toast, and the phone format is checked only
		// after all five are filled.
		if (StringUtils.isBlank(linkmanStr)||StringUtils.isBlank(phoneStr)||
				StringUtils.isBlank(timeStr)||StringUtils.isBlank(cityStr)||
				StringUtils.isBlank(addresStr)) {
			showToast("信息不能为空");
		}else {
			if (!phoneStr.matches(telRegex)) {
				showToast("请输入正确的手机号码");
			}else {
				getHouse();
			}
		}
	}
	private void getHouse(){
		HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			// Here phoneNumber is a fixed literal, and the number typed into the form is sent as
			// contacts.
			params.addBodyParameter("phoneNumber", "");
			params.addBodyParameter("contactsName", linkmanStr);
			params.addBodyParameter("contacts", phoneStr);
			params.addBodyParameter("bookDate", timeStr);
			params.addBodyParameter("city", cityStr);
			params.addBodyParameter("houseAddress", addresStr);
		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_FREE_HOUSE,
				params,new RequestCallBack<String>() {
					

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						JSONObject jo;
						try {
							jo = new JSONObject(result);
							// Other status values do nothing visible, and JSON errors are only
							// printed.
							if(jo.getString("status").equals("0")){
								showToast(jo.getString("statusMsg"));
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showToast("网络不给力，请稍后再试...");
					}
				});
	}
}
