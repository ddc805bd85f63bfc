package com.pelderix.android.support.event;

import android.support.v4.app.FragmentActivity;

/**
 * Posted when the user cancels the shared internet request dialog of the activity.
 */
public class InternetRequestDialogCancelEvent extends DialogEvent {

    public InternetRequestDialogCancelEvent(FragmentActivity activity) {
        super(activity, 0, null);
    }
}
