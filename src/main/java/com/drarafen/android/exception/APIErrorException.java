/*
 * Wraps a model Error and takes the first entry of its errors array as the message, so that array
 * must be non-empty.
 */
package com.drarafen.android.exception;

public class APIErrorException extends APIException {
    private final com.drarafen.android.model.Error error;

    public APIErrorException(com.drarafen.android.model.Error error) {
        super(error.getErrors()[0]);
        this.error = error;
    }

    public com.drarafen.android.model.Error getError() {
        return error;
    }
}
