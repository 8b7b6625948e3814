/*
 * Signs a user in against the shop's login endpoint and keeps the session in the private
 * preferences file "IJian1gou", which other screens read to tell whether someone is logged in. A
 * login tap trims and checks the two fields, then login_in posts them. On a non-"1" status, the
 * returned user's id, phone, name, type, face and a salted password digest are written in one
 * commit. The screen then either opens the main tabs or closes, depending on the "regist" extra
 * read at creation.
 */
package com.galrono.shop;

import com.Constant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

@ContentView(R.layout.login)
public class LoginActivity extends MyBase {

	@ViewInject(R.id.tname)
	private TextView mtname;
	@ViewInject(R.id.username)
	private EditText usernameET;
	@ViewInject(R.id.password)
	private EditText passdwordET;
	private String username, password;
	private SharedPreferences preference;
	private String userId, phomeStr,mrealName;
	/**
	 * Copy of the "regist" extra, 0 when absent; 1 sends the user to the main tabs after a
	 * successful login, and any other value just closes this screen.
	 */
	private int reg;
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	@ViewInject(R.id.imageView1)
	private ImageView ad;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the views below are touched: it applies the @ContentView layout, fills
		// the @ViewInject fields and binds the @OnClick handlers.
		ViewUtils.inject(this);
		
		fanhui.setVisibility(View.VISIBLE);
		mtname.setVisibility(View.VISIBLE);
		mtname.setText(R.string.login_name);// 设置标题头的名字
		preference = getSharedPreferences("IJian1gou", MODE_PRIVATE);
		Intent it=getIntent();
		reg=it.getIntExtra("regist", 0);
		if (it.getIntExtra("what", 0)==1) {
			ad.setImageResource(R.drawable.llj);
		}
		
	}
	/**
	 * 登陆
	 * */
	@OnClick(R.id.loginBtn)
	public void loginClick(View v) {
		username = usernameET.getText().toString().trim();
		password = passdwordET.getText().toString().trim();
		
		// Only usernames made entirely of digits are checked against this pattern: 11 digits, a
		// leading 1, then 3, 4, 5, 7 or 8. "13812345678" and "alice" both go on to login_in, while
		// "12345" is all digits but no phone number, so it gets the toast.
		String telRegex = "[1][34578]\\d{9}";
		if (!StringUtils.isBlank(username) && !StringUtils.isBlank(password)) {
			Pattern p=Pattern.compile("[0-9]*");
			Matcher m=p.matcher(username);
			if ((m.matches())&&(!username.matches(telRegex))) {
				showToast("请输入正确的手机号码");
				
			}else {
				login_in();
			}
		}else {
			showToast("用户名或者密码不能为空");
		}
		
	

	}

	private void login_in() {
		HttpUtils httpUtils = new HttpUtils();

		RequestParams params = new RequestParams();
		params.addBodyParameter("phoneNumber", username);
		params.addBodyParameter("userName", username);
		params.addBodyParameter("password", password);
		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_LOGIN,
					params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							try {
								JSONObject jo = new JSONObject(result);
								// Status "1" is the failure case: the server's message is shown
								// and nothing is stored; every other status is treated as success.
								if (jo.getString("status").equals("1")) {
									showToast(jo.getString("statusMsg"));
								} else {
									JSONObject user = jo.getJSONObject("o");
									userId = user.getString("userId");
									// A missing key makes getString throw, and the catch below
									// then skips the rest, so no preference is committed and the
									// screen stays open; only the avatar uses optString and falls
									// back to an empty string.
									phomeStr = user.getString("phoneNumber");
									mrealName=user.getString("realName");
									showToast(jo.getString("statusMsg"));
								
									// 登陆后的值

									SharedPreferences.Editor editor = preference
											.edit();

									// 对sharedpreference进行编辑
									editor.putString("userId", userId);
									editor.putString("phomeStr", phomeStr);
									editor.putString("mrealName", mrealName);
									// The salt is the phone number returned by the server, not the
									// typed text, so a name login still stores a digest keyed by
									// the account's phone.
									editor.putString("password",digest(phomeStr, password));
									editor.putString("type", user.getString("type"));
									editor.putString("face",user.optString("face"));
									editor.commit();
									LogUtils.d("res-->"+reg);
									if (reg==1) {
										Intent intent = new Intent(mContext,
												MainTabHost.class);
										intent.putExtra("tag", 4);
										startActivity(intent);
									}else {
										finish();
									}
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

	@OnClick(R.id.freeBtn)
	public void freeOnclick(View v) {
		Intent intent = new Intent(mContext, RegisterActivity.class);
		startActivity(intent);
	}
	@OnClick(R.id.forgetBtn)
	private void forgetClick(View v) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage("请联系客服:4000000000")
         .setPositiveButton("确定", new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
        		// ACTION_DIAL only fills the number into the dialer; the user still has to press
        		// call.
        		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		startActivity(intent);
             }
         }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

             @Override
             public void onClick(DialogInterface dialog, int which) {
             }
         }).create();
alertDialog.show();
	}
	

	/** 本机只保存密码的摘要（SHA-256，以手机号加盐），不存明文 */
	static String digest(String phone, String password) {
		try {
			// The input bytes are the UTF-8 of phone, a colon, then password. BigInteger drops
			// leading zero bytes, so a hash starting with 0x00 would print as 62 hex digits; %064x
			// pads it back to the full 64.
			return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest((phone + ":" + password).getBytes("utf-8"))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
