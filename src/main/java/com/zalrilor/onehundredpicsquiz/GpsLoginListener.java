package com.zalrilor.onehundredpicsquiz;

import android.content.SharedPreferences;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.games.Games;

class GpsLoginListener implements com.google.a.a.a.b {
    final StoreActivity activity;

    GpsLoginListener(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b() {
        Crashlytics.log(Log.INFO, "StoreActivity-onWindowFocusChanged", "GPS Login Successful");

        int packsCompleted = activity.economyManager.getCompletedPackCount(activity.economy.getId());
        Log.d(StoreActivity.TAG, "GameHelperListener | onSignInSucceeded | Number of completed packs: " + packsCompleted);
        if (packsCompleted >= 1)
            Games.Achievements.unlock(App.helper.b(), "CgkInt3skNkOEAIQAQ");
        if (packsCompleted >= 5)
            Games.Achievements.unlock(App.helper.b(), "CgkInt3skNkOEAIQAg");
        if (packsCompleted >= 10)
            Games.Achievements.unlock(App.helper.b(), "CgkInt3skNkOEAIQAw");
        if (packsCompleted >= 25)
            Games.Achievements.unlock(App.helper.b(), "CgkInt3skNkOEAIQBA");
        if (packsCompleted >= 50)
            Games.Achievements.unlock(App.helper.b(), "CgkInt3skNkOEAIQBQ");
        if (packsCompleted >= 100)
            Games.Achievements.unlock(App.helper.b(), "CgkInt3skNkOEAIQBw");

    }

    @Override
    public void a() {
        Crashlytics.log(Log.INFO, "StoreActivity-onWindowFocusChanged", "GPS Login Failed");
        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putBoolean("GPSAutomaticLogin", false);
        editor.commit();

    }
}
