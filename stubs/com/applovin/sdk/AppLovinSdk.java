// Stand-in for the AppLovin SDK entry point: initializeSdk only logs that the SDK was started. No
// ads are fetched; see AppLovinInterstitialAdDialog.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public final class AppLovinSdk {
    private static final String TAG = "AppLovinSdk";

    private AppLovinSdk() {
    }

    public static void initializeSdk(Context context) {
        Log.i(TAG, "AppLovin SDK initialized");
    }
}
