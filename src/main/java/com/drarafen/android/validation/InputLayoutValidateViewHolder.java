/*
 * Validation holder that checks the EditText inside a TextInputLayout through the superclass, and
 * shows or clears the failure reason as the layout's error.
 */
package com.drarafen.android.validation;

import android.support.design.widget.TextInputLayout;

import com.pelderix.android.validation.holder.TextViewValidateViewHolder;

public class InputLayoutValidateViewHolder extends TextViewValidateViewHolder {

	private final TextInputLayout view;

	public InputLayoutValidateViewHolder(TextInputLayout view) {
		// The layout must already hold its EditText, since getEditText returns null otherwise.
		super(view.getEditText());
		this.view = view;
	}

	@Override
	protected void onValidationFailure(String reason) {
		view.setError(reason);
	}

	@Override
	protected void onValidateViewReset() {
		view.setError(null);
	}
}
