/*
 * Callback that receives the holders that failed after each validation pass, in the order they
 * were added.
 */
package com.pelderix.android.validation;

import com.pelderix.android.validation.holder.ValidateViewHolder;

import java.util.List;

public interface ValidateListener {
    void onValidationComplete(List<ValidateViewHolder> failedValidators);
}
