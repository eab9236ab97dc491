// Stand-in for the Presage (Ogury) ad SDK. No ad is ever fetched: adToServe answers onAdNotFound
// unless a test's own call (setAdAvailableForTest) has made one ad available, which is then
// reported found and closed, and used up.
package io.presage;

import android.content.Context;
import android.util.Log;

import io.presage.utils.IADHandler;

public class Presage {
    private static final String TAG = "Presage";
    private static final Presage INSTANCE = new Presage();

    private static volatile boolean adAvailableForTest;

    private Context context;
    private boolean started;

    private Presage() {
    }

    public static Presage getInstance() {
        return INSTANCE;
    }

    public static void setAdAvailableForTest(boolean available) {
        adAvailableForTest = available;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void start() {
        if (context == null) {
            throw new IllegalStateException("Presage.setContext must be called before start");
        }
        started = true;
        Log.i(TAG, "started");
    }

    public void adToServe(String type, IADHandler handler) {
        if (!started || !adAvailableForTest) {
            Log.d(TAG, "adToServe(" + type + ") | no ad");
            handler.onAdNotFound();
            return;
        }
        adAvailableForTest = false;
        Log.i(TAG, "adToServe(" + type + ") | ad shown");
        handler.onAdFound();
        handler.onAdClosed();
    }
}
