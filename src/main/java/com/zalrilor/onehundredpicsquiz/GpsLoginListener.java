/*
 * Handles the outcome of Google Play Games sign-in for StoreActivity. On success it counts the
 * active player's completed packs and unlocks every pack-count achievement whose threshold that
 * count reaches. On failure it turns off the automatic-login preference.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.SharedPreferences;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.games.Games;

class GpsLoginListener implements com.google.example.games.basegameutils.GameHelper.GameHelperListener {
    final StoreActivity activity;

    GpsLoginListener(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSignInSucceeded() {
        Crashlytics.log(Log.INFO, "StoreActivity-onWindowFocusChanged", "GPS Login Successful");

        int packsCompleted = activity.economyManager.getCompletedPackCount(activity.economy.getId());
        Log.d(StoreActivity.TAG, "GameHelperListener | onSignInSucceeded | Number of completed packs: " + packsCompleted);
        // The thresholds are cumulative, not exclusive: with 7 completed packs the checks for 1
        // and 5 both pass and two achievements are unlocked. The same unlock calls are sent again
        // on every later successful sign-in.
        if (packsCompleted >= 1)
            Games.Achievements.unlock(App.helper.getApiClient(), "CgkInt3skNkOEAIQAQ");
        if (packsCompleted >= 5)
            Games.Achievements.unlock(App.helper.getApiClient(), "CgkInt3skNkOEAIQAg");
        if (packsCompleted >= 10)
            Games.Achievements.unlock(App.helper.getApiClient(), "CgkInt3skNkOEAIQAw");
        if (packsCompleted >= 25)
            Games.Achievements.unlock(App.helper.getApiClient(), "CgkInt3skNkOEAIQBA");
        if (packsCompleted >= 50)
            Games.Achievements.unlock(App.helper.getApiClient(), "CgkInt3skNkOEAIQBQ");
        if (packsCompleted >= 100)
            Games.Achievements.unlock(App.helper.getApiClient(), "CgkInt3skNkOEAIQBw");

    }

    @Override
    public void onSignInFailed() {
        Crashlytics.log(Log.INFO, "StoreActivity-onWindowFocusChanged", "GPS Login Failed");
        // commit() writes the preference synchronously before this method returns.
        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putBoolean("GPSAutomaticLogin", false);
        editor.commit();

    }
}
