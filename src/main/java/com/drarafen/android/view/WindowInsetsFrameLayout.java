/*
 * FrameLayout that remembers the last window insets it was given and replays them to each child
 * added afterwards, so a late child gets insets without waiting for another inset pass.
 */
package com.drarafen.android.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class WindowInsetsFrameLayout extends FrameLayout implements ViewGroup.OnHierarchyChangeListener {
	private WindowInsets insets;

	public WindowInsetsFrameLayout(Context context) {
		this(context, null);
	}

	public WindowInsetsFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WindowInsetsFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// The hierarchy callback and WindowInsets both need API 20; this takes the view group's
		// single hierarchy-listener slot, so a listener set elsewhere would replace it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			setOnHierarchyChangeListener(this);
		}
	}

	@Override
	public WindowInsets onApplyWindowInsets(WindowInsets insets) {
		this.insets = insets;
		return super.onApplyWindowInsets(insets);
	}

	@Override
	@RequiresApi(api = Build.VERSION_CODES.KITKAT_WATCH)
	public void onChildViewAdded(View parent, View child) {
		if (insets != null) {
			child.dispatchApplyWindowInsets(insets);
		}
	}

	@Override
	public void onChildViewRemoved(View parent, View child) {

	}
}
