package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stands in for Google Analytics for Android (com.google.android.gms.analytics): makes trackers
 * that log their hits.
 */
public class GoogleAnalytics {

    private static final GoogleAnalytics instance = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
