/*
 * Same maintenance-service form as MyServe, but tied to an order. The order id arrives as the
 * intent extra "orderId" and prefills the order field, and the stored phone number is sent as
 * phoneNumber. Validation runs in the same order: blank fields first, then the contact-number
 * pattern. On a reply with status "0" it shows statusMsg and opens MainTabHost with extra tag 4
 * instead of closing itself.
 */
package com.galrono.shop;

import com.Constant;

import android.content.Context;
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
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

@ContentView(R.layout.my_server)
public class MyServer extends MyBase {
	@ViewInject(R.id.ed_indent)
	EditText indent;
	@ViewInject(R.id.ed_linkman)
	EditText linkman;
	@ViewInject(R.id.ed_call)
	EditText call;
	@ViewInject(R.id.ed_addres)
	EditText addres;
	@ViewInject(R.id.ed_num)
	EditText num;
	@ViewInject(R.id.ed_content)
	EditText content;
	private String indentStr,linkmanStr,callStr,addresStr,numStr,contentStr;
	private String phoneStr,userId,orderId;
	@ViewInject(R.id.it_name)
	private TextView itname;
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			ViewUtils.inject(this);
			preference=getSharedPreferences("IJian1gou", Context.MODE_PRIVATE);
			userId=preference.getString("userId", "");
			// Key "phomeStr" in the IJian1gou preferences; an absent value yields an empty
			// phoneNumber in the request.
			phoneStr=preference.getString("phomeStr", "");
			LogUtils.d("sssa--->"+phoneStr);
			itname.setVisibility(View.VISIBLE);
			itname.setText("维保服务");
			fanhui.setVisibility(View.VISIBLE);
			//接受 上个界面传值
			orderId = getIntent().getStringExtra("orderId");
			indent.setText(orderId);
		}
		@OnClick(R.id.btn_com)
		private void comClick(View v){
			// Reads the field again at click time, so an edited prefilled order id is the one that
			// gets sent.
			indentStr = indent.getText().toString();
			linkmanStr=linkman.getText().toString();
			callStr=call.getText().toString();
			addresStr=addres.getText().toString();
			numStr=num.getText().toString();
			contentStr=content.getText().toString();
			
			// Same pattern as MyServe: 11 digits, starting with 1 followed by 3, 4, 5, 7 or 8.
			String telRegex = "[1][34578]\\d{9}";
			if(StringUtils.isBlank(indentStr)||StringUtils.isBlank(linkmanStr)||StringUtils.isBlank(addresStr)
					||StringUtils.isBlank(numStr)||StringUtils.isBlank(contentStr)||StringUtils.isBlank(callStr)){
				showToast("输入的信息不能为空");
			}else if(!callStr.matches(telRegex)){
				showToast("请输入正确的手机号码");
			}else{
				server_in();
			}
		}
		private void server_in() {
			HttpUtils httpUtils=new HttpUtils();
			RequestParams params=new RequestParams();
			params.addBodyParameter("phoneNumber", phoneStr);
			params.addBodyParameter("orderId", indentStr);
			params.addBodyParameter("contacts", linkmanStr);
			params.addBodyParameter("contactNumber", callStr);
			params.addBodyParameter("address", addresStr);
			params.addBodyParameter("goodsNum", numStr);
			params.addBodyParameter("description", contentStr);
			// Asynchronous POST; onSuccess runs after the response arrives, and only status "0"
			// leads anywhere.
			httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_MY_SERVER, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					
					try {
						JSONObject jo=new JSONObject(result);
						if(jo.getString("status").equals("0")){
							showToast(jo.getString("statusMsg"));
							// Starts the tab host without calling finish(), so this form stays on
							// the back stack beneath it.
							startActivity(new Intent(mContext, MainTabHost.class).putExtra("tag", 4));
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
