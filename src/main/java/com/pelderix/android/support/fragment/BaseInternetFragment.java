/*
 * Queues requests that need network access and delivers them once a connection exists. A subclass
 * calls requestActionWithInternet or the loader variant. When connected, onInternetAvailable runs
 * at once. Otherwise the request is queued, a non-cancelable settings dialog is shown, and a
 * connectivity receiver is registered that sends a ready message to the handler. The queue
 * survives recreation through saved state and is retried on resume. It is emptied either by
 * notifyInternetAvailability or by a cancel event from the dialog, which reports each queued
 * request through onInternetRequestCancel.
 */
package com.pelderix.android.support.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.event.InternetRequestDialogCancelEvent;
import com.pelderix.android.support.internal.InternetRequestInfo;
import com.pelderix.android.support.receiver.NetworkStateChangeReceiver;
import com.pelderix.android.support.task.WebServiceTaskLoader;
import com.pelderix.android.support.util.ResourceHelper;
import com.squareup.otto.Subscribe;

import java.util.HashSet;
import java.util.Iterator;

public abstract class BaseInternetFragment extends BaseFragment {

    /**
     * Message codes for the handler; arg1 and obj of the action message carry the request id and
     * its Bundle.
     */
    private static final int MESSAGE_ID_INTERNET_ACTION = 8;
    private static final int MESSAGE_ID_INTERNET_READY = 9;

    private static final String STATE_REQUESTS_IDS = "BaseInternetFragment:requests";

    /**
     * Pending requests waiting for a connection, changed only under this set's own lock. Delivery
     * order follows HashSet iteration, not the order in which requests were added.
     */
    private final HashSet<InternetRequestInfo> requests;

    private ConnectivityManager connectivityManager;
    private NetworkStateChangeReceiver networkStateChangeReceiver;
    /**
     * True after a dialog show was committed but possibly not yet executed, while
     * findFragmentByTag may still miss it; it stops a second dialog from being shown in that
     * window.
     */
    private boolean dialogShowInTransaction;

    public BaseInternetFragment() {
        requests = new HashSet<InternetRequestInfo>(3);
        dialogShowInTransaction = false;
    }

    /**
     * A separate object acts as the bus subscriber and reacts only to cancel events for this
     * fragment's activity.
     */
    private final Object eventBusHandler = new Object() {
        @Subscribe
        public void onInternetRequestDialogCancel(InternetRequestDialogCancelEvent e) {
            if (e.match(getActivity())) {
                unregisterNetworkStateReceiver();

                InternetRequestInfo[] cancelledRequests;
                // The queue is copied and cleared under the lock before any callback runs, so a
                // callback can queue new requests without disturbing this loop.
                synchronized (requests) {
                    cancelledRequests =
                            requests.toArray(new InternetRequestInfo[requests.size()]);
                    requests.clear();
                }

                for (InternetRequestInfo ri : cancelledRequests) {
                    onInternetRequestCancel(ri.id, ri.args);
                }
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a non-empty queue is saved, and each InternetRequestInfo must be Parcelable for the
        // array store to succeed.
        synchronized (requests) {
            int reqSize = requests.size();
            if (reqSize > 0) {
                Parcelable[] sRequests = requests.toArray(new Parcelable[reqSize]);
                outState.putParcelableArray(STATE_REQUESTS_IDS, sRequests);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Set here because isInternetAvailable dereferences it, so connectivity checks work only
        // after attach.
        connectivityManager =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The subscriber is active while the view exists; onDestroyView unregisters it.
        EventBus.register(eventBusHandler);
        // Restores requests queued before recreation; onResume then delivers them or waits for the
        // network.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_REQUESTS_IDS)) {
            Parcelable[] sRequests =
                    savedInstanceState.getParcelableArray(STATE_REQUESTS_IDS);

            for (Parcelable p : sRequests) {
                requests.add((InternetRequestInfo) p);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Queued requests are rechecked on every resume, for example when the user returns from
        // the Wi-Fi settings screen that the dialog opened.
        if (requests.size() > 0) {
            if (isInternetAvailable()) {
                notifyInternetAvailability();
            } else {
                registerNetworkStateReceiver();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The receiver is dropped while paused, and onResume registers it again if requests
        // remain.
        unregisterNetworkStateReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unregisterNetworkStateReceiver();
        EventBus.unregister(eventBusHandler);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean retVal;

        switch (msg.what) {
            case MESSAGE_ID_INTERNET_ACTION:
                // Runs the full availability check for a request that was posted through
                // scheduleRequestActionWithInternetTask.
                requestActionWithInternet(msg.arg1, (Bundle) msg.obj);
                retVal = true;
                break;
            case MESSAGE_ID_INTERNET_READY:
                notifyInternetAvailability();
                retVal = true;
                break;
            default:
                retVal = super.handleMessage(msg);
                break;
        }

        return retVal;
    }

    protected boolean isInternetAvailable() {
        NetworkInfo nWInfo = connectivityManager.getActiveNetworkInfo();
        return nWInfo != null && nWInfo.isConnected();
    }

    protected void requestLoaderActionWithOptionalInternet(int requestID, Bundle args) {
        requestLoaderActionWithOptionalInternet(getLoaderManager(), requestID, args);
    }

    /**
     * A missing or cancelled WebServiceTaskLoader means the work has to start fresh, so the
     * network is checked first. A live loader goes straight to onInternetAvailable without a
     * check, so the subclass can reattach to its result. Any other loader type throws.
     */
    protected void requestLoaderActionWithOptionalInternet(LoaderManager slm, int requestID, Bundle args) {
        Loader load = slm.getLoader(requestID);

        if (load == null
                || (load instanceof WebServiceTaskLoader && ((WebServiceTaskLoader) load).isCancelled())) {
            requestActionWithInternet(requestID, args);
        } else if (load instanceof WebServiceTaskLoader) {
            onInternetAvailable(requestID, args);
        } else {
            throw new IllegalStateException("Loader must inherit WebServiceTaskLoader.class to use this feature");
        }
    }

    protected void requestActionWithInternet(int requestID, Bundle args) {

        if (isInternetAvailable()) {
            onInternetAvailable(requestID, args);
        } else {
            InternetRequestInfo ri = new InternetRequestInfo(requestID, args);
            synchronized (requests) {
                // HashSet.add keeps an existing equal entry, so that entry is removed first to
                // make the newest request, with its arguments, the stored one.
                if (requests.contains(ri)) {
                    requests.remove(ri);
                }
                requests.add(ri);
            }

            showRequestInternetDialog();
            registerNetworkStateReceiver();
        }
    }

    /**
     * Posts a message instead of calling directly, so the request is handled after the current
     * message finishes.
     */
    protected void scheduleRequestActionWithInternetTask(int requestID, Bundle args) {
        handler.sendMessage(
                handler.obtainMessage(
                        MESSAGE_ID_INTERNET_ACTION,
                        requestID, 1, args));
    }

    /**
     * The layout and title are looked up by resource name; a missing title string returns id 0 and
     * leaves the dialog untitled.
     */
    protected DialogFragment createInternetRequestDialog() {
        InternetRequestDialogFragment.Builder builder =
                new InternetRequestDialogFragment.Builder(
                        ResourceHelper.getLayoutId(getActivity(), "dialog_request_internet"));

        int strResId = ResourceHelper.getStringId(getActivity(), "dialog_request_internet_title");
        if (strResId != 0) {
            builder.setTitle(getString(strResId));
        }

        return builder
                .setTheme(getInternetDialogTheme())
                .create();
    }

    /**
     * Zero keeps the dialog's default theme.
     */
    protected int getInternetDialogTheme() {
        return 0;
    }

    private void registerNetworkStateReceiver() {
        // The null check keeps repeated calls from registering a second receiver.
        if (networkStateChangeReceiver == null) {
            networkStateChangeReceiver =
                    NetworkStateChangeReceiver.register(getActivity(), handler, MESSAGE_ID_INTERNET_READY);
        }
    }

    private void unregisterNetworkStateReceiver() {
        if (networkStateChangeReceiver != null) {
            getActivity().unregisterReceiver(networkStateChangeReceiver);
            networkStateChangeReceiver = null;
        }
    }

    private void closeRequestInternetDialog() {
        FragmentManager fragmentManager = getFragmentManager();
        // Pending commits are executed first, so a dialog shown by a still-queued transaction can
        // be found and removed.
        fragmentManager.executePendingTransactions();

        Fragment dialog = fragmentManager.findFragmentByTag("REQUEST_INTERNET");
        if (dialog != null && !dialog.isRemoving()) {
            fragmentManager.beginTransaction().remove(dialog).commit();
        }

        dialogShowInTransaction = false;
    }

    private void showRequestInternetDialog() {
        // Trace with no network: the first queued request shows the dialog and sets the flag. A
        // second request arrives while the flag is set and the size is 2, so no second dialog is
        // shown. A size of 1 always rechecks, because it means the queue was empty before this
        // request.
        if (!dialogShowInTransaction || requests.size() == 1) {
            Fragment dialog = getFragmentManager().findFragmentByTag("REQUEST_INTERNET");
            if (dialog == null || dialog.isRemoving()) {
                DialogFragment internetDialog = createInternetRequestDialog();
                internetDialog.show(getFragmentManager(), "REQUEST_INTERNET");

                dialogShowInTransaction = true;
            } else {
                // The dialog is already present, so no show is pending.
                dialogShowInTransaction = false;
            }
        }
    }

    /**
     * Delivers requests one at a time and checks connectivity before each. If the network drops
     * midway, the dialog is shown again and the rest stay queued until the network returns.
     */
    private void notifyInternetAvailability() {
        closeRequestInternetDialog();
        unregisterNetworkStateReceiver();

        while (requests.size() > 0) {
            if (!isInternetAvailable()) {
                showRequestInternetDialog();
                registerNetworkStateReceiver();
                break;
            }

            InternetRequestInfo ri;
            synchronized (requests) {
                Iterator<InternetRequestInfo> it = requests.iterator();

                // One request is taken out under the lock before its callback runs.
                ri = it.next();
                it.remove();
            }
            onInternetAvailable(ri.id, ri.args);
        }
    }

    /**
     * Called when a request can proceed: at once if connected, later from the queue, or directly
     * when a live loader exists.
     */
    protected abstract void onInternetAvailable(int requestID, Bundle args);

    /**
     * Called for every queued request when the internet dialog is cancelled for this activity.
     */
    protected abstract void onInternetRequestCancel(int requestID, Bundle args);
}
