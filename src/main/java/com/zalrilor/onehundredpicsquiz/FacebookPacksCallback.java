/*
 * Receives the player's own packs from a Parse query. With results, it merges them into the local
 * store and pushes all local packs back to Parse. It then records the returned last-update time in
 * the "packslastupdate" preference, saves the player and broadcasts "fb-login-complete". With an
 * empty list it broadcasts "social-login-complete-noupdates" and still pushes packs and saves the
 * player. On a query error it only logs and broadcasts "fb-login-complete".
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.Date;
import java.util.List;

class FacebookPacksCallback implements FindCallback<ParseObject> {
   final DatabaseHandler handler;
   final UserProfile profile;
   final SharedPreferences prefs;

   FacebookPacksCallback(DatabaseHandler handler, UserProfile profile, SharedPreferences prefs) {
      this.handler = handler;
      this.profile = profile;
      this.prefs = prefs;
   }

   public void done(List<ParseObject> packList, ParseException e) {
      if(e == null) {
         Log.d(DatabaseHandler.TAG, "refreshMyPacks | Retrieved " + packList.size() + " packs");
         if(packList.size() > 0) {
            // The returned date must be non-null, since getTime() is called on it below.
            Date lastUpdated = this.handler.updatePlayerPacksFromParse(this.profile.getId(), packList);
            this.handler.sendAllPlayerPacksToParse(0, this.profile.getFacebookId());
            Log.d(DatabaseHandler.TAG, "refreshMyPacks | Last Updated Date: " + lastUpdated);
            SharedPreferences.Editor editor = this.prefs.edit();
            // Stored as epoch milliseconds.
            editor.putLong("packslastupdate", lastUpdated.getTime());
            // commit writes synchronously, so the value is saved before the player update and
            // broadcast that follow.
            editor.commit();
            this.handler.updatePlayer(this.profile);
            Intent broadcast = new Intent("fb-login-complete");
            LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(broadcast);
         } else {
            Intent broadcast = new Intent("social-login-complete-noupdates");
            LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(broadcast);
            this.handler.sendAllPlayerPacksToParse(0, this.profile.getFacebookId());
            this.handler.updatePlayer(this.profile);
         }
      } else {
         Log.d(DatabaseHandler.TAG, "refreshMyPacks | Error: " + e.getMessage());
         Intent broadcast = new Intent("fb-login-complete");
         LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(broadcast);
      }

   }
}
