/*
 * Image button counterpart of SelectableButton: each constructor ends with
 * ControlsViewUtils.initSelectableView, given the XML attributes or null.
 */
package com.drarafen.android.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import com.drarafen.android.util.ControlsViewUtils;

public class SelectableImageButton extends AppCompatImageButton {
	public SelectableImageButton(Context context) {
		super(context);
		ControlsViewUtils.initSelectableView(this, context, null);
	}

	public SelectableImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		ControlsViewUtils.initSelectableView(this, context, attrs);
	}

	/**
	 * Only the superclass sees the style attribute; initSelectableView gets just the context and
	 * attributes.
	 */
	public SelectableImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		ControlsViewUtils.initSelectableView(this, context, attrs);
	}
}
