package com.pelderix.android.validation.validator;

import android.content.Context;

/**
 * One check on a view value. validate returns true when the value is acceptable.
 */
public interface Validator<VALUE> {
    boolean validate(VALUE value);

    /**
     * @param ctx context to obtain message
     * @return validation message if any, null if there is no message needed to be shown
     */
    String getValidationMessage(Context ctx);
}
