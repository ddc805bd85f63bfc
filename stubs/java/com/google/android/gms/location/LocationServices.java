package com.google.android.gms.location;

import android.app.Activity;

/**
 * Stands in for Google Play services' LocationServices (com.google.android.gms.location).
 */
public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
