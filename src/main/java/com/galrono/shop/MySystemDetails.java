/*
 * Shows one notice from four Intent string extras ("theme", "content", "from", "mTime") in the
 * detail views and titles the screen "消息详情" (message details).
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

@ContentView(R.layout.my_system_details)
public class MySystemDetails extends MyBase{
	
	@ViewInject(R.id.tv_small_title)
	private TextView small_title;
	@ViewInject(R.id.tv_title)
	private TextView title;
	@ViewInject(R.id.tv_content)
	private TextView mContent;
	@ViewInject(R.id.tv_date)
	private TextView date;
	
	@ViewInject(R.id.it_name)
	private TextView itname;
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	
	private String theme,content,from,mTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		Intent intent = getIntent();
		
		theme = intent.getStringExtra("theme");
		content = intent.getStringExtra("content");
		from = intent.getStringExtra("from");
		mTime = intent.getStringExtra("mTime");
		
		// MySystem passes only "theme", so the other three come back null from getStringExtra and
		// their views show empty text.
		title.setText(theme);
		date.setText(mTime);
		small_title.setText(from);
		mContent.setText(content);
		
		itname.setVisibility(View.VISIBLE);
		itname.setText("消息详情");
		fanhui.setVisibility(View.VISIBLE);
	}
	
}
