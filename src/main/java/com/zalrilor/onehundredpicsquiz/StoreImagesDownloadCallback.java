/*
 * Receives the store image query result and writes each row's image bytes into the app-private
 * packimages directory as <packId>.png, plus <packId>.gif when an animated copy is present. It
 * keeps the newest updatedAt among the rows and saves it as storeimagelastupdate. StoreLoadTask
 * runs when any rows came back or when storeUpdated is true. An error is only logged and nothing
 * is reloaded.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

class StoreImagesDownloadCallback
  implements FindCallback<ParseObject>
{
  final StoreActivity activity;
  final boolean storeUpdated;

  StoreImagesDownloadCallback(StoreActivity activity, boolean storeUpdated)
  {
    this.activity = activity;
    this.storeUpdated = storeUpdated;
  }
  
  @Override
  public void done(List<ParseObject> packs, ParseException e)
  {
    if (e == null)
    {
      Crashlytics.log(Log.INFO, StoreActivity.TAG, "downloadParseStoreImages | Retrieved " + packs.size() + " store images");
      
      // Starts at the epoch, so any real updatedAt replaces it; rows updated at 10:00 and 12:00
      // leave 12:00.
      Date lastUpdated = new Date(0L);
      for (ParseObject pack : packs)
      {
        int packId = pack.getInt("packId");
        byte[] imageData = pack.getBytes("packImageData");
        if (imageData != null) {
          // A write that throws IOException is dropped and the loop goes on to the next row.
          try
          {
            File dir = this.activity.activityContext.getDir("packimages", Context.MODE_PRIVATE);
            // A file already saved for the same packId is overwritten, because FileOutputStream
            // truncates it.
            File file = new File(dir, packId + ".png");
            
            try (FileOutputStream out = new FileOutputStream(file))
            {
              out.write(imageData);
            }
          }
          catch (IOException ioException) {}
        }
        // Rows without this key get no gif; the png is written independently of it.
        if (pack.has("packImageData_Animated"))
        {
          Crashlytics.log(Log.INFO, StoreActivity.TAG, "downloadParseStoreImages | Animated Image Found: " + packId);
          
          byte[] animatedData = pack.getBytes("packImageData_Animated");
          if (animatedData != null) {
            try
            {
              File animatedDir = this.activity.activityContext.getDir("packimages", Context.MODE_PRIVATE);
              File animatedFile = new File(animatedDir, packId + ".gif");
              
              try (FileOutputStream animatedOut = new FileOutputStream(animatedFile))
              {
                animatedOut.write(animatedData);
              }
            }
            catch (IOException ioException) {}
          }
        }
        // keep the newest update time of all images
        Date updated = pack.getUpdatedAt();
        if (updated.after(lastUpdated)) {
          lastUpdated = updated;
        }
      }
      // The date is saved only for a non-empty result; with no rows the stored date stays as it
      // was and the reload depends on storeUpdated alone.
      if (packs.size() > 0)
      {
        Crashlytics.log(Log.INFO, StoreActivity.TAG, "downloadParseStoreImages | Last Updated Date: " + lastUpdated);
        
        SharedPreferences.Editor editor = this.activity.prefs.edit();
        editor.putLong("storeimagelastupdate", lastUpdated.getTime());
        editor.commit();
        
        new StoreLoadTask(this.activity).execute();
      }
      else if (this.storeUpdated)
      {
        new StoreLoadTask(this.activity).execute();
      }
    }
    else
    {
      Log.d(StoreActivity.TAG, "downloadParseStoreImages | Error: " + e.getMessage());
    }
  }
}
