/*
 * Hosts the app's five tab fragments, Main0 to Main4, in a FragmentTabHost with an icon and a
 * title under each tab, and opens the tab given by the "tag" extra. It also asks for a second back
 * press within three seconds before exiting.
 */
package com.galrono.shop;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.main_host)
public class MainTabHost extends FragmentActivity {

	/**
	 * This array, icArray and titleArray are matched by index, so R.array.bottom_name needs at
	 * least five entries.
	 */
	private Class<?> FragmentArray[] = { Main0.class, Main1.class,
			Main2.class, Main3.class, Main4.class };
	private int[] icArray = { R.drawable.loca_home, R.drawable.loca_fit,
			R.drawable.loca_house, R.drawable.loca_field, R.drawable.loca_me };
	private String[] titleArray = new String[]{};
	@ViewInject(R.id.tabhost)
	protected FragmentTabHost mTabHost;
	private long firstTime;
	private long secondTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		titleArray = getResources().getStringArray(R.array.bottom_name);

		setupTabView();

		// Missing extra falls back to tab 0.
		int tag = getIntent().getIntExtra("tag", 0);

		mTabHost.setCurrentTab(tag);

	}

	private void setupTabView() {
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.getTabWidget().setDividerDrawable(null);
		final int count = FragmentArray.length;
		for (int i = 0; i < count; i++) {
			// 给每个Tab按钮设置图标、文字和内容
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(titleArray[i])
					.setIndicator(getTabItemView(i));
			// 将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, FragmentArray[i], null);
		}
	}

	/**
	 * 给Tab按钮设置图标和文字
	 */
	private View getTabItemView(int index) {
		View view = LayoutInflater.from(this).inflate(R.layout.tab_bottom, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.iv_icon);
		imageView.setImageResource(icArray[index]);

		TextView textView = (TextView) view.findViewById(R.id.tv_font);
		textView.setText(titleArray[index]);

		return view;
	}

	/**
	 * 重写返回监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// firstTime starts at 0, so the first press shows the toast and stores its time; a second
		// press 2000 ms later exits, while one 3500 ms later shows the toast again and restarts
		// the window.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			secondTime = System.currentTimeMillis();
			if (secondTime - firstTime >= 3000) {
				firstTime = secondTime;
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			} else {
				this.finish();
				System.exit(0);
			}
			// A handled back press returns false without calling super, so the default back
			// handling never runs.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
