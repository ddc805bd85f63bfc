/*
 * Error body with a status code and one message; getErrors wraps that message in a one-element
 * array.
 */
package com.drarafen.android.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class APIException implements Error {
    @JsonProperty("status")
    private int code;
    @JsonProperty("error")
    private String error;

    @Override
    public String getFirstError() {
        return error;
    }

    @Override
    public String[] getErrors() {
        return new String[] { error };
    }
}
