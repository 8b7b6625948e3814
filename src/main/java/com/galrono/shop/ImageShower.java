/*
 * Full-screen picture screen whose only behaviour is closing: a tap on the picture finishes it.
 */
package com.galrono.shop;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 全屏看图，点击关闭。
 */
@ContentView(R.layout.image_shower)
public class ImageShower extends MyBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
	}

	/**
	 * Bound through the OnClick annotation once ViewUtils.inject has run.
	 */
	@OnClick(R.id.shower_img)
	public void closeClick(View v) {
		finish();
	}
}
