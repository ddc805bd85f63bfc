package com.google.android.gms.common;

/**
 * Stands in for Google Play services' ConnectionResult (com.google.android.gms.common): the
 * status code of services that are available.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
