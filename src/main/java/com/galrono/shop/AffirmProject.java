/*
 * Screen that sends a user's confirmation of one project flow step to the server. On a click of
 * the cancel button, it reads three text views and posts them to the project-flow update servlet.
 * It then shows the server's status message as a toast.
 */
package com.galrono.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Constant;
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

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.affirm)
public class AffirmProject extends MyBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
	}
	@ViewInject(R.id.tv_id)
	private TextView tv_id;
	@ViewInject(R.id.num)
	private TextView num;
	@ViewInject(R.id.affirm)
	private TextView affirm;
	
	private String mId;
	private String mNum;
	private String mAffirm;
	/**
	 * The text views are read at click time, so whatever they show then is what gets sent. The
	 * fields mId, mNum and mAffirm only keep the last values sent.
	 */
	@OnClick(R.id.btn_cancel)
	public void comClick(View view){
		mId =tv_id.getText().toString();
		mNum = num.getText().toString();
		mAffirm = affirm.getText().toString();
		
		 HttpUtils httpUtils = new HttpUtils();
	        RequestParams params = new RequestParams();
	        // Parameter mapping: tv_id becomes projectId, num becomes id, and affirm becomes
	        // userConfirm.
	        params.addBodyParameter("projectId", mId);
	        params.addBodyParameter("id", mNum);
	        params.addBodyParameter("userConfirm", mAffirm);
	        httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_UPDATE_PROJECT_FLOWS, params, new RequestCallBack<String>() {
	            @Override
	            public void onSuccess(ResponseInfo<String> responseInfo) {
	               String result = responseInfo.result;
	                try {
						// The reply must be a JSON object with status and statusMsg. If it is not,
						// or statusMsg is missing, JSONException is thrown and no toast appears.
						JSONObject jo = new JSONObject(result);
						if(jo.getString("status").equals(1)){
							showToast(jo.getString("statusMsg"));
						}
						showToast(jo.getString("statusMsg"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
	            }

	            @Override
	            public void onFailure(HttpException e, String s) {

	            }
	        });
	}
}
