/*
 * Saves the signed-in player's downloaded Facebook picture as "<facebook id>.png" in the app's
 * private "images" directory, taking the id from the FacebookMeCallback that started the request.
 * Failures are only logged.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

class PlayerPictureResponseHandler extends BinaryHttpResponseHandler {
   final FacebookMeCallback callback;

   PlayerPictureResponseHandler(FacebookMeCallback callback, String[] allowedContentTypes) {
      // The superclass receives the allowed content types, so a response of any other type goes to
      // onFailure instead of onSuccess.
      super(allowedContentTypes);
      this.callback = callback;
   }

   public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
      System.out.println("Downloaded profile image");

      try {
         File dir = App.getContext().getDir("images", Context.MODE_PRIVATE);
         // The ".png" name is fixed whatever the content type, so a JPEG response is still stored
         // under .png.
         File mypath = new File(dir, this.callback.profile.getFacebookId() + ".png");
         FileOutputStream fos = new FileOutputStream(mypath);
         fos.write(binaryData);
         fos.close();
         System.out.println(mypath.getPath());
      } catch (IOException ex) {
         System.out.println(ex.getMessage());
      }

   }

   public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
      Log.d(DatabaseHandler.TAG, "makeMeRequest | Failure | Status Code: " + statusCode);
   }
}
