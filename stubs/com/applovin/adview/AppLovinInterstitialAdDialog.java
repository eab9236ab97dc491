// Stand-in for an AppLovin interstitial (the store's static and video interstitials). No ad is
// ever loaded here: isReady() is false unless a test's own call (setAdReadyForTest) makes an ad
// ready; show() then logs the ad as shown and uses it up.
package com.applovin.adview;

import android.content.Context;
import android.util.Log;

public class AppLovinInterstitialAdDialog {
    private static final String TAG = "AppLovinInterstitial";

    private static volatile boolean adReadyForTest;

    public AppLovinInterstitialAdDialog(Context context) {
    }

    public static void setAdReadyForTest(boolean ready) {
        adReadyForTest = ready;
    }

    public boolean isReady() {
        return adReadyForTest;
    }

    public void show() {
        if (!adReadyForTest) {
            Log.d(TAG, "show | no ad ready");
            return;
        }
        adReadyForTest = false;
        Log.i(TAG, "show | interstitial shown");
    }
}
