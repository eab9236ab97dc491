/*
 * Handles the friend list from a Facebook Graph request. Each friend's id is collected and a
 * picture download is started for it, and the whole list goes to the database handler for
 * insertion. Notifications are fetched when that insertion reports a positive count. Last, a Parse
 * query for the friends' packs is launched, and its results go to FriendPacksCallback. A null list
 * does nothing.
 */
package com.zalrilor.onehundredpicsquiz;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class FacebookFriendsCallback implements Request.GraphUserListCallback {
   /**
    * handler and profile are read back by FriendPacksCallback through this instance.
    */
   final DatabaseHandler handler;
   final UserProfile profile;

   FacebookFriendsCallback(DatabaseHandler handler, UserProfile profile) {
      this.handler = handler;
      this.profile = profile;
   }

   public void onCompleted(List<GraphUser> users, Response response) {
      if(users != null) {
         // The ids gathered here feed the Parse "Pack" query below.
         ArrayList<String> friendIds = new ArrayList<String>();
         Iterator<GraphUser> iterator = users.iterator();

         while(iterator.hasNext()) {
            GraphUser friend = iterator.next();
            friendIds.add(friend.getId());
            System.out.println("FB Friend: " + friend.getName() + " (" + friend.getId() + ")");
            this.handler.downloadProfilePicture(friend.getId());
         }

         int newFriends = this.handler.insertFriends(users, this.profile.getFacebookId());
         // Newly stored friends: fetch, store and credit the player's own notifications
         if (newFriends > 0) {
            this.handler.fetchNotifications(this.profile.getId(), this.profile.getFacebookId());
         }
         ParseQuery packQuery = ParseQuery.getQuery("Pack");
         packQuery.whereContainedIn("facebookId", friendIds);
         // Caps the query at 1000 results; 30 friends with 40 packs each (1200) would return only
         // 1000.
         packQuery.setLimit(1000);
         packQuery.findInBackground(new FriendPacksCallback(this));
      }

   }
}
