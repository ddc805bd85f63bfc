/*
 * Passes only when the whole string matches the pattern, as Matcher.matches requires; with \d+,
 * "12" passes and "12a" fails.
 */
package com.pelderix.android.validation.validator;

import java.util.regex.Pattern;

public class PatternValidator extends BaseValidator<String> {
    private final Pattern pattern;

    public PatternValidator(Pattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public boolean validate(String value) {
        return pattern.matcher(value).matches();
    }
}
