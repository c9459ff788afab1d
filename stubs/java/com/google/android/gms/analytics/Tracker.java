// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics), written from the
// calls this project makes; the analytics service cannot be reached from here.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/** Writes each hit, with the screen name set at the time, to the log. */
public class Tracker {

    private static final String TAG = "Tracker";

    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.v(TAG, mTrackingId + " screen: " + mScreenName + " hit: " + hit);
    }
}
