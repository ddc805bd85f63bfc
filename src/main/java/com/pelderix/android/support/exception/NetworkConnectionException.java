package com.pelderix.android.support.exception;

import java.io.IOException;

/**
 * A request failed while the device had no connected network.
 */
public class NetworkConnectionException extends IOException {

    public NetworkConnectionException() {
        super("No network connection");
    }
}
