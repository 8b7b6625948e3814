/*
 * Sends a project-flow status update from three on-screen text fields as a form POST and shows the
 * server's statusMsg as a toast. The request runs through xUtils HttpUtils, and its reply comes
 * back through the callback.
 */
package com.galrono.shop;

import com.Constant;

import android.os.Bundle;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.update_project)
public class UpdateProject extends MyBase {

	@ViewInject(R.id.num)
	private TextView num;
	@ViewInject(R.id.state)
	private TextView state;
	@ViewInject(R.id.tv_id)
	private TextView tv_id;
	private String mId,mNum,mState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
	}
	
	@OnClick(R.id.subup)
	public void subClick(View view) {
		// Read at click time, so each submit sends whatever the fields hold at that moment.
		mId = tv_id.getText().toString();
		mNum = num.getText().toString();
		mState = state.getText().toString();
		
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Form names differ from the fields: tv_id goes as projectId and num goes as id.
		params.addBodyParameter("projectId", mId);
		params.addBodyParameter("id", mNum);
		params.addBodyParameter("status", mState);
		
		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_UPDATE_PROJECT_FLOWS, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject jo = new JSONObject(result);
					// Both branches toast statusMsg, so the user sees the server's message
					// whatever the status. A body that is not JSON, or that lacks either key, only
					// prints a stack trace.
					if (jo.getString("status").equals(1)) {
						showToast(jo.getString("statusMsg"));
					} else {
						showToast(jo.getString("statusMsg"));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Network or HTTP failures leave no message for the user.
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
}
