/*
 * Runs its validators only while another Spinner's selected position is outside the given
 * positions. With no positions given, they always run.
 */
package com.pelderix.android.validation.validator;

import android.widget.Spinner;

import java.util.Arrays;

public class RelativeSpinnerNotSelectionValidatorList<VALUE> extends ConditionalValidatorList<VALUE> {
    private final Spinner view;
    private final int[] positions;

    public RelativeSpinnerNotSelectionValidatorList(Spinner view, int... positions) {
        this.view = view;
        this.positions = positions;

        // Sorting makes the binary search below valid. It reorders the caller's array when one was
        // passed instead of separate arguments.
        if (this.positions.length > 1) {
            Arrays.sort(this.positions);
        }
    }

    @Override
    boolean shouldValidate(VALUE value) {
        int position = view.getSelectedItemPosition();
        if (this.positions.length == 1) {
            return this.positions[0] != position;
        }

        return Arrays.binarySearch(this.positions, position) < 0;
    }
}
