/*
 * Runs its validators only while another Spinner's selected position is one of the given
 * positions. With no positions given, they never run.
 */
package com.pelderix.android.validation.validator;

import android.widget.Spinner;

import java.util.Arrays;

public class RelativeSpinnerSelectionValidatorList<VALUE> extends ConditionalValidatorList<VALUE> {
    private final Spinner view;
    private final int[] positions;

    public RelativeSpinnerSelectionValidatorList(Spinner view, int... positions) {
        this.view = view;
        this.positions = positions;

        if (this.positions.length > 1) {
            Arrays.sort(this.positions);
        }
    }

    @Override
    boolean shouldValidate(VALUE value) {
        int position = view.getSelectedItemPosition();
        // A single position is compared directly, since no sort was done for it.
        if (this.positions.length == 1) {
            return this.positions[0] == position;
        }

        return Arrays.binarySearch(this.positions, position) >= 0;
    }
}
