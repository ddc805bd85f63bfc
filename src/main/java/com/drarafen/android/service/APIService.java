/*
 * Holds process-wide Retrofit clients, each built lazily on first request. One is a JSON client
 * for API, whose interceptor adds a content type and the current auth token to every request; the
 * other is a plain client for UploadAPI. The token lives in a static field that the interceptor
 * reads on each call, so changing it affects later requests without rebuilding the client.
 * getInstance must run before getResponseError, because only getInstance creates the error
 * converters.
 */
package com.drarafen.android.service;

import android.support.annotation.Nullable;

import com.drarafen.android.App;
import com.drarafen.android.R;
import com.drarafen.android.model.APIError;
import com.drarafen.android.model.APIException;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class APIService {

    /**
     * Loaded from PropertiesService only when getInstance first builds the client; after that,
     * only setAuthorizeToken changes it.
     */
    private static String token;
    private static API instanceAPI;
    private static UploadAPI instanceUploadAPI;
    private static Converter<ResponseBody, APIError> errorConverter;
    private static Converter<ResponseBody, APIException> exceptionConverter;

    public static synchronized UploadAPI getUploadInstance() {
        if (instanceUploadAPI == null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            OkHttpClient httpClient = new OkHttpClient()
                    .newBuilder()
                    .addInterceptor(logging)
                    .build();
            // Retrofit's builder rejects a missing base URL, so a fixed one is supplied; no
            // converter factory is added here, unlike in getInstance.
            instanceUploadAPI = new Retrofit.Builder()
                    .baseUrl("http://no.need.url.com")
                    .client(httpClient)
                    .build()
                    .create(UploadAPI.class);
        }
        return instanceUploadAPI;
    }

    public static synchronized API getInstance() {
        if (instanceAPI == null) {
            token = PropertiesService.getInstance().getAPIToken();
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            OkHttpClient httpClient = new OkHttpClient()
                    .newBuilder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request.Builder builder = chain.request().newBuilder();
                            builder.addHeader("Content-Type", "application/json");
                            // With a null token the header is left out entirely; header() rather
                            // than addHeader() replaces any X-Api-Secret already on the request.
                            if (token != null) {
                                builder.header("X-Api-Secret", token);
                            }
                            return chain.proceed(builder.build());
                        }
                    })
                    .addInterceptor(logging)
                    .build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(App.getContext().getString(R.string.config_api_url))
                    .addConverterFactory(JacksonConverterFactory.create())
                    .client(httpClient)
                    .build();
            // These converters come from the same Retrofit instance, so they reuse its Jackson
            // factory to parse error bodies into APIError or APIException.
            errorConverter = retrofit.responseBodyConverter(APIError.class, new Annotation[0]);
            exceptionConverter = retrofit.responseBodyConverter(APIException.class, new Annotation[0]);
            instanceAPI = retrofit.create(API.class);
        }
        return instanceAPI;
    }

    private APIService() {
    }

    @Nullable
    public static com.drarafen.android.model.Error getResponseError(retrofit2.Response response) throws IOException {
        // Status 500 and above parse as APIException, and a conversion failure is thrown to the
        // caller; lower codes parse as APIError, and any failure returns null. For example, a 404
        // whose body is not JSON yields null.
        if (response.code() >= 500) {
            return exceptionConverter.convert(response.errorBody());
        } else {
            try {
                return errorConverter.convert(response.errorBody());
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static String getAuthorizeToken() {
        return token;
    }

    public static void setAuthorizeToken(String apiToken) {
        token = apiToken;
    }
}
