/*
 * Hosts a product's reviews in four tabs titled all, good, medium and bad. Each tab is a
 * ProductEval01 whose tag is its title. productId is read from the intent before setupTabView,
 * because each tab indicator built by getTabItemView posts it to the review endpoint. When that
 * request succeeds, the indicator of tabs 1 to 3 shows the matching count from the response.
 */
package com.galrono.shop;

import com.Constant;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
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

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.product_eval)
public class ProductEval extends FragmentActivity{

	@ViewInject(R.id.tabhost)
	private FragmentTabHost mTabHost;
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	/**
	 * Written by each indicator's response callback. All four requests overwrite the same three
	 * fields.
	 */
	private String highScoreCount;
	private String midScoreCount;
	private String lowScoreCount;
	@ViewInject(R.id.it_name)
	private TextView tname;
	/**
	 * All entries are the same class, so the tabs differ only by the tag they receive.
	 */
	private Class<?> fragmentArray[] = {ProductEval01.class, ProductEval01.class, ProductEval01.class, ProductEval01.class};
	private String productId;
	/**
	 * The titles double as tab tags. ProductEval01 matches its tag against these same strings with
	 * contains, so changing a title changes which grade that tab loads.
	 */
	private String[] titleArray = {"全部", "好评", "中评", "差评"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Must be set before setupTabView, because every tab indicator's request sends it.
		productId = getIntent().getStringExtra("productId");
		tname.setText("商品评价");
		tname.setVisibility(View.VISIBLE);
		fanhui.setVisibility(View.VISIBLE);
		fanhui.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setupTabView();
	}
	private void setupTabView() {
		// setup must come before any addTab. realtabcontent is the container that holds the tab
		// fragments.
		mTabHost.setup(this, getSupportFragmentManager(),R.id.realtabcontent);
		mTabHost.getTabWidget().setDividerDrawable(null);
		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			// titleArray[i] becomes the tag that the fragment later reads with getTag().
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(titleArray[i]).setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
	}
	/**
	 * Returns the indicator at once and sends one POST for each call, so the screen makes four
	 * requests. The response fills the returned view later. For example, index 2 shows
	 * midScoreCount in tv_num between the two brackets, and index 0 shows no count.
	 */
	private View getTabItemView(int index) {
		View view = LayoutInflater.from(this).inflate(R.layout.product_eval_font, null);
		TextView textView = (TextView) view.findViewById(R.id.pr_font);
		textView.setText(titleArray[index]);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("productId", productId);
		http.send(HttpRequest.HttpMethod.POST, Constant.HTTP_HOME + Constant.HTTP_BUILD_SHOP_EVAL, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					LogUtils.d("mmmmResult---->"+result);
					JSONObject jo = new JSONObject(result);
					highScoreCount = jo.getString("highScoreCount");
					midScoreCount = jo.getString("midScoreCount");
					lowScoreCount = jo.getString("lowScoreCount");
					// The "all" tab shows only its title.
					if (index!=0) {
						TextView left_bra = (TextView) view.findViewById(R.id.tv_left_bra);
						TextView  rigth_bra = (TextView) view.findViewById(R.id.tv_right_bra);
						TextView num = (TextView) view.findViewById(R.id.tv_num);
						left_bra.setVisibility(View.VISIBLE);
						rigth_bra.setVisibility(View.VISIBLE);
						num.setVisibility(View.VISIBLE);
						if (index==1) {
							num.setText(highScoreCount);
						}
						if (index==2) {
							num.setText(midScoreCount);
						}
						if (index==3) {
							num.setText(lowScoreCount);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// On failure the indicator keeps just its title.
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
		return view;
	}
}
