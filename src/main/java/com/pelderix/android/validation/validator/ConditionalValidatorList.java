/*
 * Runs a group of validators only when the subclass's shouldValidate accepts the value, and
 * otherwise passes. Inside the group, the first failure stops the run and is remembered, so
 * getValidationMessage must be called after validate to return that validator's message.
 */
package com.pelderix.android.validation.validator;

import android.content.Context;

public abstract class ConditionalValidatorList<VALUE> implements Validator<VALUE> {
    private Validator<VALUE> failedValidator;
    private Validator<VALUE>[] validators;

    ConditionalValidatorList() {
    }

    public ConditionalValidatorList<VALUE> withValidators(Validator<VALUE>... validators) {
        this.validators = validators;
        return this;
    }

    @Override
    public boolean validate(VALUE value) {
        // Reset on each run, so a pass or a skipped group yields a null message.
        failedValidator = null;
        if (shouldValidate(value)) {
            for (Validator<VALUE> validator : validators) {
                if (!validator.validate(value)) {
                    failedValidator = validator;
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public String getValidationMessage(Context ctx) {
        return (failedValidator != null) ? failedValidator.getValidationMessage(ctx) : null;
    }

    abstract boolean shouldValidate(VALUE value);
}
