package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;

/**
 * Stands in for Google Play services' GoogleApiAvailability (com.google.android.gms.common). The
 * services the app uses are the stand-ins beside this one, always present, so they are available
 * and there is no error a dialog could help the user resolve.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Shows no dialog and returns false: no error here is one the user can resolve.
     */
    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode) {
        return false;
    }
}
