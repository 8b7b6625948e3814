/*
 * Runs a free price-quote request form. onCreate sets a fixed header and hooks the time field to a
 * date-time picker. The send click copies the five inputs into fields and checks them, and
 * getPrice posts them asynchronously to the free-price endpoint. It reads no stored preferences
 * and sends no type. The screen closes only when the reply has status "0".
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
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.free_price)
public class FreePrice extends MyBase {
	@ViewInject(R.id.it_name)
	private TextView itname;
	@ViewInject(R.id.ed_pr_link)
	EditText linkman;
	@ViewInject(R.id.ed_pr_phone)
	EditText phone;
	@ViewInject(R.id.ed_pr_time)
	EditText pr_time ;
	@ViewInject(R.id.ed_pr_city)
	EditText city;
	@ViewInject(R.id.ed_pr_address)
	EditText addres;
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	String date;
	private String  initEndDateTime=date;
	/**
	 * Written by comClick immediately before getPrice reads them, so the request carries the
	 * values from the latest tap.
	 */
	private String linkmanStr,phoneStr,timeStr,cityStr,addresStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection binds the layout and the view fields; calling any view method before it would
		// hit a null field.
		ViewUtils.inject(this);
		itname.setVisibility(View.VISIBLE);
		itname.setText("免费报价");
		fanhui.setVisibility(View.VISIBLE);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd  hh:mm:ss");
		date = sDateFormat.format(new Date());
		// The picker fills pr_time with the chosen date and time, which comClick later sends as
		// bookDate.
		pr_time.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						FreePrice.this, initEndDateTime);
				dateTimePicKDialog.dateTimePicKDialog(pr_time);
			}
		});
	}
	
	@OnClick(R.id.send)
	private void  comClick(View v){
		linkmanStr=linkman.getText().toString();
		phoneStr=phone.getText().toString();
		timeStr=pr_time.getText().toString();
		cityStr=city.getText().toString();
		addresStr=addres.getText().toString();
		//电话号码的正则表达式
		String telRegex = "[1][34578]\\d{9}";
		// Whitespace-only input counts as blank, and the phone format is checked only once every
		// field is filled.
		if (StringUtils.isBlank(linkmanStr)||StringUtils.isBlank(phoneStr)||
				StringUtils.isBlank(timeStr)||StringUtils.isBlank(cityStr)||
				StringUtils.isBlank(addresStr)) {
			showToast("信息不能为空");
		}else {
			if (!phoneStr.matches(telRegex)) {
				showToast("请输入正确的手机号码");
			}else {
				getPrice();
			}
		}
	}
	private void getPrice(){
		HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			// phoneNumber is posted as a fixed literal, and the form's number travels as contacts.
			params.addBodyParameter("phoneNumber", "");
			params.addBodyParameter("contactsName", linkmanStr);
			params.addBodyParameter("contacts", phoneStr);
			params.addBodyParameter("bookDate", timeStr);
			params.addBodyParameter("city", cityStr);
			params.addBodyParameter("houseAddress", addresStr);
		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_FREE_PRICE,
				params,new RequestCallBack<String>() {
					

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						JSONObject jo;
						try {
							jo = new JSONObject(result);
							// Only status "0" shows the server message and closes the screen;
							// anything else leaves the form open silently.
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
