/*
 * Passes only non-null text with at least one non-whitespace character, so "  " fails.
 */
package com.pelderix.android.validation.validator;

public class EmptyTextValidator extends BaseValidator<String> {
    @Override
    public boolean validate(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
