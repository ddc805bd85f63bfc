/*
 * Runs its validators only for non-empty text, and " " still counts as non-empty.
 */
package com.pelderix.android.validation.validator;

public class NotEmptyValidatorList extends ConditionalValidatorList<String> {

    @Override
    boolean shouldValidate(String value) {
        return value != null && value.length() > 0;
    }
}
