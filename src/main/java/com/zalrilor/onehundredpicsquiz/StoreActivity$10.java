package com.zalrilor.onehundredpicsquiz;

import android.content.SharedPreferences;
import android.util.Log;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.Date;
import java.util.List;

class StoreActivity$10
  implements FindCallback<ParseObject>
{
  final StoreActivity activity;
  final Boolean reset;

  StoreActivity$10(StoreActivity paramStoreActivity, Boolean paramBoolean)
  {
    this.activity = paramStoreActivity;
    this.reset = paramBoolean;
  }
  
  @Override
  public void done(List<ParseObject> paramList, ParseException paramParseException)
  {
    if (paramParseException == null)
    {
      com.crashlytics.android.Crashlytics.log(4, StoreActivity.TAG, "downloadParseStore | Retrieved " + paramList.size() + " store packs");
      
      Date localDate = new Date(0L);
      if (paramList.size() > 0)
      {
        if (this.reset) {
          Log.d(StoreActivity.TAG, "downloadParseStore | Reset store");
          this.activity.economyManager.clearPacks();
        }
        Date localDate2 = this.activity.economyManager.insertParsePacks(paramList, this.activity.country, this.activity.language, this.activity.versionCode);
        com.crashlytics.android.Crashlytics.log(4, StoreActivity.TAG, "downloadParseStore | Last Updated Date: " + localDate2);
        SharedPreferences.Editor localEditor = this.activity.prefs.edit();
        localEditor.putLong("storelastupdate", localDate2.getTime());
        localEditor.commit();
        
        this.activity.downloadParseStoreImages(Boolean.valueOf(true));
      }
      else
      {
        this.activity.downloadParseStoreImages(Boolean.valueOf(false));
      }
    }
    else
    {
      Log.d(StoreActivity.TAG, "downloadParseStore | Error: " + paramParseException.getMessage());
    }
  }
}
