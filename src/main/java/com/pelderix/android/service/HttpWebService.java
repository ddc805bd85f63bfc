/*
 * Adds response handling on top of HttpService, so each request either returns a Response with an
 * accepted status or throws the subclass's ERROR. Both doRequest forms turn an IOException into
 * ERROR with buildError. They also reject any status other than 200, 201 or 202 through
 * buildError(int, Response). The string methods then read the whole body, while
 * doResponseRequestData hands back an open stream instead.
 */
package com.pelderix.android.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public abstract class HttpWebService<ERROR extends Exception> extends HttpService {
    protected static final int STATUS_CODE_OK = 200;
    protected static final int STATUS_CODE_CREATED = 201;
    protected static final int STATUS_CODE_ACCEPTED = 202;

    protected String doStringRequest(String url, RequestType requestType, Map<String, Object> parameters) throws ERROR {
        return doStringRequestData(url, requestType, parameters).data;
    }

    protected ResponseData<String> doStringRequestData(String url, RequestType requestType, Map<String, Object> parameters) throws ERROR {
        Response response = doRequest(url, requestType, parameters);
        try {
            // string() reads the whole body into memory and closes the response. The ResponseData
            // therefore carries a consumed response whose status and headers can still be read.
            String data = response.body().string();
            return new ResponseData<>(response, data);
        } catch (IOException e) {
            throw buildError(url, requestType, e);
        }
    }

    protected String doStringRequest(Request.Builder request) throws ERROR {
        return doStringRequestData(request).data;
    }

    protected ResponseData<String> doStringRequestData(Request.Builder request) throws ERROR {
        Response response = doRequest(request);
        try {
            String data = response.body().string();
            return new ResponseData<>(response, data);
        } catch (IOException e) {
            // Uses the request recorded on the response to name the URL and method in the error.
            throw buildError(response.request(), e);
        }
    }

    protected InputStream doResponseRequest(Request.Builder request) throws ERROR {
        return doResponseRequestData(request).data;
    }

    protected ResponseData<InputStream> doResponseRequestData(Request.Builder request) throws ERROR {
        Response response = doRequest(request);
        // The stream is left open with its body unread. The caller owns it and must close it to
        // release the connection.
        InputStream data = response.body().byteStream();
        return new ResponseData<>(response, data);
    }

    protected Response doRequest(Request.Builder request) throws ERROR {
        // Builder-based requests get their headers here from setupRequestHeaders, the same hook
        // that createRequest uses for URL-based requests.
        Request builtRequest = createRequest(request);
        Response response;
        try {
            response = executeRequest(builtRequest);
        } catch (IOException e) {
            throw buildError(builtRequest, e);
        }
        // A status that is not accepted, such as 204 or 404, is reported with its code and the
        // response instead of being returned.
        if (!isResponseStatusAccepted(response)) {
            throw buildError(response.code(), response);
        }

        return response;
    }

    protected Response doRequest(String url, RequestType requestType, Map<String, Object> parameters) throws ERROR {
        Response response;
        try {
            response = executeRequest(url, requestType, parameters);
        } catch (IOException e) {
            throw buildError(url, requestType, e);
        }
        if (!isResponseStatusAccepted(response)) {
            throw buildError(response.code(), response);
        }

        return response;
    }

    protected Request createRequest(Request.Builder request) {
        setupRequestHeaders(request);

        return request.build();
    }

    protected boolean isResponseStatusAccepted(Response response) throws ERROR {
        return isResponseStatusAccepted(response.code());
    }

    /**
     * Only 200, 201 and 202 count as success; every other code, including other 2xx codes, is
     * rejected.
     */
    protected boolean isResponseStatusAccepted(int code) {
        boolean isAccepted;
        switch (code) {
            case STATUS_CODE_OK:
            case STATUS_CODE_CREATED:
            case STATUS_CODE_ACCEPTED:
                isAccepted = true;
                break;

            default:
                isAccepted = false;
        }

        return isAccepted;
    }

    protected abstract ERROR buildError(String url, RequestType requestType, IOException cause);

    protected ERROR buildError(Request request, IOException cause) {
        // Recovers the URL and method from a built request so that builder-based failures reuse
        // the URL-based error builder. The method must be one that RequestType knows.
        return buildError(request.url().toString(), getRequestType(request), cause);
    }

    protected abstract ERROR buildError(int responseCode, Response response);
}
