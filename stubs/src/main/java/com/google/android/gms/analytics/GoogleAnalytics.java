package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for play-services-analytics' GoogleAnalytics (its implementation is not served): hands
 * out Trackers that send nothing.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
