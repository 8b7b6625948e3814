/*
 * Activity that only calls the superclass onCreate and sets no content view.
 */
package com.galrono.shop;

import android.app.Activity;
import android.os.Bundle;

public class DialogActivity extends Activity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
	}

	
	
}
