/*
 * Parses a string with the given NumberFormat and checks the number against optional inclusive
 * minimum and maximum values, each with its own optional message. validate stores which bound
 * failed and getValidationMessage reads that, so a message belongs to the latest validate call. A
 * bound without its own message, or text that cannot be parsed, falls back to the general message.
 */
package com.pelderix.android.validation.validator;

import android.content.Context;

import java.text.NumberFormat;
import java.text.ParseException;

public class NumberTextValidator extends BaseValidator<String> {
    protected Number minValue, maxValue;
    protected MessageSource minMessageSource, maxMessageSource;
    protected boolean minValid = true, maxValid = true;
    /**
     * Its locale decides which characters count as decimal and grouping separators.
     */
    protected final NumberFormat formatter;

    public NumberTextValidator(NumberFormat formatter) {
        this.formatter = formatter;
    }

    public NumberTextValidator withMinValue(Number value) {
        minValue = value;
        return this;
    }

    public NumberTextValidator withMinValue(Number value, int msgId, Object... params) {
        minValue = value;
        minMessageSource = MessageSource.fromResource(msgId, params);
        return this;
    }

    public NumberTextValidator withMinValue(Number value, String msgFormat) {
        minValue = value;
        minMessageSource = MessageSource.fromString(msgFormat);
        return this;
    }

    public NumberTextValidator withMinValue(Number value, MessageSource messageSource) {
        minValue = value;
        minMessageSource = messageSource;
        return this;
    }

    public NumberTextValidator withMaxValue(Number value) {
        maxValue = value;
        return this;
    }

    public NumberTextValidator withMaxValue(Number value, int msgId, Object... params) {
        maxValue = value;
        maxMessageSource = MessageSource.fromResource(msgId, params);
        return this;
    }

    public NumberTextValidator withMaxValue(Number value, String msgFormat) {
        maxValue = value;
        maxMessageSource = MessageSource.fromString(msgFormat);
        return this;
    }

    public NumberTextValidator withMaxValue(Number value, MessageSource messageSource) {
        maxValue = value;
        maxMessageSource = messageSource;
        return this;
    }

    @Override
    public boolean validate(String value) {
        try {
            // parse(String) reads a number from the start of the text and may leave the rest, so
            // "12abc" gives 12. Only text with no leading number throws ParseException.
            final Number number = formatter.parse(value);
            // Values are compared as doubles. With minimum 1 and maximum 10, "10" passes and "15"
            // fails only the maximum.
            minValid = (minValue == null) || minValue.doubleValue() <= number.doubleValue();
            maxValid = (maxValue == null) || maxValue.doubleValue() >= number.doubleValue();
            return minValid && maxValid;
        } catch (ParseException e) {
            // Neither bound failed, so the general message is shown.
            minValid = maxValid = true;
            return false;
        }
    }

    @Override
    public String getValidationMessage(Context ctx) {
        if (!minValid)
            return (minMessageSource != null) ? minMessageSource.getString(ctx) : super.getValidationMessage(ctx);
        if (!maxValid)
            return (maxMessageSource != null) ? maxMessageSource.getString(ctx) : super.getValidationMessage(ctx);
        return super.getValidationMessage(ctx);
    }
}
