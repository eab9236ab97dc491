// Stand-in for Google Play services' API client: it is connected only while the GameHelper
// stand-in has a signed-in player, which happens only when a test's own call allows it.
package com.google.android.gms.common.api;

public class GoogleApiClient {
    private boolean connected;

    public boolean isConnected() {
        return connected;
    }

    /** Used by the GameHelper stand-in when sign-in succeeds or ends. */
    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
