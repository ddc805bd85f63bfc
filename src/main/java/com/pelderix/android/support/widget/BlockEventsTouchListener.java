/*
 * Returns true for every touch, consuming it so the view's own touch handling never runs.
 */
package com.pelderix.android.support.widget;

import android.view.MotionEvent;
import android.view.View;

public class BlockEventsTouchListener implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}	
}
