/*
 * FrameLayout that runs ControlsViewUtils.initSelectableView on itself in every constructor once
 * the superclass has built the view, sharing the setup of the other Selectable views.
 */
package com.drarafen.android.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.drarafen.android.util.ControlsViewUtils;

public class SelectableFrameLayout extends FrameLayout {
	public SelectableFrameLayout(@NonNull Context context) {
		super(context);
		// No attributes exist here, so null is passed.
		ControlsViewUtils.initSelectableView(this, context, null);
	}

	public SelectableFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		ControlsViewUtils.initSelectableView(this, context, attrs);
	}

	public SelectableFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		ControlsViewUtils.initSelectableView(this, context, attrs);
	}
}
