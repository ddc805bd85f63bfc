/*
 * Common base for events that dialogs post on the shared bus. Each event carries the owning
 * activity, a request id and optional extra arguments. The match overloads let a subscriber ignore
 * events meant for another screen or another request.
 */
package com.pelderix.android.support.event;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public abstract class DialogEvent {

    protected final FragmentActivity activity;
    protected final int id;
    protected final Bundle args;

    protected DialogEvent(FragmentActivity activity, int id, Bundle args) {
        this.activity = activity;
        this.id = id;
        this.args = args;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public int getId() {
        return id;
    }

    public Bundle getArguments() {
        return args;
    }

    public boolean match(int id) {
        return this.id == id;
    }

    /**
     * Activities are compared by identity, so an event created before a configuration change will
     * not match the recreated activity.
     */
    public boolean match(FragmentActivity activity) {
        return this.activity == activity;
    }

    public boolean match(FragmentActivity activity, int id) {
        return this.activity == activity && this.id == id;
    }

    /**
     * A detached fragment returns a null activity, so it matches only events that were created
     * with a null activity.
     */
    public boolean match(Fragment fragment) {
        return activity == fragment.getActivity();
    }

    public boolean match(Fragment fragment, int id) {
        return activity == fragment.getActivity() && this.id == id;
    }
}
