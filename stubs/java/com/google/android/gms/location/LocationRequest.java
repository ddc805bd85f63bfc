package com.google.android.gms.location;

/**
 * Stands in for Google Play services' LocationRequest (com.google.android.gms.location): how
 * often and with what power location updates are wanted.
 */
public class LocationRequest {

    public static final int PRIORITY_LOW_POWER = 104;

    private long interval;
    private long fastestInterval;
    private int priority;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    long getInterval() {
        return interval;
    }

    long getFastestInterval() {
        return fastestInterval;
    }

    int getPriority() {
        return priority;
    }
}
