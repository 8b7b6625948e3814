/*
 * Collects one choice from each of seven radio groups and posts them as a survey. onCreate records
 * each group's checked button in answer1 to answer7 and keeps these current with one change
 * listener per group. comOclick, bound to the submit button, checks that every group has a
 * selection. It then reads each chosen button's hint as that answer's value and sends all seven in
 * a POST. On a status of "0" the reply message is shown and the screen closes; any other status
 * only shows the message.
 */
package com.galrono.shop;

import com.Constant;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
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

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.survey)
public class Questionnaire extends MyBase {
	
	@ViewInject(R.id.rad_01)
	RadioGroup group1;
	@ViewInject(R.id.rad_02)
	RadioGroup group2;
	@ViewInject(R.id.rad_03)
	RadioGroup group3;
	@ViewInject(R.id.rad_04)
	RadioGroup group4;
	@ViewInject(R.id.rad_05)
	RadioGroup group5;
	@ViewInject(R.id.rad_06)
	RadioGroup group6;
	@ViewInject(R.id.rad_07)
	RadioGroup group7;
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	@ViewInject(R.id.it_name)
	private TextView tname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		fanhui.setVisibility(View.VISIBLE);
		tname.setVisibility(View.VISIBLE);
		tname.setText("调查问卷");
		// getCheckedRadioButtonId gives -1 when nothing is checked, and findViewById then returns
		// null, so answer1 may stay null until the user picks an option. Each group below follows
		// the same pattern.
		answer1 = (Button) findViewById(group1.getCheckedRadioButtonId());
		group1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is the id of the button just checked, so answer1 always tracks the
				// latest choice.
				answer1 = (Button) findViewById(checkedId);
			}
		});
		answer2 = (Button) findViewById(group2.getCheckedRadioButtonId());
		group2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				answer2 = (Button) findViewById(checkedId);
			}
		});
		answer3 = (Button) findViewById(group3.getCheckedRadioButtonId());
		group3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				answer3 = (Button) findViewById(checkedId);
			}
		});
		answer4 = (Button) findViewById(group4.getCheckedRadioButtonId());
		group4.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				answer4 = (Button) findViewById(checkedId);
			}
		});
		answer5 = (Button) findViewById(group5.getCheckedRadioButtonId());
		group5.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				answer5 = (Button) findViewById(checkedId);
			}
		});
		answer6 = (Button) findViewById(group6.getCheckedRadioButtonId());
		group6.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				answer6 = (Button) findViewById(checkedId);
			}
		});
		answer7 = (Button) findViewById(group7.getCheckedRadioButtonId());
		group7.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				answer7 = (Button) findViewById(checkedId);
			}
		});
	}

	/**
	 * Each field holds the checked button of the matching group. The hint of that button, not its
	 * label, is what gets submitted.
	 */
	Button answer1, answer2, answer3, answer4, answer5, answer6, answer7;

	@OnClick(R.id.comit)
	public void comOclick(View v) {
		// All seven groups need a selection, and a single -1 blocks the request. This check also
		// keeps the answer fields from being read while they are still null.
		if (group1.getCheckedRadioButtonId() == -1
				|| group2.getCheckedRadioButtonId() == -1
				|| group3.getCheckedRadioButtonId() == -1
				|| group4.getCheckedRadioButtonId() == -1
				|| group5.getCheckedRadioButtonId() == -1
				|| group6.getCheckedRadioButtonId() == -1
				|| group7.getCheckedRadioButtonId() == -1) {
			showToast("请选择评价！");
		} else {
			// Each answer value is the hint text set on the chosen button.
			String q1 = answer1.getHint().toString();
			String q2 = answer2.getHint().toString();
			String q3 = answer3.getHint().toString();
			String q4 = answer4.getHint().toString();
			String q5 = answer5.getHint().toString();
			String q6 = answer6.getHint().toString();
			String q7 = answer7.getHint().toString();

			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("projectId", "");
			params.addBodyParameter("q1", q1);
			params.addBodyParameter("q2", q2);
			params.addBodyParameter("q3", q3);
			params.addBodyParameter("q4", q4);
			params.addBodyParameter("q5", q5);
			params.addBodyParameter("q6", q6);
			params.addBodyParameter("q7", q7);
			// The request is sent asynchronously, and the reply is handled in onSuccess below.
			httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_SERVEY, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String result = arg0.result;
							LogUtils.d("result--->" + result);
							JSONObject jo;
							try {
								jo = new JSONObject(result);
								// Only status "0" closes the screen, after showing the message;
								// any other status leaves the form open for another attempt. A
								// reply that is not JSON or lacks these keys is printed and
								// otherwise ignored.
								if (jo.getString("status").equals("0")) {
									showToast(jo.getString("statusMsg"));
									finish();
								}else {
									showToast(jo.getString("statusMsg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					});
		}
	}
}
