/*
 * Fails when the value, such as a Spinner's selected position, is one of the given positions,
 * which are kept sorted for binary search. Its message is always null.
 */
package com.pelderix.android.validation.validator;

import android.content.Context;

import java.util.Arrays;

public class SpinnerNotSelectionValidator implements Validator<Integer> {
    private final int[] positions;

    public SpinnerNotSelectionValidator(int... positions) {
        this.positions = positions;

        if (this.positions.length > 1) {
            Arrays.sort(this.positions);
        }
    }

    @Override
    public boolean validate(Integer value) {
        if (this.positions.length == 1) {
            return this.positions[0] != value;
        }

        // With positions 0 and 3, value 3 fails and value 2 passes.
        return Arrays.binarySearch(this.positions, value) < 0;
    }

    @Override
    public String getValidationMessage(Context ctx) {
        return null;
    }
}
