/*
 * Validates a Spinner's selected position. A failure shows no message, and focusing the holder
 * opens the spinner's dropdown instead of requesting focus.
 */
package com.pelderix.android.validation.holder;

import android.widget.Spinner;

public class SpinnerValidateViewHolder extends BaseValidateViewHolder<Spinner, Integer> {
    private final Spinner view;

    public SpinnerValidateViewHolder(Spinner view) {
        this.view = view;
    }

    @Override
    public Spinner getView() {
        return view;
    }

    @Override
    protected Integer getViewValue() {
        // AdapterView.INVALID_POSITION (-1) when nothing is selected.
        return getView().getSelectedItemPosition();
    }

    @Override
    public void focusView() {
        getView().performClick();
    }

    @Override
    public void onValidationFailure(String errorMessage) {
    }
}
