package com.zalrilor.onehundredpicsquiz;

import android.content.SharedPreferences;
import android.util.Log;

import io.presage.utils.IADHandler;

class StoreActivity$19
  implements IADHandler
{
  final StoreActivity activity;
  final Boolean useSecondAd;
  final long adTime;

  StoreActivity$19(StoreActivity paramStoreActivity, Boolean paramBoolean, long paramLong)
  {
    this.activity = paramStoreActivity;
    this.useSecondAd = paramBoolean;
    this.adTime = paramLong;
  }
  
  public void onAdClosed()
  {
    Log.i("PRESAGE", "ad closed");
  }
  
  public void onAdFound()
  {
    Log.i("PRESAGE", "ad found");
    
    SharedPreferences.Editor localEditor = this.activity.prefs.edit();
    localEditor.putLong("lastadtime", this.adTime);
    localEditor.commit();
  }
  
  public void onAdNotFound()
  {
    Log.i("PRESAGE", "ad not found");
    if ((this.activity.staticInterstitial.isReady()) && (!this.useSecondAd.booleanValue()))
    {
      this.activity.staticInterstitial.show();
      SharedPreferences.Editor localEditor1 = this.activity.prefs.edit();
      localEditor1.putLong("lastadtime", this.adTime);
      localEditor1.commit();
    }
    else if ((this.activity.videoInterstitial.isReady()) && (this.useSecondAd.booleanValue()))
    {
      this.activity.videoInterstitial.show();
      SharedPreferences.Editor localEditor2 = this.activity.prefs.edit();
      localEditor2.putLong("lastadtime", this.adTime);
      localEditor2.commit();
    }
    else
    {
      Log.d(StoreActivity.TAG, "showAd | No interstitial was ready");
    }
  }
}
