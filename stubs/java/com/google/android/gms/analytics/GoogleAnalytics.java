// Stand-in for Google Analytics' GoogleAnalytics (com.google.android.gms.analytics), written from
// the calls this project makes; the analytics service cannot be reached from here.
package com.google.android.gms.analytics;

import android.content.Context;

/** Makes trackers; hits are written to the log. */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
