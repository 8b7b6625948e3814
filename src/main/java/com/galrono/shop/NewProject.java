/*
 * Collects a supervisor phone, a client phone, a community and a house type from four text fields,
 * checks them when confirm is clicked, and posts them to the server. showClick fills the four
 * String fields and add_in sends those same fields, so add_in relies on showClick having set them
 * first. The reply's statusMsg is always toasted, and the screen closes only when status is not
 * "1".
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.new_project)
public class NewProject extends MyBase{

	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	@ViewInject(R.id.it_name)
	private TextView it_name;
	
	@ViewInject(R.id.sectionPh)
	private EditText section;
	@ViewInject(R.id.clientPh)
	private EditText client;
	@ViewInject(R.id.village)
	private EditText addres;
	@ViewInject(R.id.hu_type)
	private EditText room;
	/**
	 * Set by showClick just before add_in reads them. The phones are trimmed; the address and
	 * house type are kept as typed.
	 */
	private String supervisorPh;
	private String clientPh;
	private String mAddres;
	private String mRoom;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		fanhui.setVisibility(View.VISIBLE);
		it_name.setText("添加新项目");
		it_name.setVisibility(View.VISIBLE);
	}
	
	@OnClick(R.id.confim)
	public void showClick(View v){
		supervisorPh = section.getText().toString().trim();
		clientPh = client.getText().toString().trim();
		mAddres = addres.getText().toString();
		mRoom = room.getText().toString();
		// 11-digit mobile number starting with 13, 15 or 18
		String telRegex = "[1][358]\\d{9}";
		// isBlank also rejects text that is only whitespace, so an untrimmed address or house type
		// made of spaces still fails here.
		if(StringUtils.isBlank(supervisorPh)||StringUtils.isBlank(clientPh)
				||StringUtils.isBlank(mAddres)||StringUtils.isBlank(mRoom)){
			showToast("用户信息不完整");
		}else{
			Pattern p = Pattern.compile("[0-9]*");
			p.matcher(supervisorPh);
			Matcher cMatcher = p.matcher(clientPh);
			// The pattern "[0-9]*" requires the whole client number to be digits. Blank input
			// never gets this far, so the empty match cannot pass.
			if(cMatcher.matches()){
				// Both numbers must fit telRegex. For example, "15912345678" passes (1, then 5,
				// then nine digits), "14912345678" fails on its second digit, and a 10-digit
				// number fails on length.
				if(supervisorPh.matches(telRegex)&&clientPh.matches(telRegex)){
					add_in();
				}else{
					showToast("请输入正确的手机号码");
				}
			}else{
				showToast("请输入正确的手机号码");
			}
		}
	}
	
	private void add_in(){
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("comPN", supervisorPh);
		params.addBodyParameter("customerPN", clientPh);
		params.addBodyParameter("community", mAddres);
		params.addBodyParameter("houseType", mRoom);
		// The URL is the HTTP_HOME base joined to the HTTP_NEW_PROJECT path, and the four values
		// are sent as form body fields.
		httpUtils.send(HttpRequest.HttpMethod.POST,Constant.HTTP_HOME + Constant.HTTP_NEW_PROJECT
				, params , new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject jo = new JSONObject(result);
							// A missing status or statusMsg key throws JSONException, which is
							// only printed. In that case no toast appears and the screen stays
							// open.
							if(jo.getString("status").equals("1")){
								showToast(jo.getString("statusMsg"));
							}
							else{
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
