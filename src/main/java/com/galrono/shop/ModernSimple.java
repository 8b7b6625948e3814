/*
 * Shows a style detail screen titled 现代简约 with six room tabs and an image that opens ImageShower.
 * Each tab's click handler marks its own tab as selected with the hong text colour and the
 * font_home background, and resets the other five to hei_bg on moder_bg. Since every handler
 * writes all six tabs, exactly one tab looks selected after any tab click, whatever was selected
 * before. Adding a tab means adding its reset to every handler and writing a new handler that
 * resets all the others.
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

/**
 * 现代简约
 */
@ContentView(R.layout.modern_simple)
public class ModernSimple extends MyBase {

	@ViewInject(R.id.fanhui)
	private ImageView fanhui;
	@ViewInject(R.id.it_name)
	private TextView tname;
	@ViewInject(R.id.saloon)
	private TextView saloon;
	@ViewInject(R.id.master)
	private TextView master;
	@ViewInject(R.id.child)
	private TextView child;
	@ViewInject(R.id.room)
	private TextView room;
	@ViewInject(R.id.kitchen)
	private TextView kitchen;
	@ViewInject(R.id.toilet)
	private TextView toilet;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // With @ContentView this sets the layout, injects the fields and binds the @OnClick
		 // handlers, so no field is usable before it.
		 ViewUtils.inject(this);
		 
		fanhui.setVisibility(View.VISIBLE);
		tname.setVisibility(View.VISIBLE);
		
		tname.setText("现代简约");
		
		
	}
	@OnClick(R.id.image)
	public void show(View v){
		this.startActivity(new Intent(ModernSimple.this, ImageShower.class));
		
	}
	/**
	 * 控制选中状态的改变
	 */
	@OnClick(R.id.saloon)
	public void keClick(View v){
		saloon.setTextColor(getResources().getColor(
				R.color.hong));
		saloon.setBackgroundResource(R.color.font_home);
		master.setTextColor(getResources().getColor(
				R.color.hei_bg));
		master.setBackgroundResource(R.color.moder_bg);
		child.setTextColor(getResources().getColor(
				R.color.hei_bg));
		child.setBackgroundResource(R.color.moder_bg);
		room.setTextColor(getResources().getColor(
				R.color.hei_bg));
		room.setBackgroundResource(R.color.moder_bg);
		kitchen.setTextColor(getResources().getColor(
				R.color.hei_bg));
		kitchen.setBackgroundResource(R.color.moder_bg);
		toilet.setTextColor(getResources().getColor(
				R.color.hei_bg));
		toilet.setBackgroundResource(R.color.moder_bg);
	}
	@OnClick(R.id.master)
	public void zhuClick(View v){
		master.setTextColor(getResources().getColor(
				R.color.hong));
		master.setBackgroundResource(R.color.font_home);
		saloon.setTextColor(getResources().getColor(
				R.color.hei_bg));
		saloon.setBackgroundResource(R.color.moder_bg);
		child.setTextColor(getResources().getColor(
				R.color.hei_bg));
		child.setBackgroundResource(R.color.moder_bg);
		room.setTextColor(getResources().getColor(
				R.color.hei_bg));
		room.setBackgroundResource(R.color.moder_bg);
		kitchen.setTextColor(getResources().getColor(
				R.color.hei_bg));
		kitchen.setBackgroundResource(R.color.moder_bg);
		toilet.setTextColor(getResources().getColor(
				R.color.hei_bg));
		toilet.setBackgroundResource(R.color.moder_bg);
		
	}
	@OnClick(R.id.child)
	public void haiClick(View v){
		child.setTextColor(getResources().getColor(
				R.color.hong));
		child.setBackgroundResource(R.color.font_home);
		saloon.setTextColor(getResources().getColor(
				R.color.hei_bg));
		saloon.setBackgroundResource(R.color.moder_bg);
		master.setTextColor(getResources().getColor(
				R.color.hei_bg));
		master.setBackgroundResource(R.color.moder_bg);
		room.setTextColor(getResources().getColor(
				R.color.hei_bg));
		room.setBackgroundResource(R.color.moder_bg);
		kitchen.setTextColor(getResources().getColor(
				R.color.hei_bg));
		kitchen.setBackgroundResource(R.color.moder_bg);
		toilet.setTextColor(getResources().getColor(
				R.color.hei_bg));
		toilet.setBackgroundResource(R.color.moder_bg);
	}
	@OnClick(R.id.room)
	public void canClick(View v){
		room.setTextColor(getResources().getColor(
				R.color.hong));
		room.setBackgroundResource(R.color.font_home);
		saloon.setTextColor(getResources().getColor(
				R.color.hei_bg));
		saloon.setBackgroundResource(R.color.moder_bg);
		master.setTextColor(getResources().getColor(
				R.color.hei_bg));
		master.setBackgroundResource(R.color.moder_bg);
		child.setTextColor(getResources().getColor(
				R.color.hei_bg));
		child.setBackgroundResource(R.color.moder_bg);
		kitchen.setTextColor(getResources().getColor(
				R.color.hei_bg));
		kitchen.setBackgroundResource(R.color.moder_bg);
		toilet.setTextColor(getResources().getColor(
				R.color.hei_bg));
		toilet.setBackgroundResource(R.color.moder_bg);
	}
	@OnClick(R.id.kitchen)
	public void chuClick(View v){
		kitchen.setTextColor(getResources().getColor(
				R.color.hong));
		kitchen.setBackgroundResource(R.color.font_home);
		saloon.setTextColor(getResources().getColor(
				R.color.hei_bg));
		saloon.setBackgroundResource(R.color.moder_bg);
		master.setTextColor(getResources().getColor(
				R.color.hei_bg));
		master.setBackgroundResource(R.color.moder_bg);
		child.setTextColor(getResources().getColor(
				R.color.hei_bg));
		child.setBackgroundResource(R.color.moder_bg);
		room.setTextColor(getResources().getColor(
				R.color.hei_bg));
		room.setBackgroundResource(R.color.moder_bg);
		toilet.setTextColor(getResources().getColor(
				R.color.hei_bg));
		toilet.setBackgroundResource(R.color.moder_bg);
	}
	@OnClick(R.id.toilet)
	public void cheClick(View v){
		toilet.setTextColor(getResources().getColor(
				R.color.hong));
		toilet.setBackgroundResource(R.color.font_home);
		saloon.setTextColor(getResources().getColor(
				R.color.hei_bg));
		saloon.setBackgroundResource(R.color.moder_bg);
		master.setTextColor(getResources().getColor(
				R.color.hei_bg));
		master.setBackgroundResource(R.color.moder_bg);
		child.setTextColor(getResources().getColor(
				R.color.hei_bg));
		child.setBackgroundResource(R.color.moder_bg);
		room.setTextColor(getResources().getColor(
				R.color.hei_bg));
		room.setBackgroundResource(R.color.moder_bg);
		kitchen.setTextColor(getResources().getColor(
				R.color.hei_bg));
		kitchen.setBackgroundResource(R.color.moder_bg);
	}

}
