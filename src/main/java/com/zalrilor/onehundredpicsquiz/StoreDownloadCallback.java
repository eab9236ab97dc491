/*
 * Receives the store pack query result. On success with at least one pack, it wipes the stored
 * packs first when reset is true. It then inserts the new packs for the activity's country,
 * language and version code, and saves the returned date under storelastupdate. Finally it
 * requests images with true. An empty result requests images with false; an error is only logged.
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

class StoreDownloadCallback
  implements FindCallback<ParseObject>
{
  final StoreActivity activity;
  final Boolean reset;

  StoreDownloadCallback(StoreActivity activity, Boolean reset)
  {
    this.activity = activity;
    this.reset = reset;
  }
  
  @Override
  public void done(List<ParseObject> packs, ParseException e)
  {
    if (e == null)
    {
      Crashlytics.log(Log.INFO, StoreActivity.TAG, "downloadParseStore | Retrieved " + packs.size() + " store packs");
      
      if (packs.size() > 0)
      {
        if (this.reset) {
          Log.d(StoreActivity.TAG, "downloadParseStore | Reset store");
          this.activity.economyManager.clearPacks();
        }
        // insertParsePacks supplies the date that is saved; it must not be null, or getTime below
        // throws.
        Date lastUpdated = this.activity.economyManager.insertParsePacks(packs, this.activity.country, this.activity.language, this.activity.versionCode);
        Crashlytics.log(Log.INFO, StoreActivity.TAG, "downloadParseStore | Last Updated Date: " + lastUpdated);
        SharedPreferences.Editor editor = this.activity.prefs.edit();
        // Stored as epoch milliseconds; commit writes synchronously before the image request
        // starts.
        editor.putLong("storelastupdate", lastUpdated.getTime());
        editor.commit();
        
        this.activity.downloadParseStoreImages(true);
      }
      else
      {
        this.activity.downloadParseStoreImages(false);
      }
    }
    else
    {
      // On failure neither the date nor the images step is touched.
      Log.d(StoreActivity.TAG, "downloadParseStore | Error: " + e.getMessage());
    }
  }
}
