/*
 * Routes loader failures for fragments whose loaders return TaskLoaderResult. A
 * NetworkConnectionException sends the request back through the parent's internet-waiting queue.
 * Other errors, and a network error repeated too soon, show either a retry dialog or an alert, as
 * chosen by isRetriableLoaderError. Either dialog is posted as a task and tagged with the request
 * id and arguments, so its close event can be matched.
 */
package com.pelderix.android.support.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.pelderix.android.support.exception.NetworkConnectionException;
import com.pelderix.android.support.task.AlertDialogTask;
import com.pelderix.android.support.task.RetryDialogTask;
import com.pelderix.android.support.task.TaskLoaderResult;
import com.pelderix.android.support.task.WebServiceTaskLoader;

public abstract class BaseLoaderFragment extends BaseInternetFragment implements LoaderManager.LoaderCallbacks<TaskLoaderResult> {

    /**
     * The last request id sent back for a network retry and the time it was sent, used to keep the
     * same request from retrying in a tight loop.
     */
    private int guardRequestID = 0;
    private long guardLastOccurred = 0;

    protected void processLoaderError(int requestID, Bundle requestArgs, TaskLoaderResult r) {
        Exception e = r.getError();

        // retry if no internet connection
        if (e instanceof NetworkConnectionException
                && (guardRequestID != requestID || (System.currentTimeMillis() - guardLastOccurred > 1000))) {
            // Trace: request 5 fails offline at t=0 and is rescheduled. It fails again at t=400
            // ms, which is within 1000 ms, so a retry dialog is shown instead. At t=1500 ms it
            // would be rescheduled again, and a different request id passes at once.
            guardRequestID = requestID;
            guardLastOccurred = System.currentTimeMillis();

            scheduleRequestActionWithInternetTask(requestID, requestArgs);
        } else if (isRetriableLoaderError(requestID, requestArgs, e)) {
            scheduleTask(
                    RetryDialogTask.newInstance(
                            this,
                            new RetryDialogFragment.Builder()
                                    .setEventId(requestID, requestArgs)
                                    .setMessage(getFormattedErrorMessage(requestID, r))
                                    .setTheme(getErrorDialogTheme())));
        } else {
            scheduleTask(
                    AlertDialogTask.newInstance(
                            this,
                            new AlertDialogFragment.Builder()
                                    .setEventId(requestID, requestArgs)
                                    .setMessage(getFormattedErrorMessage(requestID, r))
                                    .setTheme(getErrorDialogTheme())));
        }
    }

    protected void processLoaderError(Loader loader, TaskLoaderResult r) {
        // The loader must be a WebServiceTaskLoader, or the cast throws ClassCastException.
        processLoaderError(loader.getId(), ((WebServiceTaskLoader) loader).getArguments(), r);
    }

    protected void processLoaderError(WebServiceTaskLoader loader, TaskLoaderResult r) {
        processLoaderError(loader.getId(), loader.getArguments(), r);
    }

    protected String getFormattedErrorMessage(int requestID, TaskLoaderResult r) {
        return r.getErrorMessage();
    }

    protected int getErrorDialogTheme() {
        return 0;
    }

    protected boolean isRetriableLoaderError(int requestID, Bundle args, Exception e) {
        // By default every non-network error counts as retriable, so the alert branch runs only
        // when a subclass overrides this.
        return true;
    }

    @Override
    public void onLoaderReset(Loader<TaskLoaderResult> loader) {

    }
}
