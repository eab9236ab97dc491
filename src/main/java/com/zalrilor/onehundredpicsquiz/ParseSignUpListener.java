/*
 * Handles the result of signing up a Parse user. If sign-up fails because the username is taken,
 * it logs in in the background with App.advertisingId as both username and password and logs the
 * stored packs and coins. Other failures are only logged.
 */
package com.zalrilor.onehundredpicsquiz;

import android.util.Log;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

class ParseSignUpListener implements SignUpCallback {
    final StoreActivity activity;

    ParseSignUpListener(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(ParseException e) {
        if (e == null) {
            Log.d(StoreActivity.TAG, "Parse user signup complete.");
        } else {
            Log.d(StoreActivity.TAG, "Parse user signup failure.");
            if (e.getCode() == ParseException.USERNAME_TAKEN) {
                ParseUser.logInInBackground(App.advertisingId, App.advertisingId, new LogInCallback() {
                    @Override
                    public void done(ParseUser user, ParseException e) {
                        if (user != null) {
                            // The packs string and coin count are read only for the log line;
                            // nothing here applies them to the local player.
                            String packs = user.getString("packs");
                            int coins = user.getInt("coins");
                            Log.d(StoreActivity.TAG, "Parse user login complete | Coins: " + String.valueOf(coins) + " | " + packs);
                        } else {
                            Log.d(StoreActivity.TAG, "Parse user login failure.");
                        }
                    }
                });
            }
        }
    }
}
