/*
 * Button whose constructors each run ControlsViewUtils.initSelectableView on itself after the base
 * setup, passing the XML attributes when there are any.
 */
package com.drarafen.android.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.drarafen.android.util.ControlsViewUtils;

public class SelectableButton extends AppCompatButton {
	public SelectableButton(Context context) {
		super(context);
		// The code-only constructor has no attribute set, so null is passed.
		ControlsViewUtils.initSelectableView(this, context, null);
	}

	public SelectableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		ControlsViewUtils.initSelectableView(this, context, attrs);
	}

	public SelectableButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		ControlsViewUtils.initSelectableView(this, context, attrs);
	}
}
