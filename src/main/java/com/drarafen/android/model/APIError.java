/*
 * Error body whose "error" field is an array of messages; getFirstError returns element zero.
 */
package com.drarafen.android.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class APIError implements Error {
    @JsonProperty("error")
    private String[] errors;


    @Override
    public String getFirstError() {
        return errors[0];
    }

    @Override
    public String[] getErrors() {
        return errors;
    }
}
