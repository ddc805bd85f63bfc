/*
 * Base for holders that read a value from one view and pass it through an ordered list of
 * validators. Validation stops at the first failing validator, whose message goes to the subclass
 * through onValidationFailure. Subclasses supply the view, the way its value is read and the way
 * the error is shown.
 */
package com.pelderix.android.validation.holder;

import android.content.Context;
import android.view.View;

import com.pelderix.android.validation.validator.Validator;

import java.util.ArrayList;

public abstract class BaseValidateViewHolder<VIEW extends View, VALUE> implements ValidateFocusableViewHolder<Validator<VALUE>> {
    protected final ArrayList<Validator<VALUE>> validators = new ArrayList<Validator<VALUE>>();

    @Override
    public boolean validate(Context context) {
        // Views that are INVISIBLE or GONE count as valid and show no error.
        if (!shouldValidate())
            return true;
        VALUE value = getViewValue();

        for (Validator<VALUE> validator : validators) {
            if (!validator.validate(value)) {
                onValidationFailure(validator.getValidationMessage(context));
                return false;
            }
        }
        return true;
    }

    @Override
    public abstract VIEW getView();

    @Override
    public void focusView() {
        getView().requestFocusFromTouch();
    }

    @Override
    public ValidateViewHolder<Validator<VALUE>> addValidator(Validator<VALUE> validator) {
        validators.add(validator);
        return this;
    }

    protected abstract void onValidationFailure(String errorMessage);

    protected abstract VALUE getViewValue();

    protected boolean shouldValidate() {
        return getView().getVisibility() == View.VISIBLE;
    }
}
