/*
 * Handles the Facebook "me" Graph response. It copies the user's id, names and gender into the
 * shared UserProfile and saves it through the database handler, then mirrors the same fields onto
 * the current Parse user when one exists. It then starts the profile picture download, a refresh
 * of the player's packs and a friends request. The profile is filled first because the picture URL
 * here and PlayerPictureResponseHandler both read its Facebook id. A null user with an error only
 * broadcasts "fb-login-complete", and any throwable is reported to Crashlytics instead of
 * propagating.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.loopj.android.http.AsyncHttpClient;
import com.parse.ParseUser;

class FacebookMeCallback implements Request.GraphUserCallback {
   final DatabaseHandler handler;
   final UserProfile profile;

   FacebookMeCallback(DatabaseHandler handler, UserProfile profile) {
      this.handler = handler;
      this.profile = profile;
   }

   public void onCompleted(GraphUser user, Response response) {
      try {
         if(user != null) {
            System.out.println("FB: " + user.getName() + " (" + user.getId() + ")");
            this.profile.setFacebookId(user.getId());
            this.profile.setName(user.getName());
            this.profile.setFirstName(user.getFirstName());
            this.profile.setLastName(user.getLastName());
            // gender is read as a raw Graph property and cast to String; a non-string value throws
            // ClassCastException, which the catch below logs, skipping every later step.
            this.profile.setGender((String) user.getProperty("gender"));
            this.handler.updatePlayer(this.profile);
            // Skipped while no Parse user is signed in (no advertising id, or no answer to the sign-up yet)
            if(ParseUser.getCurrentUser() != null) {
               System.out.println("Update Parse User");
               ParseUser.getCurrentUser().put("facebookId", user.getId());
               ParseUser.getCurrentUser().put("name", user.getName());
               ParseUser.getCurrentUser().put("firstName", user.getFirstName());
               ParseUser.getCurrentUser().put("lastName", user.getLastName());
               ParseUser.getCurrentUser().put("gender", user.getProperty("gender"));
               // saveInBackground sends the changes asynchronously; nothing here waits for it or
               // checks the result.
               ParseUser.getCurrentUser().saveInBackground();
            }
            AsyncHttpClient client = new AsyncHttpClient();
            // PlayerPictureResponseHandler passes these to BinaryHttpResponseHandler, which
            // accepts only responses whose content type is in this list.
            String[] allowedTypes = new String[]{"image/png", "image/jpeg"};
            // The request path is the Graph base, then the id just stored on the profile, then
            // "/picture".
            client.get("https://graph.facebook.com/" + this.profile.getFacebookId() + "/picture", new PlayerPictureResponseHandler(this, allowedTypes));
            this.handler.refreshMyPacks(this.profile);
            this.handler.fetchFacebookFriends(this.profile);
         } else if(response.getError() != null) {
            Intent intent = new Intent("fb-login-complete");
            LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
         }
      } catch (Throwable t) {
         Crashlytics.logException(t);
      }

   }
}
