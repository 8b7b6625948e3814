/*
 * Base activity for the address screens: onCreate sets mContext and preference, which subclasses
 * use after calling super.onCreate, and showToast shows a long toast through mContext.
 */
package com.galrono.shop;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

public class MyBase extends Activity {
	protected Context mContext;
	protected SharedPreferences preference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		preference = getSharedPreferences("IJian1gou", Context.MODE_PRIVATE);
	}

	/**
	 * Closes the screen; it takes a View so it can serve as a click handler.
	 */
	public void back(View v) {
		finish();
	}

	public void showToast(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
	}

	static class MyHandler extends Handler {

	}
}
