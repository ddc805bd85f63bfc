/*
 * Base for validators whose failure message comes from a MessageSource set through one of the
 * chained withMessage calls. The message is resolved only when requested, using the Context given
 * at that time.
 */
package com.pelderix.android.validation.validator;

import android.content.Context;

public abstract class BaseValidator<VALUE> implements Validator<VALUE> {
    protected MessageSource messageSource;

    BaseValidator() {
    }

    public BaseValidator<VALUE> withMessage(int messageId, Object... params) {
        messageSource = MessageSource.fromResource(messageId, params);
        return this;
    }

    public BaseValidator<VALUE> withMessage(String msgFormat) {
        messageSource = MessageSource.fromString(msgFormat);
        return this;
    }

    public BaseValidator<VALUE> withMessage(MessageSource messageSource) {
        this.messageSource = messageSource;
        return this;
    }

    @Override
    public String getValidationMessage(Context ctx) {
        try {
            return messageSource.getString(ctx);
        } catch (NullPointerException ex) {
            if (messageSource == null)
                throw new IllegalArgumentException("Did you forgot to set message source?");
            throw ex;
        }
    }
}
