/*
 * Checked exception carrying a message and, optionally, the cause it wraps.
 */
package com.drarafen.android.exception;

public class APIException extends Exception {
    public APIException(String message) {
        super(message);
    }

    public APIException(String message, Throwable cause) {
        super(message, cause);
    }
}
