/*
 * Retrofit interface that sends a request body with HTTP PUT to a full URL given on each call,
 * with no response body expected.
 */
package com.drarafen.android.service;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Url;

/**
 * Interface for uploading new record.
 */
public interface UploadAPI {

    @PUT
    Call<Void> uploadRecord(@Url String url, @Body RequestBody body);
}
