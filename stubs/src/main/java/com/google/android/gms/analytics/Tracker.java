package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in for play-services-analytics' Tracker (its implementation is not served): no analytics
 * service is reached, so hits are dropped.
 */
public class Tracker {

    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
