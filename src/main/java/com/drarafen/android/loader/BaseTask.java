/*
 * Runs one Retrofit call on an AsyncTask background thread and hands the outcome to a listener on
 * the main thread. doInBackground gets the Call from createRequest and executes it. It wraps the
 * body from onSuccessRequest, or the exception from onFailedRequest, in a TaskLoaderResult.
 * onPostExecute then passes that result, together with the task itself, to the listener.
 * Subclasses supply getId so the listener can tell tasks apart.
 */
package com.drarafen.android.loader;

import android.os.AsyncTask;
import android.os.Bundle;

import com.pelderix.android.support.task.TaskLoaderResult;
import com.drarafen.android.exception.APIErrorException;
import com.drarafen.android.exception.APIException;
import com.drarafen.android.service.APIService;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Response;

public abstract class BaseTask<T> extends AsyncTask<Void, Integer, TaskLoaderResult<T>> {
    private final Bundle args;
    /**
     * Held weakly so the running task does not keep the listener reachable.
     */
    private final WeakReference<TaskResultListener> listenerRef;

    public BaseTask(TaskResultListener listener, Bundle arguments) {
        listenerRef = new WeakReference<>(listener);
        args = arguments;
    }

    @Override
    protected void onPostExecute(TaskLoaderResult<T> result) {
        // Null once the listener has been collected; the result is then dropped without notice.
        TaskResultListener listener = listenerRef.get();
        if (listener != null) {
            listener.onTaskFinished(this, result);
        }
    }

    @Override
    protected final TaskLoaderResult<T> doInBackground(Void... params) {
        try {
            Call<T> call = createRequest(args);
            Response<T> response = call.execute();
            if (response.isSuccessful())
                return new TaskLoaderResult<>(onSuccessRequest(response));
            else
                return new TaskLoaderResult<>(onFailedRequest(response));
        } catch (Exception e) {
            // Network failures such as an IOException from execute end up here, as do exceptions
            // thrown by onSuccessRequest overrides.
            return new TaskLoaderResult<>(e);
        }
    }

    public abstract int getId();

    public Bundle getArguments() {
        return args;
    }

    protected T onSuccessRequest(Response<T> response) {
        return response.body();
    }

    /**
     * Builds the exception for an unsuccessful response.
     *
     * @param response unsuccessful response
     * @return exception describing the API error
     */
    protected APIException onFailedRequest(Response response) {
        // Parse failures are swallowed, so a malformed error body falls back to the HTTP status
        // message.
        try {
            com.drarafen.android.model.Error error = APIService.getResponseError(response);
            if(error != null) {
                return new APIErrorException(error);
            }
        } catch (Exception e) {}

        return new APIException(response.message());
    }

    protected abstract Call<T> createRequest(Bundle args) throws Exception;
}
