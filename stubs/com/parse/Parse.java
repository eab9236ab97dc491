// Stand-in for the Parse SDK: Parse.initialize records the application context and keys; the
// "server" is the in-process store in LocalServer, which needs no network.
package com.parse;

import android.content.Context;

public final class Parse {
    private static Context applicationContext;
    private static String applicationId;
    private static String clientKey;

    private Parse() {
    }

    public static synchronized void initialize(Context context, String applicationId, String clientKey) {
        Parse.applicationContext = context == null ? null : context.getApplicationContext();
        Parse.applicationId = applicationId;
        Parse.clientKey = clientKey;
    }
}
