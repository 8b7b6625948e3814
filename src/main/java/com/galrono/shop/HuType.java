/*
 * Shows a screen with a header title and a visible back icon. Its two tappable layouts both open
 * FreeDesign with the same "type" and "title" extras, so either entry leads to the same booking
 * screen.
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

@ContentView(R.layout.huxing_appreciate)
public class HuType extends MyBase{
	@ViewInject(R.id.it_name)
	private TextView tname;
	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		fanhui.setVisibility(View.VISIBLE);
		tname.setVisibility(View.VISIBLE);
		tname.setText("户型鉴赏");
	}
	@OnClick(R.id.layout_appre1)
	private void desClick(View v){
		startActivity(new Intent(mContext,FreeDesign.class).putExtra("type", "type4").putExtra("title", "免费预约"));
	}
	
	@OnClick(R.id.layout_appre2)
	private void sectClick(View v){
		startActivity(new Intent(mContext,FreeDesign.class).putExtra("type", "type4").putExtra("title", "免费预约"));	
	}
}
