// Stand-in for Google Play games: the achievements entry point. Unlocking needs a connected
// client (as the real API does) and is written to android.util.Log; nothing is sent anywhere.
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;

public final class Games {
    private static final String TAG = "Games";

    public static final Achievements Achievements = new Achievements() {
        @Override
        public void unlock(GoogleApiClient apiClient, String id) {
            if (apiClient == null || !apiClient.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            // Only logs; the real call reaches Play Games.
            Log.i(TAG, "Achievement unlocked: " + id);
        }
    };

    private Games() {
    }
}
