/*
 * Saves a downloaded profile picture as "<name>.png" in the private "images" directory, using the
 * name given at construction, the same directory PlayerPictureResponseHandler writes to. Only
 * responses of an allowed content type reach onSuccess. An IOException is printed, and any other
 * failure is logged with its status code.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

class ProfilePictureResponseHandler extends BinaryHttpResponseHandler {
   final DatabaseHandler handler;
   final String imageName;

   ProfilePictureResponseHandler(DatabaseHandler handler, String[] allowedContentTypes, String imageName) {
      super(allowedContentTypes);
      this.handler = handler;
      this.imageName = imageName;
   }

   public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
      System.out.println("Downloaded profile image: " + this.imageName);

      try {
         File dir = App.getContext().getDir("images", Context.MODE_PRIVATE);
         // An existing file of the same name is overwritten, since FileOutputStream truncates by
         // default.
         File mypath = new File(dir, this.imageName + ".png");
         FileOutputStream fos = new FileOutputStream(mypath);
         fos.write(binaryData);
         fos.close();
      } catch (IOException ex) {
         System.out.println(ex.getMessage());
      }

   }

   public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
      Log.d(DatabaseHandler.TAG, "downloadFBProfileImage | Failure | Status Code: " + statusCode);
   }
}
