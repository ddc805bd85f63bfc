/*
 * Fails for null or View.NO_ID, the id a RadioGroup reports when no button is checked.
 */
package com.pelderix.android.validation.validator;

import android.view.View;

public class RadioGroupSelectionValidator extends BaseValidator<Integer> {

    @Override
    public boolean validate(Integer value) {
        return (value != null) && (value != View.NO_ID);
    }
}
