/*
 * Home fragment for the home-decoration section: it shows a title and routes taps to other
 * screens. The three free-service buttons check the userId that LoginActivity saved in the
 * "IJian1gou" preferences, and send a logged-out user to the login screen instead. The case and
 * tab buttons need no login.
 */
package com.galrono.shop;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.apache.commons.lang3.StringUtils;

public class Main1 extends Fragment {
	@ViewInject(R.id.it_name)
	TextView tname;
	private String userId;
	private SharedPreferences preferences;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view=inflater.inflate(R.layout.fitment, null);
		// The file name must match LoginActivity's; an empty userId means nobody is logged in.
		preferences=getActivity().getSharedPreferences("IJian1gou", Context.MODE_PRIVATE);
		userId=preferences.getString("userId", "");
		ViewUtils.inject(this, view);
		tname.setVisibility(View.VISIBLE);
		tname.setText("家装O2O");
		
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume, so that after returning from the login screen the service
		// buttons go straight through without recreating the fragment.
		userId=preferences.getString("userId", "");
	}
	// 免费设计按钮
	@OnClick(R.id.designBtn)
	private void designClick(View v) {
		
		if (StringUtils.isBlank(userId)) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}else {
			// FreeDesign gets a type code and a title; the three service buttons share that screen
			// and differ only in these two extras ("type1", "type2", "type3").
			startActivity(new Intent(getActivity(), FreeDesign.class)
			.putExtra("type", "type1").putExtra("title", "免费设计"));
		}	
	}

	// 免费量房按钮
	@OnClick(R.id.fangBtn)
	private void fangClick(View v) {
		if (StringUtils.isBlank(userId)) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}else {
			startActivity(new Intent(getActivity(), FreeDesign.class).putExtra("type", "type2").putExtra("title", "免费量房"));
		}
		
	}

	// 免费报价按钮
	@OnClick(R.id.priceBtn)
	private void priceClick(View v) {
		if (StringUtils.isBlank(userId)) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}else {
			startActivity(new Intent(getActivity(), FreeDesign.class).putExtra("type", "type3").putExtra("title", "免费报价"));
		}
		
	}
	// 家装案例
	@OnClick(R.id.fit_case)
	private void caseClick(View v) {
		startActivity(new Intent(getActivity(), FitmentCase.class));
	}
	// 管家快管的按钮点击事件
	@OnClick(R.id.kaung)
	private void stewardClick(View v){
		Intent intent=new Intent(getActivity(), MainTabHost.class);
		// The tag extra goes to MainTabHost: this button sends 3, the data button 2, and
		// LoginActivity sends 4.
		intent.putExtra("tag", 3);
		startActivity(intent);
	}
	// 数据按钮点击事件
	@OnClick(R.id.shuju)
	private void dataClick(View v){
		Intent intent=new Intent(getActivity(), MainTabHost.class);
		intent.putExtra("tag", 2);
		startActivity(intent);
	}
	
}
