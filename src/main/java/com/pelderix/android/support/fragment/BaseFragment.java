/*
 * Base fragment with a Handler that uses the fragment itself as callback, a helper that posts work
 * onto that Handler, and checks for whether the host activity and the view are still usable.
 */
package com.pelderix.android.support.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment implements Handler.Callback {

    /**
     * The handler uses the looper of the thread that constructs the fragment; a message this
     * callback does not handle falls back to Handler's own dispatch.
     */
    protected Handler handler = new Handler(this);

    public void scheduleTask(Runnable task) {
        handler.post(task);
    }

    protected boolean isActivityValid() {
        Activity act = getActivity();
        boolean retVal = false;

        if (act != null && !act.isFinishing() && !act.isRestricted()) {
            // isChangingConfigurations exists only from Honeycomb on, so older platforms count any
            // live, non-finishing activity as valid.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                retVal = true;
            } else {
                retVal = !act.isChangingConfigurations();
            }
        }

        return retVal;
    }

    protected boolean isFragmentValid() {
        return getView() != null && isActivityValid();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
