/*
 * Shows a project's construction steps as a vertical timeline and lets the user act on them.
 * onCreate reads the login values and the projectId and stepId extras, then queues refreshItem.
 * Its get() POSTs stepId and projectId to the flows endpoint and parses the rows into newList
 * through setData, and its update() copies newList into mList for MyListAdapter. A stepId of "0"
 * means the top-level flow; tapping a row can start this same screen again as a sub-flow for that
 * row's step. Row buttons start a step (stepFinished) or rate a finished one (comit_in); starting
 * re-queues the refresh, while rating patches mList in place.
 */
package com.galrono.shop;

import com.Constant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.net.AbHttpCallback;
import com.ab.net.AbHttpItem;
import com.ab.net.AbHttpQueue;
import com.ab.view.AbPullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述 施工流程
 * 
 */
@ContentView(R.layout.field_steward)
public class FieldSteward extends MyBase{

	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	@ViewInject(R.id.upload)
	private TextView YJfuwu;
	@ViewInject(R.id.it_name)
	private TextView it_name;

	/**
	 * Login values come from the private preferences file opened in onCreate. userType decides
	 * which row actions are enabled: "2" can start steps, "1" can rate finished ones.
	 */
	private SharedPreferences preferences;
	private String phomeStr;
	private String userType;
	private String userId;
	private String type;
	private int what;
	
	/**
	 * mList backs the adapter; newList is the staging list that setData appends to during a fetch,
	 * so visible rows change only when the refresh update step copies it over.
	 */
	private List<Map<String, String>> mList;
	private List<Map<String, String>> newList;
	private LayoutInflater mInfalter;
	@ViewInject(R.id.abPullToRefreshListView1)
	private AbPullToRefreshListView mListView;
	private MyListAdapter adapter;
	private AbHttpItem refreshItem;
	private AbHttpItem scrollItem;
	private AbHttpQueue mAbHttpQueu;

	/**
	 * Sent with each flow, update and rating request, and passed on to any screen a row opens.
	 */
	private String projectId;
	/**
	 * Parent step whose children are listed, "0" for the top level; getView reads it through
	 * FieldSteward.this because a local stepId there shadows this field.
	 */
	private String stepId;
	/**
	 * 完成状态
	 */
	private String mStatus;
	
	/**
	 * 登录人姓名
	 */
	private String mrealName;
	/**
	 * The first index picks the set by status: 0 for not started ("-1"), 1 for in progress ("0")
	 * and 2 for finished ("1"). The second index is the row position, capped at 13 in getView
	 * because each set holds 14 icons.
	 */
	int ico[][] = {
			{R.drawable.ha,R.drawable.hb,R.drawable.hc,R.drawable.hd,R.drawable.he,R.drawable.hf,
				R.drawable.hg,R.drawable.hh,R.drawable.hi,R.drawable.hj,R.drawable.hk,R.drawable.hl,R.drawable.hm,R.drawable.hn},
			{R.drawable.ba,R.drawable.bb,R.drawable.bc,R.drawable.bd,R.drawable.be,R.drawable.bf,
				R.drawable.bg,R.drawable.bh,R.drawable.bi,R.drawable.bj,R.drawable.bk,R.drawable.bl,R.drawable.bm,R.drawable.bn},
			{R.drawable.ca,R.drawable.cb,R.drawable.cc,R.drawable.cd,R.drawable.ce,R.drawable.cf,
				R.drawable.cg,R.drawable.ch,R.drawable.ci,R.drawable.cj,R.drawable.ck,R.drawable.cl,R.drawable.cm,R.drawable.cn},
	};

	String title[] = new String[] {};
	int num[] = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14 };
	static class MyHandler extends Handler {}
	/**
	 * handleMessage reloads the flow for the current stepId; the inner getData2 shadows the outer
	 * one and calls the blocking getData directly, not the xUtils request.
	 */
	private MyHandler handler = new MyHandler() {
		public void handleMessage(Message msg) {
			getData2(stepId);
		}

		private void getData2(String stepId2) {
			getData(stepId2);
		}
	};

	/**
	 * Re-queues the full refresh on return from another screen, so status changes made there show
	 * up in the list.
	 */
	protected void onRestart() {
		super.onRestart();
		mAbHttpQueu.download(refreshItem);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		preferences = getSharedPreferences("IJian1gou", Context.MODE_PRIVATE);
		userId = preferences.getString("userId", "");
		phomeStr = preferences.getString("phomeStr", "");
		userType = preferences.getString("type", "");
		projectId = getIntent().getStringExtra("projectId");
		stepId = getIntent().getStringExtra("stepId");
		YJfuwu.setText("一键服务");
		YJfuwu.setVisibility(View.VISIBLE);
		// A blank or absent stepId becomes "0", so every later check compares against "0" alone;
		// only sub-flows take their title from the caller's titleText extra.
		if(StringUtils.isBlank(stepId)){
			stepId = "0";
		}
		String titleText = "施工流程";
		if(!"0".equals(stepId)){
			titleText = getIntent().getStringExtra("titleText");
		}
		fanhui.setVisibility(View.VISIBLE);
		it_name.setText(titleText);
		it_name.setVisibility(View.VISIBLE);
		title = getResources().getStringArray(R.array.field);
		mInfalter = LayoutInflater.from(this);
		mAbHttpQueu = AbHttpQueue.getInstance();
		mList = new ArrayList<Map<String, String>>();
		newList = new ArrayList<Map<String, String>>();
		refreshItem = new AbHttpItem();
		// get() clears the staging list and refills it with the blocking getData; update() then
		// swaps the result into mList and ends the pull-to-refresh state, so it relies on get()
		// having run first.
		refreshItem.callback = new AbHttpCallback() {

			@Override
			public void update() {
				mList.clear();
				mList.addAll(newList);
				mListView.onRefreshComplete();
			}

			@Override
			public void get() {
				newList.clear();
				getData(stepId);
			}
		};
		scrollItem = new AbHttpItem();
		scrollItem.callback = new AbHttpCallback() {
			@Override
			public void update() {
				mListView.onScrollComplete(0);
			}

			@Override
			public void get() {
			}
		};
		// update() touches only mList, which the adapter created below reads directly.
		mAbHttpQueu.download(refreshItem);

		mListView.setRefreshItem(refreshItem);
		mListView.setScrollItem(scrollItem);
		adapter = new MyListAdapter();
		mListView.setAdapter(adapter);
	}
	/**
	 * 一键服务
	 */
	@OnClick(R.id.upload)
	public void YJClick(View v){
		// Name and type are read fresh on each click, while phomeStr still comes from onCreate.
		// Only a response status of "0" gives feedback; other statuses, parse errors and network
		// failures stay silent.
		userId = preferences.getString("userId", "");
		mrealName = preferences.getString("mrealName", "");
		type = preferences.getString("type", "");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phoneNumber", phomeStr);
		params.addBodyParameter("realName", mrealName);
		params.addBodyParameter("type", type);
		params.addBodyParameter("consultType", "其它");
		params.addBodyParameter("entityId", "0");
		LogUtils.d("手机号---》"+phomeStr+"\n"+mrealName+"\n"+type);
		httpUtils.send(HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_ONEKEY_SERVICE, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject jo = new JSONObject(result);
					if(jo.getString("status").equals("0")){
						LogUtils.d("一键服务result ——>" + jo);
				Toast.makeText(mContext, "谢谢您(" + phomeStr + ")的关注，稍后客服人员会为您服务", Toast.LENGTH_LONG).show();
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
	/**
	 * 同步获取流程数据
	 */
	private void getData(String stepId2) {
		// Blocking UTF-8 form POST of stepId and projectId; the body goes to setData, which
		// appends to newList. Errors are only printed, so a refresh whose request fails shows an
		// empty list, because get() cleared newList first.
		List<BasicNameValuePair> value = new LinkedList<BasicNameValuePair>();
		List<BasicNameValuePair> params1 = new LinkedList<BasicNameValuePair>();
		params1.add(new BasicNameValuePair("stepId", stepId2));
		params1.add(new BasicNameValuePair("projectId", projectId));
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost postMethod = new HttpPost(
					Constant.HTTP_HOME + Constant.HTTP_PROJECT_FLOWS);
			postMethod.setEntity(new UrlEncodedFormEntity(params1, "utf-8"));
			HttpResponse httpResponse;
			httpResponse = httpClient.execute(postMethod);
			String content = EntityUtils.toString(httpResponse.getEntity(),
					"utf-8");
			setData(content);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * xUtils 获取 流程 参数
	 */
	private void getData2(String stepId2) {
		// Same request as getData but sent asynchronously through xUtils; setData runs in
		// onSuccess, and failures are ignored.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("stepId", stepId2);
		params.addBodyParameter("projectId", projectId);
		httpUtils.send(HttpMethod.POST,
				Constant.HTTP_HOME + Constant.HTTP_PROJECT_FLOWS,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						setData(result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * A status of "1" is an error whose statusMsg is shown; any other status counts as success,
	 * and each data element becomes one map with the seven keys that getView and its handlers
	 * read. Every field uses getString, so a missing key throws, stops the loop and keeps only the
	 * rows parsed before it. For example, three complete steps add three maps.
	 */
	private void setData(String result) {
		try {
			LogUtils.d("result==========\n"+result);
			JSONObject jo = new JSONObject(result);
			if (jo.getString("status").equals("1")) {
				showToast(jo.getString("statusMsg"));
			} else {
				JSONArray ja = jo.getJSONArray("data");
				for (int i = 0; i < ja.length(); i++) {
					jo = ja.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("stepId", jo.getString("stepId"));
					map.put("stepName", jo.getString("stepName"));
					map.put("status", jo.getString("status"));
					map.put("startDate", jo.getString("startDate"));
					map.put("endDate", jo.getString("endDate"));
					map.put("score", jo.getString("score"));
					map.put("userConfirm", jo.getString("userConfirm"));
					newList.add(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新流程状态
	 */
	private void stepFinished(String stepId) {
		// Sends whatever mStatus holds, so callers must set it first; the start dialog sets "0".
		// On status "0" the flow is re-queued for a full reload, so this row and the next row's
		// start check see the new state; other statuses only show statusMsg.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("Type", "1");
		params.addBodyParameter("projectId", projectId);
		params.addBodyParameter("stepId", stepId);
		params.addBodyParameter("status", mStatus);
		httpUtils.send(HttpMethod.POST,
				Constant.HTTP_HOME + Constant.HTTP_UPDATE_PROJECT_FLOWS,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject jo = new JSONObject(result);
							if (jo.getString("status").equals("0")) {
								showToast(jo.getString("statusMsg"));
								mAbHttpQueu.download(refreshItem);
							} else {
								showToast(jo.getString("statusMsg"));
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

	/**
	 * 流程的评价
	 */
	private void comit_in(final String score, String id, final int index) {
		// Rates one finished step with type "3". On success the score is written into mList at
		// index and the adapter is notified, so the row redraws with its score label without a
		// reload. index must still point at the same row when the response arrives.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("projectId", projectId);
		params.addBodyParameter("type", "3");
		params.addBodyParameter("score", score);
		params.addBodyParameter("id", id);
		// 3：评价流程信息
		httpUtils.send(HttpMethod.POST,
				Constant.HTTP_HOME + Constant.HTTP_EVALUATE,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject jo = new JSONObject(result);
							if (jo.getString("status").equals("1")) {
								showToast(jo.getString("statusMsg"));
							} else {
								showToast(jo.getString("statusMsg"));
								mList.get(index).put("score", score);
								adapter.notifyDataSetChanged();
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

	/**
	 * Views of one row, bound by ViewUtils.inject; checkedButton is the only unbound field and is
	 * set by the radio listener.
	 */
	class ViewHolder {
		@ViewInject(R.id.relat)
		RelativeLayout realte;
		@ViewInject(R.id.ico)
		ImageView ico;
		@ViewInject(R.id.title)
		TextView title;
		@ViewInject(R.id.stepStatus)
		LinearLayout stepStatus;
		@ViewInject(R.id.finish)
		TextView finish;
		@ViewInject(R.id.finishIco)
		ImageView finishIoc;
		@ViewInject(R.id.next_line)
		ImageView line;
		@ViewInject(R.id.radioGroup1)
		RadioGroup radio;
		RadioButton checkedButton;
		@ViewInject(R.id.commit)
		TextView cmit;
		@ViewInject(R.id.manyi)
		TextView manyi;
		@ViewInject(R.id.jmay)
		TextView jamy;
		@ViewInject(R.id.noManyi)
		TextView noMyi;
		@ViewInject(R.id.tv_wen_commit)
		Button wen_comit;
		
		@ViewInject(R.id.image)
		ImageView image;
	}

	class MyListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a fresh row and holder on every call and ignores convertView, so nothing
		 * carries over from a recycled row. The header image appears only at row 0, and the last
		 * row hides its connector line. Rows up to (size-1)/2 show the line; with 5 rows, rows 0
		 * to 2 show it, row 4 hides it and row 3 keeps the layout default.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Keeps the real row position for click handlers, because position itself is capped
			// below for the icon lookup.
			final int index = position;
			View view = mInfalter.inflate(R.layout.field_steward_list, null);
			final ViewHolder holder = new ViewHolder();
			ViewUtils.inject(holder, view);
			Map<String, String> map = mList.get(position);
			final String status = map.get("status");
			final String id = map.get("stepId");
			if(position == 0){
				holder.image.setVisibility(View.VISIBLE);
			}else{
				holder.image.setVisibility(View.GONE);
			}
			if(position == (mList.size() -1)){
				holder.line.setVisibility(View.INVISIBLE);
			}else if(position <= ((mList.size() -1)/2)){
				holder.line.setVisibility(View.VISIBLE);
			}
			// The questionnaire button appears only in the top-level flow, on the third row, once
			// that step is finished.
			if("0".equals(stepId) && position == 2 && status.equals("1")){
				holder.wen_comit.setVisibility(View.VISIBLE);
				holder.wen_comit.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(),Questionnaire.class));
					}
				});
			}else{
				holder.wen_comit.setVisibility(View.GONE);
			}
			// 图标只有14个，超出的使用最后一个
			if(position > 13){
				position = 13;
			}

			/**
			 * 未开始
			 */
			if ("-1".equals(status)) {
				holder.ico.setImageResource(ico[0][position]);
				holder.title.setText(map.get("stepName"));
				holder.title.setVisibility(View.VISIBLE);
				holder.finishIoc.setImageDrawable(getResources().getDrawable(
						R.drawable.weikais));
				holder.finish.setText("点击开始");
				holder.stepStatus.setBackgroundResource(R.drawable.not_start);
				holder.line.setImageDrawable(getResources().getDrawable(
						R.drawable.hon));

				// Only userType "2" can start a step, and only in order: except on the first row,
				// the previous row must be finished ("1") and its userConfirm must not be "0".
				// Confirming sets mStatus to "0" before stepFinished.
				if ("2".equals(userType)) {
					holder.finish.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (index != 0) {
								if (!mList.get(index - 1).get("status")
										.equals("1")) {
									showToast("温馨提示：上个流程还未完成");
									return;
								}
								if (mList.get(index - 1).get("userConfirm")
										.equals("0")) {
									showToast("温馨提示：上个流程需要等待客户验收");
									return;
								}
							}
							AlertDialog alertDialog = new AlertDialog.Builder(mContext)
									.setTitle("确定开始？")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													mStatus = "0";
													stepFinished(map
															.get("stepId"));
												}
											})
									.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).create();
							alertDialog.show();
						}
					});
				}
			}
			/**
			 * 进行中
			 */
			final String stepId = map.get("stepId");
			// From here on, stepId means the row's own step, and FieldSteward.this.stepId means
			// the parent.
			if ("0".equals(status)) {
				holder.ico.setImageResource(ico[1][position]);
				holder.title.setText(map.get("stepName"));
				holder.title.setTextColor(getResources().getColor(
						R.color.blue_bg));
				holder.title.setVisibility(View.VISIBLE);
				holder.finishIoc.setImageDrawable(getResources().getDrawable(
						R.drawable.zaijianzhong));
				holder.finish.setTextColor(getResources().getColor(
						R.color.blue_bg));
				holder.finish.setText("点击完成");
				holder.stepStatus.setBackgroundResource(R.drawable.doing);
				holder.line.setImageDrawable(getResources().getDrawable(
						R.drawable.la));
				// For userType "2", tapping an in-progress step only shows a notice; it cannot be
				// finished here.
				if ("2".equals(userType)) {
					holder.finish.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showToast("子流程还未全部完工");
						}
					});
				}
			}
			/**
			 * 已完成
			 */
			if ("1".equals(status)) {
				holder.ico.setImageResource(ico[2][position]);
				holder.title.setText(map.get("stepName"));
				holder.title.setTextColor(getResources().getColor(
						R.color.gree_bg));
				holder.finishIoc.setImageDrawable(getResources().getDrawable(
						R.drawable.wancheng));
				holder.finish.setText("已完成");
				holder.stepStatus.setBackgroundResource(R.drawable.finish);
				holder.finish.setTextColor(getResources().getColor(
						R.color.gree_bg));
				holder.title.setVisibility(View.VISIBLE);
				String score = map.get("score");
				// Rating controls appear only in a sub-flow, for userType "1", while the score is
				// still "-1". A stored score picks its label: "1" shows manyi, "0" jamy, "2"
				// noMyi; other values show none.
				if(!"0".equals(FieldSteward.this.stepId)){
					if ("1".equals(userType) && "-1".equals(score)) {
						holder.radio.setVisibility(View.VISIBLE);
						holder.cmit.setVisibility(View.VISIBLE);
					}
				}
				if (!"-1".equals(score)) {
					switch (score) {
					case "0":
						holder.jamy.setVisibility(View.VISIBLE);
						break;
					case "1":
						holder.manyi.setVisibility(View.VISIBLE);
						break;
					case "2":
						holder.noMyi.setVisibility(View.VISIBLE);
						break;
					}
				}
				holder.line.setImageDrawable(getResources().getDrawable(
						R.drawable.lvs));
				/**
				 * 装修流程评价
				 */
				holder.radio
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							// The hint read here stays in this listener's own field; the commit
							// button reads the checked id itself.
							private String score;

							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								holder.checkedButton = (RadioButton) findViewById(holder.radio
										.getCheckedRadioButtonId());
								score = holder.checkedButton.getHint().toString();
							}
						});

				/**
				 * 流程的评价
				 */
				holder.cmit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The checked button maps to the score sent: radio0 gives "1", radio1 "0",
						// radio2 "2", matching the labels above; -1 means nothing is checked.
						int id = holder.radio.getCheckedRadioButtonId();
						switch (id) {
						case -1:
							showToast("请选择评价");
							break;
						case R.id.radio0:
							comit_in("1", stepId, index);
							break;
						case R.id.radio1:
							comit_in("0", stepId, index);
							break;
						case R.id.radio2:
							comit_in("2", stepId, index);
							break;
						}
					}
				});
			}

			// Not-started steps open nothing. The top-level third row opens this screen again as a
			// sub-flow of the row's step, and so does a step named "饰面砖施工" at any level, since &&
			// binds tighter than ||. Every other started step opens WallProjectPlan with the same
			// extras.
			holder.title.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("-1".equals(status)) {
						Toast.makeText(getApplicationContext(), "流程未开始", Toast.LENGTH_SHORT)
								.show();
					} else {
						if(index == 2 && "0".equals(FieldSteward.this.stepId) || "饰面砖施工".equals(map.get("stepName"))){
							Intent intent = new Intent(
									FieldSteward.this,
									FieldSteward.class)
							.putExtra("projectId", projectId)
							.putExtra("stepId", id)
							.putExtra("titleText", map.get("stepName"));
							startActivity(intent);
						}else{
							Intent intent = new Intent(
									getApplication(),
									WallProjectPlan.class)
							.putExtra("projectId", projectId)
							.putExtra("stepId", id)
							.putExtra("titleText", map.get("stepName"));
							startActivity(intent);
						}
					}
				}
			});
			return view;
		}
	}

}
