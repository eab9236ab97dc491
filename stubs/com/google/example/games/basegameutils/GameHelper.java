// Stand-in for the Play games sample's GameHelper (sign-in helper) and its GameHelperListener.
// There is no player on this host: sign-in fails unless a test's own call
// (setSignInSucceedsForTest) lets it succeed, and only then is the API client connected.
package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
    public static final int CLIENT_GAMES = 1;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private static volatile boolean signInSucceedsForTest;

    private final GoogleApiClient apiClient = new GoogleApiClient();
    private GameHelperListener listener;

    /** The activity and client set are accepted as the real helper takes them; no service is bound. */
    public GameHelper(Activity activity, int clientsToUse) {
    }

    public static void setSignInSucceedsForTest(boolean succeeds) {
        signInSucceedsForTest = succeeds;
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
    }

    public void beginUserInitiatedSignIn() {
        // Reports at once; the real helper connects asynchronously and may show sign-in UI.
        apiClient.setConnected(signInSucceedsForTest);
        if (listener == null) {
            return;
        }
        if (apiClient.isConnected()) {
            listener.onSignInSucceeded();
        } else {
            listener.onSignInFailed();
        }
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }
}
