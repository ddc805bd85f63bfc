/*
 * Keeps an ordered list of view holders, validates every one of them on request and reports the
 * failures to an optional listener. Holders are checked in the order they were added, which is
 * also the order the listener sees them in.
 */
package com.pelderix.android.validation;

import android.content.Context;
import android.view.View;

import com.pelderix.android.validation.holder.ValidateViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ValidateManager {
    private ArrayList<ValidateViewHolder> validators = new ArrayList<ValidateViewHolder>();
    private ValidateListener listener;

    public ValidateManager() {
    }

    public ValidateManager(ValidateListener listener) {
        this.listener = listener;
    }

    public <VALIDATOR> ValidateViewHolder<VALIDATOR> add(ValidateViewHolder<VALIDATOR> vvh) {
        validators.add(vvh);
        return vvh;
    }

    public void clear() {
        validators.clear();
    }

    public boolean remove(ValidateViewHolder vvh) {
        return validators.remove(vvh);
    }

    public ValidateViewHolder remove(int position) {
        return validators.remove(position);
    }

    /**
     * Removes only the first holder whose view equals the given one, and returns null when none
     * matches.
     */
    public ValidateViewHolder remove(View view) {
        final Iterator<ValidateViewHolder> iterator = validators.iterator();
        while (iterator.hasNext()) {
            ValidateViewHolder vvh = iterator.next();
            if (view.equals(vvh.getView())) {
                iterator.remove();
                return vvh;
            }
        }
        return null;
    }

    public boolean validate(Context context) {
        List<ValidateViewHolder> failed = new ArrayList<ValidateViewHolder>(validators.size());
        // Every holder runs, even after a failure, so each failing view shows its own error.
        for (ValidateViewHolder vvh : validators) {
            if (!vvh.validate(context))
                failed.add(vvh);
        }

        // The listener is called with an empty list too when everything passes.
        if (listener != null)
            listener.onValidationComplete(failed);

        return failed.isEmpty();
    }
}
