/*
 * Validates which button of a RadioGroup is checked and shows failures in a separate TextView.
 * That TextView starts hidden and is hidden again whenever the checked button changes.
 */
package com.pelderix.android.validation.holder;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

public class RadioGroupValidateViewHolder extends BaseValidateViewHolder<RadioGroup, Integer> {
    private final RadioGroup view;
    private final TextView errorView;

    public RadioGroupValidateViewHolder(RadioGroup view, TextView errorView) {
        this.view = view;
        this.errorView = errorView;
        this.errorView.setVisibility(View.GONE);
        // This replaces any checked-change listener already set on the group, and one set later
        // would stop the error from hiding.
        this.view.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onValidateViewReset();
            }
        });
    }

    @Override
    public RadioGroup getView() {
        return view;
    }

    @Override
    protected Integer getViewValue() {
        // Yields View.NO_ID (-1) when no button is checked.
        return getView().getCheckedRadioButtonId();
    }

    @Override
    protected void onValidationFailure(String errorMessage) {
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(errorMessage);
    }

    protected void onValidateViewReset() {
        errorView.setVisibility(View.GONE);
    }
}
