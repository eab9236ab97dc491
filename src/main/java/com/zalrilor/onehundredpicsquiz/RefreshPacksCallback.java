/*
 * Receives the player's packs fetched from Parse. A non-empty result is merged into the active
 * player's packs, the date returned by that merge is saved in preferences as milliseconds under
 * packslastupdate, and the pack list is redrawn. An error is only logged.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.SharedPreferences;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.Date;
import java.util.List;

class RefreshPacksCallback implements FindCallback<ParseObject> {
    final StoreActivity activity;

    RefreshPacksCallback(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(List<ParseObject> parseObjects, ParseException e) {
        if (e == null) {
            Crashlytics.log(Log.INFO, StoreActivity.TAG, "refreshMyPacks | Retrieved " + parseObjects.size() + " packs");
            // An empty list skips the merge, so packslastupdate keeps its previous value and the
            // list is not redrawn.
            if (parseObjects.size() > 0) {
                Date lastUpdate = activity.economyManager.updatePlayerPacksFromParse(activity.economy.getId(), parseObjects);
                Crashlytics.log(Log.INFO, StoreActivity.TAG, "refreshMyPacks | Last Updated Date: " + lastUpdate);
                SharedPreferences.Editor editor = activity.prefs.edit();
                editor.putLong("packslastupdate", lastUpdate.getTime());
                editor.commit();

                // show my packs
                activity.showMyPacks();
            }
        } else {
            Crashlytics.log(Log.INFO, StoreActivity.TAG, "refreshMyPacks | Error: " + e.getMessage());
        }
    }
}
