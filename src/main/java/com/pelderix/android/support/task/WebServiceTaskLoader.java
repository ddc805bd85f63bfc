/*
 * Loading state lives in three fields: result caches the last delivered result, cancelled marks a
 * cancelled load, and arguments passes the Bundle through to onRequest. onStartLoading either
 * redelivers the cache or forces a new load. loadInBackground wraps both a value and an exception
 * in a TaskLoaderResult, so callers see failures as results instead of thrown errors.
 */
package com.pelderix.android.support.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.pelderix.android.support.exception.NetworkConnectionException;

/**
 * Runs onRequest off the UI thread and keeps its result, which is delivered again on the next
 * start. A failure while no network is connected becomes a NetworkConnectionException.
 */
public abstract class WebServiceTaskLoader<T> extends AsyncTaskLoader<TaskLoaderResult<T>> {
    private final Bundle arguments;
    private TaskLoaderResult<T> result;
    private boolean cancelled;

    public WebServiceTaskLoader(Context context, Bundle arguments) {
        super(context);
        this.arguments = arguments;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    protected void onStartLoading() {
        // A cached result goes out at once, even if a reload follows.
        if (result != null) {
            deliverResult(result);
        }
        // Reloads when nothing is cached yet, or when content changed while the loader was
        // stopped.
        if (result == null || takeContentChanged()) {
            forceLoad();
        }
    }

    @Override
    protected void onForceLoad() {
        // Cleared on each new load, so a cancel of an earlier load does not mark this one.
        cancelled = false;
        super.onForceLoad();
    }

    @Override
    protected boolean onCancelLoad() {
        // Set before the base class cancels, so code checking isCancelled during the request sees
        // it.
        cancelled = true;
        return super.onCancelLoad();
    }

    @Override
    public void deliverResult(TaskLoaderResult<T> data) {
        // Cached here so that the next onStartLoading can redeliver it without a request.
        result = data;
        super.deliverResult(data);
    }

    @Override
    public TaskLoaderResult<T> loadInBackground() {
        try {
            return new TaskLoaderResult<T>(onRequest(arguments));
        } catch (Exception e) {
            // Any exception is kept as it is while a network is connected; without one, it is
            // replaced by NetworkConnectionException and the original cause is dropped.
            return new TaskLoaderResult<T>(isNetworkConnected() ? e : new NetworkConnectionException());
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Connected only when there is an active network that reports itself connected.
        return info != null && info.isConnected();
    }

    /**
     * Runs on a background thread; anything it throws ends up in the result instead of escaping.
     */
    protected abstract T onRequest(Bundle arguments) throws Exception;
}
