/*
 * Ties one view to its validators; validate returns false on failure, and addValidator returns the
 * holder for chaining.
 */
package com.pelderix.android.validation.holder;

import android.content.Context;
import android.view.View;

public interface ValidateViewHolder<VALIDATOR> {
    boolean validate(Context context);

    View getView();

    ValidateViewHolder<VALIDATOR> addValidator(VALIDATOR validator);
}
