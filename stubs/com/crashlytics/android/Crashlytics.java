// Stand-in for the Crashlytics kit: every log line, non-fatal exception and key goes to
// android.util.Log (tag "Crashlytics" for keys and exceptions, the caller's tag for log lines).
// Nothing is sent anywhere.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, String.valueOf(msg));
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "Non-fatal exception", throwable);
    }

    public static void setUserIdentifier(String identifier) {
        Log.d(TAG, "User identifier: " + identifier);
    }

    public static void setInt(String key, int value) {
        Log.d(TAG, "Key " + key + " = " + value);
    }

    public static void setBool(String key, boolean value) {
        Log.d(TAG, "Key " + key + " = " + value);
    }

    public static void setString(String key, String value) {
        Log.d(TAG, "Key " + key + " = " + value);
    }
}
