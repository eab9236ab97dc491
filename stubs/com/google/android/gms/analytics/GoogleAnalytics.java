// Stand-in for Google Analytics: hands out Trackers that log their hits through android.util.Log.
// Nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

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

    /** The id names the tracker's XML configuration; the stand-in only keeps it for its log tag. */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
