package com.zalrilor.onehundredpicsquiz;

import android.content.SharedPreferences;
import android.util.Log;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

class StoreActivity$11
  implements FindCallback<ParseObject>
{
  final StoreActivity activity;
  final boolean storeUpdated;

  StoreActivity$11(StoreActivity paramStoreActivity, boolean paramBoolean)
  {
    this.activity = paramStoreActivity;
    this.storeUpdated = paramBoolean;
  }
  
  @Override
  public void done(List<ParseObject> paramList, ParseException paramParseException)
  {
    if (paramParseException == null)
    {
      com.crashlytics.android.Crashlytics.log(4, StoreActivity.TAG, "downloadParseStoreImages | Retrieved " + paramList.size() + " store images");
      
      Date localDate = new Date(0L);
      for (ParseObject localParseObject : paramList)
      {
        int j = localParseObject.getInt("packId");
        byte[] arrayOfByte = localParseObject.getBytes("packImageData");
        if (arrayOfByte != null) {
          try
          {
            File localDir = this.activity.activityContext.getDir("packimages", 0);
            File localFile = new File(localDir, j + ".png");
            
            try (FileOutputStream localFileOutputStream = new FileOutputStream(localFile))
            {
              localFileOutputStream.write(arrayOfByte);
            }
          }
          catch (IOException localIOException) {}
        }
        if (localParseObject.has("packImageData_Animated"))
        {
          com.crashlytics.android.Crashlytics.log(4, StoreActivity.TAG, "downloadParseStoreImages | Animated Image Found: " + j);
          
          byte[] arrayOfByte2 = localParseObject.getBytes("packImageData_Animated");
          if (arrayOfByte2 != null) {
            try
            {
              File localDir2 = this.activity.activityContext.getDir("packimages", 0);
              File localFile2 = new File(localDir2, j + ".gif");
              
              try (FileOutputStream localFileOutputStream2 = new FileOutputStream(localFile2))
              {
                localFileOutputStream2.write(arrayOfByte2);
              }
            }
            catch (IOException localIOException3) {}
          }
        }
        // keep the newest update time of all images
        Date localUpdated = localParseObject.getUpdatedAt();
        if (localUpdated.after(localDate)) {
          localDate = localUpdated;
        }
      }
      if (paramList.size() > 0)
      {
        com.crashlytics.android.Crashlytics.log(4, StoreActivity.TAG, "downloadParseStoreImages | Last Updated Date: " + localDate);
        
        SharedPreferences.Editor localEditor = this.activity.prefs.edit();
        localEditor.putLong("storeimagelastupdate", localDate.getTime());
        localEditor.commit();
        
        new StoreLoadTask(this.activity).execute(new String[0]);
      }
      else if (this.storeUpdated)
      {
        new StoreLoadTask(this.activity).execute(new String[0]);
      }
    }
    else
    {
      Log.d(StoreActivity.TAG, "downloadParseStoreImages | Error: " + paramParseException.getMessage());
    }
  }
}
