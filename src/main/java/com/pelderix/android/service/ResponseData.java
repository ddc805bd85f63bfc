/*
 * Holds an OkHttp response together with the value read or opened from its body.
 */
package com.pelderix.android.service;

import okhttp3.Response;

public class ResponseData<DATA> {
    public final Response response;
    public final DATA data;

    public ResponseData(Response response, DATA data) {
        this.response = response;
        this.data = data;
    }
}
