/*
 * Dialog event posted when a dialog ends; the cancelled flag is true when posted from a dialog's
 * cancel callback and false when posted after a button click.
 */
package com.pelderix.android.support.event;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class DialogCloseEvent extends DialogEvent {

    private final boolean cancelled;

    public DialogCloseEvent(FragmentActivity activity, int requestId, Bundle args, boolean cancelled) {
        super(activity, requestId, args);
        this.cancelled = cancelled;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
