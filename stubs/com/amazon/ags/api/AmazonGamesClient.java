// Stand-in for the Amazon GameCircle client handed to AmazonGamesCallback.onServiceReady. There is
// no Amazon games service on this host: initialize tells the callback that the service cannot
// bind, unless a test's own call (setServiceReadyForTest) lets it hand a client over.
package com.amazon.ags.api;

import android.app.Activity;

import java.util.EnumSet;

public class AmazonGamesClient {
    private static volatile boolean serviceReadyForTest;

    private AmazonGamesClient() {
    }

    public static void setServiceReadyForTest(boolean ready) {
        serviceReadyForTest = ready;
    }

    public static void initialize(Activity activity, AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features) {
        if (serviceReadyForTest) {
            callback.onServiceReady(new AmazonGamesClient());
        } else {
            callback.onServiceNotReady(AmazonGamesStatus.CANNOT_BIND);
        }
    }
}
