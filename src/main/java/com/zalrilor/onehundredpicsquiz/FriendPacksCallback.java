/*
 * Completes FacebookFriendsCallback's pack query. On success it passes the returned friends'
 * packs, with the player id taken from that callback's profile, to the handler's
 * updateFriendPacks; on error it only logs.
 */
package com.zalrilor.onehundredpicsquiz;

import android.util.Log;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

class FriendPacksCallback implements FindCallback<ParseObject> {
   /**
    * Gives access to the handler and profile held by the friends callback.
    */
   final FacebookFriendsCallback callback;

   FriendPacksCallback(FacebookFriendsCallback callback) {
      this.callback = callback;
   }

   public void done(List<ParseObject> packList, ParseException e) {
      if(e == null) {
         Log.d(DatabaseHandler.TAG, "makeFriendsRequest | Retrieved " + packList.size() + " friends packs");
         this.callback.handler.updateFriendPacks(this.callback.profile.getId(), packList);
      } else {
         Log.d("packQuery", "Error: " + e.getMessage());
      }

   }
}
