/*
 * Passes when the DateFormat can parse a date from the start of the string. Text after a parsable
 * date still passes, because parse(String) need not consume the whole string.
 */
package com.pelderix.android.validation.validator;

import java.text.DateFormat;
import java.text.ParseException;

public class DateValidator extends BaseValidator<String> {
    private final DateFormat dateFormat;

    public DateValidator(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    @Override
    public boolean validate(String value) {
        try {
            return dateFormat.parse(value) != null;
        } catch (ParseException e) {
            return false;
        }
    }
}
