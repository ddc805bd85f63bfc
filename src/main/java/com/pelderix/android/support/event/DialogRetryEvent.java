/*
 * Carries the same activity, request id and arguments as its base and adds no state of its own, so
 * subscribers tell it apart only by type.
 */
package com.pelderix.android.support.event;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class DialogRetryEvent extends DialogEvent {

    public DialogRetryEvent(FragmentActivity activity, int requestId, Bundle args) {
        super(activity, requestId, args);
    }
}
