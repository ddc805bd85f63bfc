package com.google.android.gms.location;

/**
 * Stands in for Google Play services' LocationCallback (com.google.android.gms.location).
 */
public abstract class LocationCallback {
    public abstract void onLocationResult(LocationResult result);
}
