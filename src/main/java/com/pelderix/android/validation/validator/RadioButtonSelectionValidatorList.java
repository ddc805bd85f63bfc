/*
 * Runs its validators only while the given RadioButton is checked, and the validated value plays
 * no part in that choice.
 */
package com.pelderix.android.validation.validator;

import android.widget.RadioButton;

public class RadioButtonSelectionValidatorList<VALUE> extends ConditionalValidatorList<VALUE> {
    private final RadioButton view;

    public RadioButtonSelectionValidatorList(RadioButton view) {
        this.view = view;
    }

    @Override
    boolean shouldValidate(VALUE value) {
        return view.isChecked();
    }
}
