/*
 * Shows a screen with a back icon and a fixed title, where tapping the home_meal_l1 item opens
 * HomeMealDetails.
 */
package com.galrono.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.home_meal)
public class HomeMeal extends MyBase {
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
		tname.setText("家装风格");
	}

	@OnClick(R.id.home_meal_l1)
	public void huClick(View v) {
		// The Intent carries no extras, so HomeMealDetails receives nothing about which item was
		// tapped.
		Intent intent = new Intent(this, HomeMealDetails.class);
		startActivity(intent);
	}

}
