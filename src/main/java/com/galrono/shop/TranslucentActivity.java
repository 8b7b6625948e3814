/*
 * Shows an alert-style screen. It swaps in a different image when the launching intent's "what"
 * extra is 1, and closes itself when the ok view is clicked.
 */
package com.galrono.shop;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.tran_alert_view)
public class TranslucentActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		// A missing extra reads as 0, so the layout's own image stays.
		if (getIntent().getIntExtra("what", 0) == 1) {
			ImageView image = (ImageView) this.findViewById(R.id.imageView);
			image.setImageResource(R.drawable.ii);
		}
	}
	
	@OnClick(R.id.ok)
	public void OKClick(View view) {
		finish();
	}
	
}
