/*
 * Order list screen. setupTabView adds four tabs that all host MyIndent0, each taking its tag from
 * tagArray and its label from titleArray. onCreate then selects the tab named by the tag extra.
 * The tabs must exist before that selection, which is why setupTabView runs first.
 */
package com.galrono.shop;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 我的订单：四个MyIndent0标签页。MyIndent0按标签tag("全部"/"付款"/"待发货"/"待收货")取订单状态。
 * extra "tag"选中打开时的标签，可以是tag或标签上的字("待付款")，没有时打开"全部"。
 */
@ContentView(R.layout.my_indent)
public class MyIndent extends FragmentActivity {

	@ViewInject(R.id.tabhost)
	private FragmentTabHost mTabHost;
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	@ViewInject(R.id.it_name)
	private TextView tname;
	/**
	 * 标签tag，MyIndent0按这几个字取订单状态，不能改
	 */
	private String[] tagArray = {"全部", "付款", "待发货", "待收货"};
	/**
	 * 标签上显示的字
	 */
	private String[] titleArray = {"全部", "待付款", "待发货", "待收货"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		tname.setText("我的订单");
		tname.setVisibility(View.VISIBLE);
		fanhui.setVisibility(View.VISIBLE);
		fanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setupTabView();
		String tag = getIntent().getStringExtra("tag");
		LogUtils.d("tag == " + tag);
		// A tag matches either array. For example, "待付款" matches titleArray[1] and selects tab 1,
		// whose tag is "付款". Null or unknown values match nothing, so the first tab added stays
		// current.
		for (int i = 0; i < tagArray.length; i++) {
			if (tagArray[i].equals(tag) || titleArray[i].equals(tag)) {
				mTabHost.setCurrentTab(i);
			}
		}
	}

	private void setupTabView() {
		// setup has to come before addTab; realtabcontent is the container the tab fragments are
		// placed in.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.getTabWidget().setDividerDrawable(null);
		for (int i = 0; i < tagArray.length; i++) {
			TextView textView = new TextView(this);
			textView.setText(titleArray[i]);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(0, 20, 0, 20);
			// A plain TextView serves as the indicator, so the label and its 20px vertical padding
			// are set here.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tagArray[i]).setIndicator(textView);
			mTabHost.addTab(tabSpec, MyIndent0.class, null);
		}
	}
}
