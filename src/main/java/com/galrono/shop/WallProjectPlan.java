/*
 * Shows one stage of a project as a pull-to-refresh list of steps, lets a manager start or finish
 * steps and lets a customer confirm finished steps. Loading goes through refreshItem: its get()
 * clears newList and calls getData, which posts projectId and stepId and hands the reply to
 * setData to fill newList; its update() then copies newList into mList, which MyListAdapter draws.
 * Every successful status change or confirmation queues refreshItem again, so the list is always
 * rebuilt from the server rather than edited in place. A separate one-key service button posts a
 * consultation request built from stored user data.
 */
package com.galrono.shop;

import com.Constant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lidroid.xutils.http.client.HttpRequest;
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

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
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
 * The layout is attached by the annotation, and the fields marked with ViewInject stay null until
 * ViewUtils.inject runs in onCreate.
 */
@ContentView(R.layout.project_plan)
public class WallProjectPlan extends MyBase {
	@ViewInject(R.id.abPullToRefreshListView1)
	private AbPullToRefreshListView mListView;

	/**
	 * Created in onCreate and used by getView to inflate every row.
	 */
	private LayoutInflater mInfalter;

	/**
	 * Shared queue; the same refreshItem is queued from onCreate, onRestart and after each
	 * successful server update.
	 */
	private AbHttpQueue mAbHttpQueu;
	/**
	 * Rows the adapter shows; it is only replaced inside refreshItem's update(), never by setData
	 * directly.
	 */
	private List<Map<String, String>> mList;
	/**
	 * Staging list filled by setData during a fetch; it is cleared at the start of each fetch, so
	 * if the request throws, update() copies an empty list and the screen shows no rows.
	 */
	private List<Map<String, String>> newList;
	private AbHttpItem refreshItem;
	private AbHttpItem scrollItem;
	private MyListAdapter adapter;
	/**
	 * Both come from the starting intent; stepId names the whole stage, is sent by getData and is
	 * the step marked finished after the last row is confirmed.
	 */
	private String projectId;
	private String stepId;
	/**
	 * Read in onCreate and read again in YJClick, so changes saved in between are picked up at
	 * click time.
	 */
	private SharedPreferences preferences;
	/**
	 * Compared as text: "2" enables the start and finish clicks, "1" enables the customer confirm
	 * button.
	 */
	private String userType;
	private String mStatus;
	/**
	 * Sent as the userConfirm parameter, so the confirm dialog sets it to "1" before calling
	 * userConfirm.
	 */
	private String mUserConfirm;
	@ViewInject(R.id.it_name)
	private TextView it_name;
	@ViewInject(R.id.upload)
	private TextView YJfuwu;
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;

	/**
	 * 获取本地存储的数据
	 */

	private String userId;
	private String mrealName;
	private String phomeStr;

	private String type;

	/**
	 * Badge backgrounds indexed by step state: 0 for status "-1", 1 for "0", 2 for "1".
	 */
	int[] ico = new int[] { R.drawable.hong, R.drawable.lan, R.drawable.lse };
	/**
	 * Replaced in onCreate with string arrays from resources.
	 */
	String[] num = new String[] {};
	String[] title = new String[] {};

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the steps whenever the activity comes back to the front, for example after the
		// ContractProjectPlan screen it opens is closed.
		mAbHttpQueu.download(refreshItem);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before any injected view is touched below, or the setText and setVisibility
		// calls would hit null fields.
		ViewUtils.inject(this);
		preferences = getSharedPreferences("IJian1gou", MODE_PRIVATE);
		userId = preferences.getString("userId", "");
		phomeStr = preferences.getString("phomeStr", "");
		userType = preferences.getString("type", "");
		YJfuwu.setText("一键服务");
		YJfuwu.setVisibility(View.VISIBLE);
		Intent intent = getIntent();
		projectId = intent.getStringExtra("projectId");
		stepId = intent.getStringExtra("stepId");
		// Replaces the empty placeholder arrays with the resource arrays.
		num = getResources().getStringArray(R.array.five);
		title = getResources().getStringArray(R.array.walls);
		fanhui.setVisibility(View.VISIBLE);
		it_name.setText(intent.getStringExtra("titleText"));
		it_name.setVisibility(View.VISIBLE);
		mInfalter = LayoutInflater.from(this);
		// The list view takes these items next and triggers them on pull and scroll.
		mAbHttpQueu = AbHttpQueue.getInstance();
		mList = new ArrayList<Map<String, String>>();
		newList = new ArrayList<Map<String, String>>();
		// 下拉刷新数据项
		refreshItem = new AbHttpItem();
		refreshItem.callback = new AbHttpCallback() {
			@Override
			public void update() {
				// Swap happens only after get() has filled newList, so mList never holds a
				// half-parsed reply.
				mList.clear();
				mList.addAll(newList);
				mListView.onRefreshComplete();
			}

			@Override
			public void get() {
				// Clearing first keeps rows from a previous fetch from being appended twice.
				newList.clear();
				getData();
			}
		};
		// 滚动数据项
		scrollItem = new AbHttpItem();
		// No paging: this item loads nothing and only ends the scroll-loading state.
		scrollItem.callback = new AbHttpCallback() {
			@Override
			public void update() {
				mListView.onScrollComplete(0);
			}

			@Override
			public void get() {
			}
		};

		// The first load is queued before the adapter exists; mList is empty until update() runs.
		mAbHttpQueu.download(refreshItem);
		mListView.setRefreshItem(refreshItem);
		mListView.setScrollItem(scrollItem);

		adapter = new MyListAdapter();
		mListView.setAdapter(adapter);

	}

	@OnClick(R.id.upload)
	public void YJClick(View v) {

		// Name and type are read fresh at click time, while the phone number is the value read in
		// onCreate.
		userId = preferences.getString("userId", "");
		mrealName = preferences.getString("mrealName", "");
		type = preferences.getString("type", "");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();// 设置请求参数
		params.addBodyParameter("phoneNumber", phomeStr);
		params.addBodyParameter("realName", mrealName);
		params.addBodyParameter("type", type);
		// Fixed consult type and entityId "0", so the request is not tied to this project.
		params.addBodyParameter("consultType", "其它");
		params.addBodyParameter("entityId", "0");
		LogUtils.d("手机号---》" + phomeStr + "\n" + mrealName + "\n" + type);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				Constant.HTTP_HOME + Constant.HTTP_ONEKEY_SERVICE, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						JSONObject jo;
						try {
							jo = new JSONObject(result);
							// A toast appears only for status "0"; other statuses and network
							// failures give no feedback.
							if (jo.getString("status").equals("0")) {
								LogUtils.d("一键服务result ——>" + jo);
								Toast.makeText(mContext, "谢谢您(" + phomeStr + ")" + "的关注，稍后客服人员会为您服务", Toast.LENGTH_LONG)
										.show();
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
	 * Starts a step: posts status "0" (in progress) for the given step, then on a "0" reply shows
	 * the server message and reloads the list.
	 */
	private void stepFinished(String stepId) {
		HttpUtils httpUtils = new HttpUtils();

		RequestParams params = new RequestParams();// 设置请求参数
		params.addBodyParameter("Type", "1");// 设置请求参数
		params.addBodyParameter("projectId", projectId);// 设置请求参数
		params.addBodyParameter("stepId", stepId);// 设置请求参数
		params.addBodyParameter("status", "0");// 设置请求参数

		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_UPDATE_PROJECT_FLOWS, // 请求的网络路径
				params, // 参数
				new RequestCallBack<String>() { // 请求的回调函数

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {// 请求成功的调用的方法
						String result = responseInfo.result;

						JSONObject jo;
						try {
							jo = new JSONObject(result);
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
					public void onFailure(HttpException error, String msg) {// 请求失败的调用的方法
					}
				});
	}

	/**
	 * Finishes a step: same request as the one-argument overload but with status "1", used both by
	 * the manager's finish click and after the last row is confirmed.
	 */
	private void stepFinished(final String finishedStepId, final int index) {
		HttpUtils httpUtils = new HttpUtils();

		RequestParams params = new RequestParams();// 设置请求参数
		params.addBodyParameter("Type", "1");// 设置请求参数
		params.addBodyParameter("projectId", projectId);// 设置请求参数
		params.addBodyParameter("stepId", finishedStepId);// 设置请求参数
		params.addBodyParameter("status", "1");// 设置请求参数

		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_UPDATE_PROJECT_FLOWS, // 请求的网络路径
				params, // 参数
				new RequestCallBack<String>() { // 请求的回调函数

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {// 请求成功的调用的方法
						String result = responseInfo.result;

						JSONObject jo;
						try {
							jo = new JSONObject(result);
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
					public void onFailure(HttpException error, String msg) {// 请求失败的调用的方法
					}
				});
	}

	// 下拉刷新数据
	private void getData() {

		@SuppressWarnings("unchecked")
		List<NameValuePair> param = new LinkedList<NameValuePair>();
		List<BasicNameValuePair> httpParams = new LinkedList<BasicNameValuePair>();
		httpParams.add(new BasicNameValuePair("projectId", projectId));
		httpParams.add(new BasicNameValuePair("stepId", stepId));
		HttpClient httpClient = new DefaultHttpClient();

		try {
			HttpPost postMethod = new HttpPost(Constant.HTTP_HOME + Constant.HTTP_PROJECT_FLOWS);
			// Form fields are sent UTF-8 encoded, and the reply is decoded as UTF-8 on the next
			// lines.
			postMethod.setEntity(new UrlEncodedFormEntity(httpParams, "utf-8"));
			HttpResponse response = httpClient.execute(postMethod);
			String result = EntityUtils.toString(response.getEntity(), "utf-8");

			// Any exception is only printed, and newList then stays as cleared.
			setData(result);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Status "1" means an error and only shows statusMsg; any other status reads the data array
	 * and turns each entry into a map of strings. A missing key throws and stops the loop, keeping
	 * earlier rows: with three entries where the second lacks score, newList holds only the first.
	 */
	private void setData(String result) {
		try {
			LogUtils.d("result==========\n" + result);
			JSONObject jo = new JSONObject(result);

			if (jo.getString("status").equals("1")) {
				this.showToast(jo.getString("statusMsg"));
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
					// Images are kept as JSON text and passed unchanged to ContractProjectPlan
					// when the title is clicked.
					map.put("images", jo.getJSONArray("images").toString());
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
	 * Reads mList directly, so it shows whatever update() last copied in.
	 */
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so listeners set for
			// an earlier position never carry over to this one.
			convertView = mInfalter.inflate(R.layout.project_plan_list, null);
			ViewHolder holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);

			// The top icon shows only on the first row and the connecting line is hidden only on
			// the last; with four rows, row 3 has no line.
			if (position == 0) {
				holder.image.setVisibility(View.VISIBLE);
			} else {
				holder.image.setVisibility(View.GONE);
			}
			if (position == mList.size() - 1) {
				holder.line.setVisibility(View.GONE);
			} else {
				holder.line.setVisibility(View.VISIBLE);
			}

			holder.title.setVisibility(View.VISIBLE);

			final Map<String, String> map = mList.get(position);
			final String images = map.get("images");
			// The badge shows the zero-based position, so the first step reads "0".
			holder.num.setText(position + "");
			holder.title.setText(map.get("stepName"));

			// Status values: "-1" not started, "0" in progress, "1" finished; any other value
			// keeps the layout's default look.
			if (map.get("status").equals("-1")) {
				// 未开始
				holder.num.setBackgroundResource(ico[0]);
				holder.line.setImageDrawable(getResources().getDrawable(R.drawable.hon));
				holder.finishIc.setImageDrawable(getResources().getDrawable(R.drawable.weikais));
				holder.finish.setText("点击开始");
				holder.linearStepStatus.setBackgroundResource(R.drawable.not_start);

				// 经理可以开启
				if ("2".equals(userType)) {
					holder.finish.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 判断该步骤是否可以开启
							if (position != 0) {
								// 上一步骤未完成
								if (!mList.get(position - 1).get("status").equals("1")) {
									showToast("温馨提示：上个流程还未完成");
									return;
								}
								// 上一步骤客户未验收
								if (mList.get(position - 1).get("userConfirm").equals("0")) {
									showToast("温馨提示：上个流程需要等待客户验收");
									return;
								}
							}
							AlertDialog alertDialog = new AlertDialog.Builder(mContext).setTitle("是否开始")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											mStatus = "0";
											WallProjectPlan.this.stepFinished(map.get("stepId"));
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

										}
									}).create();
							alertDialog.show();
						}
					});
				}

			}
			// 进行中
			if (map.get("status").equals("0")) {
				holder.num.setBackgroundResource(ico[1]);
				holder.title.setTextColor(getResources().getColor(R.color.blue_bg));
				holder.line.setImageDrawable(getResources().getDrawable(R.drawable.la));
				holder.finishIc.setImageDrawable(getResources().getDrawable(R.drawable.zaijianzhong));
				holder.finish.setText("点击完成");
				holder.linearStepStatus.setBackgroundResource(R.drawable.doing);
				holder.finish.setTextColor(getResources().getColor(R.color.blue_bg));
				// 经理可以设置完成
				if ("2".equals(userType)) {
					holder.finish.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							AlertDialog alertDialog = new AlertDialog.Builder(mContext).setTitle("是否已完成")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											mStatus = "1";
											WallProjectPlan.this.stepFinished(map.get("stepId"), position);
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

										}
									}).create();
							alertDialog.show();

						}
					});
				}
			}

			// Set for every row whatever the user type; rows not yet started show a toast instead
			// of opening the detail screen.
			holder.title.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (map.get("status").equals("-1")) {
						showToast("流程尚未开始");
					} else {
						startActivity(new Intent(getApplicationContext(), ContractProjectPlan.class)
								.putExtra("stepId", map.get("stepId")).putExtra("projectId", projectId)
								.putExtra("userType", userType).putExtra("title", map.get("stepName"))
								.putExtra("images", images));
					}
				}

			});

			// 完成

			if (map.get("status").equals("1")) {
				holder.num.setBackgroundResource(ico[2]);
				holder.title.setTextColor(getResources().getColor(R.color.gree_bg));
				holder.line.setImageDrawable(getResources().getDrawable(R.drawable.lvs));
				holder.finishIc.setImageDrawable(getResources().getDrawable(R.drawable.wancheng));
				holder.finish.setText("已完成");
				holder.linearStepStatus.setBackgroundResource(R.drawable.finish);
				holder.finish.setTextColor(getResources().getColor(R.color.gree_bg));
				// Read once per bind and used by all three checks below.
				final String cur_userConfirm = map.get("userConfirm");

				// 客户可验收
				if ("1".equals(userType) && "0".equals(cur_userConfirm)) {
					holder.daiyans.setVisibility(View.VISIBLE);
					holder.daiyans.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							AlertDialog alertDialog = new AlertDialog.Builder(mContext).setTitle("是否确认")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											mUserConfirm = "1";
											WallProjectPlan.this.userConfirm(position, map.get("stepId"));
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

										}
									}).create();
							alertDialog.show();
						}
					});

				}

				// 已验收
				if ("1".equals(cur_userConfirm)) {
					holder.daiyans.setVisibility(View.VISIBLE);
					holder.daiyans.setText("已验收");
				}

				// 待验收
				if ("0".equals(cur_userConfirm)) {
					holder.daiyans.setVisibility(View.VISIBLE);
				}

			}

			return convertView;
		}

	}

	/**
	 * 用户确认该流程
	 * 
	 * @param index
	 * @param targetStepId
	 */
	private void userConfirm(final int index, final String targetStepId) {
		HttpUtils httpUtils = new HttpUtils();

		RequestParams params = new RequestParams();// 设置请求参数
		params.addBodyParameter("type", "2");// 设置请求参数
		params.addBodyParameter("projectId", projectId);// 设置请求参数
		params.addBodyParameter("stepId", targetStepId);// 设置请求参数
		params.addBodyParameter("userConfirm", mUserConfirm);// 设置请求参数

		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_EVALUATE, // 请求的网络路径
				params, // 参数
				new RequestCallBack<String>() { // 请求的回调函数

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {// 请求成功的调用的方法

						String result = responseInfo.result;

						JSONObject jo;
						try {
							jo = new JSONObject(result);
							if (jo.getString("status").equals("0")) {
								showToast(jo.getString("statusMsg"));
								// Throws when the reply lacks object "o", which skips the reload
								// and the stage-finish step after the toast.
								jo.getJSONObject("o");
								mAbHttpQueu.download(refreshItem);
								adapter.notifyDataSetChanged();

								// 如果该阶段是最后一步 就结束
								if (index == mList.size() - 1) {
									// 阶段结束
									WallProjectPlan.this.stepFinished(stepId, index);
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {// 请求失败的调用的方法
					}
				});

	}

	/**
	 * Holds one row's views, bound by ViewUtils.inject(holder, convertView); a fresh holder is
	 * made for each getView call, so nothing is cached between rows.
	 */
	class ViewHolder {
		@ViewInject(R.id.image)
		ImageView image;

		@ViewInject(R.id.finish)
		TextView finish;

		@ViewInject(R.id.commit)
		Button commit;

		@ViewInject(R.id.line)
		ImageView line;

		@ViewInject(R.id.linearStepStatus)
		LinearLayout linearStepStatus;

		@ViewInject(R.id.manyi)
		TextView manyi;
		@ViewInject(R.id.noManyi)
		TextView noManyi;
		@ViewInject(R.id.daiCheck)
		TextView daiyans;
		@ViewInject(R.id.jmay)
		TextView jmay;
		@ViewInject(R.id.finishic)
		ImageView finishIc;

		@ViewInject(R.id.icon)
		TextView num;
		@ViewInject(R.id.title)
		TextView title;

	}

}
