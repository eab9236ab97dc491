/*
 * Bound to one local player id at construction, which every insert and coin credit in done uses.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

/**
 * Receives pending Parse notifications for the given player, stores them, credits their coins,
 * then removes them from Parse.
 */
class NotificationsCallback implements FindCallback<ParseObject> {
   final DatabaseHandler handler;
   /**
    * The id passed to insertNotifications and to each addPlayerCoins call.
    */
   final int playerId;

   NotificationsCallback(DatabaseHandler handler, int playerId) {
      this.handler = handler;
      this.playerId = playerId;
   }

   public void done(List<ParseObject> nList, ParseException e) {
      if(e == null) {
         Log.d(DatabaseHandler.TAG, "refreshNotifications | Retrieved " + nList.size() + " notifications");
         // An empty result or a query error does nothing: no storage, no deletion, no broadcast.
         if(nList.size() > 0) {
            this.handler.insertNotifications(this.playerId, nList);

            for(int i = 0; i < nList.size(); ++i) {
               ParseObject myNotification = nList.get(i);
               // One credit per notification, so three notifications of 5, 10 and 0 coins add 15
               // over three calls; a missing "coins" value reads as 0 through getInt.
               this.handler.addPlayerCoins(this.playerId, myNotification.getInt("coins"));
            }

            // Deletion runs only after storing and crediting, and with a null callback, so its
            // outcome is not reported here.
            ParseObject.deleteAllInBackground(nList, null);
            Intent broadcast = new Intent("social-login-complete-noupdates");
            LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(broadcast);
         }
      }

   }
}
