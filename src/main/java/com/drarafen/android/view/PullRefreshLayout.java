/*
 * Pull-to-refresh container that stops intercepting a gesture once the finger has moved sideways
 * farther than the system touch slop, so horizontal drags reach the children instead of starting a
 * refresh.
 */
package com.drarafen.android.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class PullRefreshLayout extends SwipeRefreshLayout {
	private int mTouchSlop;
	private float mPrevX;

	public PullRefreshLayout(@NonNull Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public PullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only set on touch-down, so each move is measured from where the gesture started,
				// not from the previous move.
				mPrevX = event.getX();
				break;

			case MotionEvent.ACTION_MOVE:
				float eventX = event.getX();
				float xDiff = Math.abs(eventX - mPrevX);

				if (xDiff > mTouchSlop) {
					return false;
				}
		}

		return super.onInterceptTouchEvent(event);
	}
}
