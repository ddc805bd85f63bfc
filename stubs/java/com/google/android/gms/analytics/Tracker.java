package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Google Analytics' Tracker (com.google.android.gms.analytics): logs each hit with
 * its tracking id instead of sending it.
 */
public class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> params = new HashMap<>(hit);
        params.put("tid", trackingId);
        Log.i("Analytics", "hit " + params);
    }
}
