// Stand-in for a Google Analytics tracker: each hit it is given is written to android.util.Log
// (tag "GATracker") and sent nowhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = "GATracker";

    private final int configResId;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        Log.d(TAG, "Tracker " + configResId + " advertising id collection: " + enabled);
    }

    public void send(Map<String, String> params) {
        Log.i(TAG, "Tracker " + configResId + " hit: " + params);
    }
}
