/*
 * Collects a booking form (contact name, phone, time, city, address), checks it, and posts it
 * along with a type taken from the launching intent and a phone number read from shared
 * preferences. onCreate fills the header, loads the stored values and wires the time field to a
 * date-time picker. The send click copies the five inputs into fields and validates them, and only
 * then calls getDesign, which reads those fields. The request runs asynchronously through xUtils,
 * and the screen closes only when the server answers with status "0".
 */
package com.galrono.shop;

import com.Constant;

import android.content.Intent;
import android.content.SharedPreferences;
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

@ContentView(R.layout.free_design)
public class FreeDesign extends MyBase {
	//取出SharedPreferences存放的手机号码
	private SharedPreferences preferences;
	@ViewInject(R.id.it_name)
	private TextView itname;
	@ViewInject(R.id.ed_ds_link)
	EditText linkman;
	@ViewInject(R.id.ed_ds_phone)
	EditText phone;
	@ViewInject(R.id.ed_ds_time)
	EditText tv_time ;
	@ViewInject(R.id.ed_ds_city)
	EditText city;
	@ViewInject(R.id.ed_ds_address)
	EditText addres;
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	/**
	 * Both come from the starting intent: title is shown in the header, and type is posted with
	 * the request.
	 */
	private String type,title;
	String date;
	private String userId;
	private String  initEndDateTime=date;
	/**
	 * Snapshots of the form, written by comClick just before getDesign reads them to build the
	 * request and its log line.
	 */
	private String phoneNumber,linkmanStr,phoneStr,timeStr,cityStr,addresStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds the layout, the @ViewInject fields and the @OnClick handler. It must run before
		// any view field is used, because those fields stay null until it does.
		ViewUtils.inject(this);
		Intent intent=getIntent();
		type=intent.getStringExtra("type");
		title=intent.getStringExtra("title");
		itname.setVisibility(View.VISIBLE);
		itname.setText(title);
		fanhui.setVisibility(View.VISIBLE);
		preferences = getSharedPreferences("IJian1gou", MODE_PRIVATE);
		userId = preferences.getString("userId", "");
		// The key is read exactly as spelled, and whatever it holds is later posted as
		// phoneNumber.
		phoneNumber=preferences.getString("phomeStr", "");

		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd  hh:mm:ss");
		date = sDateFormat.format(new Date());
		
		// The picker writes the chosen value back into tv_time, which comClick then reads as the
		// booking date.
		tv_time.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						FreeDesign.this, initEndDateTime);
				
				dateTimePicKDialog.dateTimePicKDialog(tv_time);
			}
		});
	}

	@OnClick(R.id.send)
	private void  comClick(View v){
		linkmanStr=linkman.getText().toString();
		phoneStr=phone.getText().toString();
		timeStr=tv_time.getText().toString();
		cityStr=city.getText().toString();
		addresStr=addres.getText().toString();
		//电话号码的正则表达式
		String telRegex = "[1][34578]\\d{9}";
		LogUtils.d("时间---->"+timeStr);
		// isBlank treats whitespace-only text as empty, so a field holding only spaces also stops
		// the send before the phone check.
		if (StringUtils.isBlank(linkmanStr)||StringUtils.isBlank(phoneStr)||
				StringUtils.isBlank(timeStr)||StringUtils.isBlank(cityStr)||
				StringUtils.isBlank(addresStr)) {
			showToast("信息不能为空");
		}else {
			if (!phoneStr.matches(telRegex)) {
				showToast("请输入正确的手机号码");
			}else {
				getDesign();
			}
		}
	}
	private void getDesign(){
		HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("phoneNumber", phoneNumber);
			params.addBodyParameter("contactsName", linkmanStr);
			params.addBodyParameter("contacts", phoneStr);
			params.addBodyParameter("city", cityStr);
			params.addBodyParameter("houseAddress", addresStr);
			params.addBodyParameter("bookDate", timeStr);
			params.addBodyParameter("type", type);
		LogUtils.d(title+", send==="+phoneNumber+linkmanStr+type+timeStr);
		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_FREE_DESIGN,
				params,new RequestCallBack<String>() {
					

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtils.d(title+" === "+result);
						JSONObject jo;
						try {
							jo = new JSONObject(result);
							// Any other status leaves the screen open with no message. A reply
							// without status, or one that is not JSON, ends in the catch and is
							// only printed.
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
						error.printStackTrace();
						LogUtils.d(title+", error==="+msg);
						showToast("网络不给力，请稍后再试...");
					}
				});
	}
}
