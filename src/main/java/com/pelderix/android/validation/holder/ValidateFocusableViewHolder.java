/*
 * Holder that can also move the user's attention to its view after a failed check.
 */
package com.pelderix.android.validation.holder;

public interface ValidateFocusableViewHolder<VALIDATOR> extends ValidateViewHolder<VALIDATOR> {
    void focusView();
}
