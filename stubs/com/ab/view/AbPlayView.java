// Stand-in for AndBase (com.ab): a carousel of pages, written from this app's callers.
package com.ab.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/** Pages are added with addView(View); one shows at a time, and startPlay() turns them every 3 s. */
public class AbPlayView extends ViewFlipper {

	private static final int PLAY_INTERVAL_MS = 3000;

	public AbPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFlipInterval(PLAY_INTERVAL_MS);
	}

	public void startPlay() {
		startFlipping();
	}
}
