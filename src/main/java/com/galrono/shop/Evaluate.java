/*
 * Lets the user rate and review a product passed in by Intent extras. It displays the product
 * image and title, and tracks the rating bar in score. When the review button is clicked with
 * non-blank text, it posts the review to the server. A reply with status "0" shows its message and
 * closes the screen.
 */
package com.galrono.shop;

import com.Constant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价晒单
 */
@ContentView(R.layout.evaluate)
public class Evaluate extends MyBase{
	@ViewInject(R.id.bu_de_img)
	ImageView de_img;
	@ViewInject(R.id.bu_de_title)
	TextView de_title;
	@ViewInject(R.id.bu_de_input)
	EditText content;
	@ViewInject(R.id.small_ratingbar)
	RatingBar small_ratingbar;

	@ViewInject(R.id.it_name)
	TextView tname;
	@ViewInject(R.id.fanhui)
	ImageView fanhui;

	/**
	 * Stays 0 unless the rating bar changes, so an untouched bar submits a score of "0".
	 */
	private int score;// 评分
	private String contentStr;// 评论内容
	private String phoneStr;// 手机号

	  private String productId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		preference = getSharedPreferences("IJian1gou", MODE_PRIVATE);
		// Read from the "IJian1gou" preferences under the key "phomeStr". It falls back to an
		// empty string and is sent as phoneNumber with the review.
		phoneStr = preference.getString("phomeStr", "");//获取用户电话号码
		LogUtils.d("hao--->"+phoneStr);
		Intent it = getIntent();
		String img =it.getStringExtra("img");
		String title=it.getStringExtra("title");
		 productId =it.getStringExtra("productId");
		LogUtils.d("id--->"+productId);

		de_title.setText(title);
			/*
	 * 初始化控件中的参数
	 */

		BitmapUtils bitmapUtils = new BitmapUtils(mContext);
		bitmapUtils.display(de_img, img);

			fanhui.setVisibility(View.VISIBLE);
		tname.setText("评价晒单");
		tname.setVisibility(View.VISIBLE);

			 small_ratingbar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
										boolean fromUser) {
				// Rounds up fractional star ratings, for example 3.5 becomes 4 and 0.5 becomes 1.
				score = (int) Math.ceil(rating);// 向上取整
				LogUtils.d("dd-->" + score);

			}
		});
	}

	/**
	 * 点击事件
	 */
	@OnClick(R.id.habting)
	private void EvalClick(View v) {
		// Trimmed so input made only of whitespace counts as blank and gets the prompt instead of
		// a request.
		contentStr = content.getText().toString().trim();
				if (StringUtils.isBlank(contentStr)) {
			showToast("请输入内容");
		} else {
			EvalMethod();
		}
	}

	/**
	 * 评论方法
	 */
	private void EvalMethod() {

		// Sends the review as a POST form with type "insert" plus the product id, score, text and
		// phone number captured earlier.
		final String url = Constant.HTTP_HOME + Constant.HTTP_BUILD_SHOP_EVAL;// 地址
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "insert");
		params.addBodyParameter("productId", productId);
		params.addBodyParameter("score", score+"");
		params.addBodyParameter("content", contentStr);
		params.addBodyParameter("phoneNumber", phoneStr);
		LogUtils.d("jieguo--->"+score+"\n"+contentStr);
		httpUtils.send(HttpRequest.HttpMethod.POST ,url , params,
				new RequestCallBack<String>(){


					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
				{
						String result = responseInfo.result;
						LogUtils.d("reuslt--->"+result);
						try {
							JSONObject jo = new JSONObject(result);
							// Only status "0" shows the server message and finishes the activity.
							// Any other status leaves the screen open with no message, and
							// unparsable JSON or a missing key is printed to the stack trace.
							if(jo.getString("status").equals("0")){
							showToast(jo.getString("statusMsg"));
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg)
				{
					}
				});
	}

}
