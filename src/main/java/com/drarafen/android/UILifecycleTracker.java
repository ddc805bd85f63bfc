/*
 * Tracks whether any activity of the app is in the foreground and sends a local broadcast when
 * that changes. Lifecycle callbacks feed onStateChange, which remembers the most recently started
 * or resumed activity and ignores pause, stop and destroy from any other one. Changes are delayed
 * 200 ms on the handler and earlier pending messages are dropped, so quick transitions send at
 * most one broadcast.
 */
package com.drarafen.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

public class UILifecycleTracker implements Application.ActivityLifecycleCallbacks, Handler.Callback {

    public static final String ACTION_STATE_CHANGE = "com.drarafen.android.UILifecycleTracker_ACTION_STATE_CHANGE";

    private static final int ID_UPDATE_UI_STATE = 100;

    private static boolean uiActive;

    public static boolean isUIActive() {
        return uiActive;
    }

    private final Handler handler;
    private int lastActiveHashCode;

    public UILifecycleTracker(Looper looper) {
        handler = new Handler(looper, this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        onStateChange(activity, true);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityResumed(Activity activity) {
        onStateChange(activity, true);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        onStateChange(activity, false);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        onStateChange(activity, false);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        onStateChange(activity, false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The intent carries no data; receivers read isUIActive() for the current state.
        LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(new Intent(ACTION_STATE_CHANGE));
        return true;
    }

    private void onStateChange(Activity activity, boolean isResumed) {
        // Example: A is resumed, then B starts and becomes the remembered activity; A then pauses,
        // its hash differs, so the UI stays active.
        if(isResumed) lastActiveHashCode = activity.hashCode();
        else if(lastActiveHashCode != activity.hashCode()) return;

        // Continues only when the state actually flips.
        if(uiActive == isResumed) return;
        uiActive = isResumed;

        // A pause followed by a resume within 200 ms flips twice, but each flip replaces the
        // pending message, so only one broadcast goes out after the last flip.
        handler.removeMessages(ID_UPDATE_UI_STATE);
        handler.sendEmptyMessageDelayed(ID_UPDATE_UI_STATE, 200);
    }
}
