/*
 * Base for loaders that run one Retrofit call synchronously and turn its outcome into a value or
 * an exception. onRequest gets the Call from the subclass's createRequest and executes it on the
 * calling thread. For a successful response it returns onSuccessRequest's value; otherwise it
 * throws what onFailedRequest builds.
 */
package com.drarafen.android.loader;

import android.content.Context;
import android.os.Bundle;

import com.pelderix.android.support.task.WebServiceTaskLoader;
import com.drarafen.android.exception.APIErrorException;
import com.drarafen.android.exception.APIException;
import com.drarafen.android.service.APIService;

import retrofit2.Call;
import retrofit2.Response;

public abstract class BaseLoader<T> extends WebServiceTaskLoader<T> {

    public BaseLoader(Context context, Bundle arguments) {
        super(context, arguments);
    }

    @Override
    protected T onRequest(Bundle arguments) throws Exception {
        Call<T> call = createRequest(arguments);
        // Blocking call; a network exception propagates out of onRequest unchanged.
        Response<T> response = call.execute();
        // Retrofit treats codes 200 to 299 as successful, so a 404 or 500 goes to onFailedRequest.
        if (response.isSuccessful()) {
            return onSuccessRequest(response);
        } else {
            throw onFailedRequest(response);
        }
    }

    /**
     * Default result is the converted body, which can be null when the response had none.
     */
    protected T onSuccessRequest(Response<T> response) {
        return response.body();
    }

    /**
     * Builds the exception for an unsuccessful response.
     *
     * @param response unsuccessful response
     * @return exception describing the API error
     */
    protected APIException onFailedRequest(Response<T> response) {

        // Any failure while parsing the error body is swallowed, so a malformed error body falls
        // back to the plain HTTP message.
        try {
            com.drarafen.android.model.Error error = APIService.getResponseError(response);
            if(error != null) {
                return new APIErrorException(error);
            }
        } catch (Exception e) {}

        // Used both when parsing threw and when it produced no error object.
        return new APIException(response.message());
    }

    protected abstract Call<T> createRequest(Bundle arguments) throws Exception;
}
