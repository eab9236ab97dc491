// Stand-in for the Parse SDK: ParseFacebookUtils, the link to the Facebook sign-in stand-in. The
// session is the Facebook stand-in's active session (none unless a run or test sets one).
package com.parse;

import com.facebook.Session;

public final class ParseFacebookUtils {
    private static String facebookAppId;

    private ParseFacebookUtils() {
    }

    public static synchronized void initialize(String appId) {
        facebookAppId = appId;
    }

    public static Session getSession() {
        return Session.getActiveSession();
    }
}
