/*
 * Builds and sends OkHttp requests from a URL, a RequestType and a parameter map. POST and PUT
 * send the parameters as a form-encoded body, while GET, DELETE and HEAD append the same encoding
 * to the URL as a query string. createRequest calls setupRequestHeaders last, once the URL, method
 * and body are set. executeRequest then runs the call synchronously on a client built by
 * getHttpClient. The protected hooks let subclasses change the headers, the body, and how array
 * parameters are named and split.
 */
package com.pelderix.android.service;

import com.pelderix.android.util.Logger;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public abstract class HttpService {
    protected enum RequestType {
        GET, POST, PUT, DELETE, HEAD;

        /**
         * True for the methods that carry a request body. createRequest uses this to choose
         * between a form body and a query string.
         */
        public boolean isEntityBased() {
            return this == POST || this == PUT;
        }
    }

    protected static final String LOG_TAG = "WebService";

    /**
     * Forwards OkHttp's log lines to the app Logger under LOG_TAG. It logs bodies only once the
     * constructor has raised its level.
     */
    protected final HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            Logger.debug(LOG_TAG, message);
        }
    });

    public HttpService() {
        // The level is fixed here, at construction. getHttpClient asks isLogsEnabled again each
        // time it decides whether to attach the interceptor.
        if (isLogsEnabled()) {
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        }
    }

    protected boolean isLogsEnabled() {
        return Logger.isDebugEnabled();
    }

    protected Response executeRequest(String url, RequestType requestType) throws IOException {
        return executeRequest(createRequest(url, requestType));
    }

    protected Response executeRequest(String url, RequestType requestType, Map<String, Object> parameters) throws IOException {
        return executeRequest(createRequest(url, requestType, parameters));
    }

    protected Response executeRequest(Request request) throws IOException {
        // execute() runs the call synchronously on the calling thread and throws IOException when
        // the network call fails.
        return getHttpClient().newCall(request).execute();
    }

    protected OkHttpClient getHttpClient() {
        // A new client is built on every call to this method, which happens once per executed
        // request.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        if (isLogsEnabled()) {
            builder.addInterceptor(logInterceptor);
        }

        return builder.build();
    }

    protected Request createRequest(String url, RequestType requestType) {
        return createRequest(url, requestType, null);
    }

    protected Request createRequest(String url, RequestType requestType, Map<String, Object> parameters) {
        Request.Builder request = new Request.Builder();
        if (requestType.isEntityBased()) {
            request.url(url);
            // The request builder is passed along only so that subclasses overriding
            // createEntityBody can use it; the default ignores it.
            RequestBody body = createEntityBody(request, parameters);
            switch (requestType) {
                case POST:
                    request.post(body);
                    break;

                case PUT:
                    request.put(body);
                    break;

                default:
                    throw new IllegalArgumentException("Unsupported entity based request type");
            }
        } else {
            // For URL-based methods the parameters become a query string. With null or empty
            // parameters, the URL is used unchanged.
            request.url(createUrlBody(request, url, parameters));
            switch (requestType) {
                case GET:
                    request.get();
                    break;

                case DELETE:
                    request.delete();
                    break;

                case HEAD:
                    request.head();
                    break;

                default:
                    throw new IllegalArgumentException("Unsupported url based request type");
            }
        }
        // Runs after the method and body are set, so the subclass hook sees the complete request
        // apart from the headers it adds.
        setupRequestHeaders(request);

        return request.build();
    }

    protected RequestBody createEntityBody(Request.Builder request, Map<String, Object> parameters) {
        return createFormBody(parameters);
    }

    protected String createUrlBody(Request.Builder request, String url, Map<String, Object> parameters) {
        String body;
        if (parameters != null && parameters.size() != 0) {
            FormBody formBody = createFormBody(parameters);
            // The capacity is only a size guess of 64 characters per parameter; the StringBuilder
            // grows past it when needed.
            StringBuilder urlBuilder = new StringBuilder(url.length() + parameters.size() * 64);
            urlBuilder.append(url);
            urlBuilder.append(url.indexOf('?') != -1 ? '&' : '?');

            for (int i = 0; i < formBody.size(); i++) {
                urlBuilder.append(formBody.encodedName(i));
                urlBuilder.append('=');
                urlBuilder.append(formBody.encodedValue(i));
                urlBuilder.append('&');
            }
            // Drops the trailing '&'. If every value was an empty String[], the form has no
            // entries, so this removes the separator instead and leaves the URL unchanged.
            urlBuilder.setLength(urlBuilder.length() - 1);

            body = urlBuilder.toString();
        } else {
            body = url;
        }

        return body;
    }

    protected FormBody createFormBody(Map<String, Object> parameters) {
        FormBody.Builder requestBody = new FormBody.Builder();
        if (parameters != null && parameters.size() != 0) {
            for (String key : parameters.keySet()) {
                // Pairs are added in the map's key iteration order, and that order carries into
                // the body or the query.
                Object value = parameters.get(key);
                // An array value is sent as a repeated field, so {ids=["1","2"]} gives
                // ids=1&ids=2.
                if (isParamArray(key, value)) {
                    String paramArrayName = getParamArrayName(key);
                    String[] paramArrayValues = getParamArrayValues(paramArrayName, value);
                    for (String paramValue : paramArrayValues) {
                        requestBody.add(paramArrayName, paramValue);
                    }
                } else {
                    // A null value is sent as an empty value (key=); any other object is sent
                    // through toString().
                    requestBody.add(key, value != null ? value.toString() : "");
                }
            }
        }

        return requestBody.build();
    }

    protected boolean isParamArray(String key, Object value) {
        return value instanceof String[];
    }

    protected String[] getParamArrayValues(String paramArrayName, Object value) {
        return (String[]) value;
    }

    protected RequestType getRequestType(Request request) {
        // Maps the HTTP method back to the enum. A method with no matching constant, such as
        // PATCH, makes valueOf throw IllegalArgumentException.
        return RequestType.valueOf(request.method().toUpperCase());
    }

    protected String getParamArrayName(String key) {
        return key;
    }

    /**
     * Empty by default; subclasses override it to add headers. It runs on both the URL-based and
     * the builder-based request paths.
     */
    protected void setupRequestHeaders(Request.Builder request) {

    }
}
