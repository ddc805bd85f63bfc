/*
 * Checks a string's length against optional inclusive minimum and maximum bounds, each of which
 * may carry its own message. validate records which bound failed in minValid and maxValid, and
 * getValidationMessage reads those flags, so the message reflects only the latest validate call. A
 * bound without its own message falls back to the general message from BaseValidator.
 */
package com.pelderix.android.validation.validator;

import android.content.Context;

public class LimitLenTextValidator extends BaseValidator<String> {
    protected Number minLen, maxLen;
    protected MessageSource minMessageSource, maxMessageSource;
    /**
     * Both start true so that, before any validation, the general message is returned.
     */
    protected boolean minValid = true, maxValid = true;

    public LimitLenTextValidator withMinMaxLen(Number min, Number max) {
        minLen = min;
        maxLen = max;
        return this;
    }

    public LimitLenTextValidator withMinLen(Number len) {
        minLen = len;
        return this;
    }

    public LimitLenTextValidator withMinLen(Number len, int msgId, Object... params) {
        minLen = len;
        minMessageSource = MessageSource.fromResource(msgId, params);
        return this;
    }

    public LimitLenTextValidator withMinLen(Number len, String msgFormat) {
        minLen = len;
        minMessageSource = MessageSource.fromString(msgFormat);
        return this;
    }

    public LimitLenTextValidator withMinLen(Number len, MessageSource messageSource) {
        minLen = len;
        minMessageSource = messageSource;
        return this;
    }

    public LimitLenTextValidator withMaxLen(Number len) {
        maxLen = len;
        return this;
    }

    public LimitLenTextValidator withMaxLen(Number len, int msgId, Object... params) {
        maxLen = len;
        maxMessageSource = MessageSource.fromResource(msgId, params);
        return this;
    }

    public LimitLenTextValidator withMaxLen(Number len, String msgFormat) {
        maxLen = len;
        maxMessageSource = MessageSource.fromString(msgFormat);
        return this;
    }

    public LimitLenTextValidator withMaxLen(Number len, MessageSource messageSource) {
        maxLen = len;
        maxMessageSource = messageSource;
        return this;
    }

    @Override
    public boolean validate(String value) {
        // A null value counts as length 0, so it fails any minimum above 0.
        int len = (value != null) ? value.length() : 0;
        // Bounds are inclusive and compared as ints. With minimum 3 and maximum 10, "ab" (length
        // 2) fails the minimum, while "abc" (3) and a 10-character string pass.
        minValid = (minLen == null) || (minLen.intValue() <= len);
        maxValid = (maxLen == null) || (maxLen.intValue() >= len);
        return minValid && maxValid;
    }

    @Override
    public String getValidationMessage(Context ctx) {
        // The minimum is checked first, though both flags can only be false together when the
        // minimum exceeds the maximum.
        if (!minValid)
            return (minMessageSource != null) ? minMessageSource.getString(ctx) : super.getValidationMessage(ctx);
        if (!maxValid)
            return (maxMessageSource != null) ? maxMessageSource.getString(ctx) : super.getValidationMessage(ctx);
        return super.getValidationMessage(ctx);
    }
}
