/*
 * Handles the outcome of one Presage ad request made at adTime. When a Presage ad is found, or a
 * fallback interstitial is shown instead, adTime is saved as lastadtime in the store's
 * preferences. useSecondAd picks the fallback: the static interstitial when it is false and the
 * video one when it is true. If the chosen one is not ready, nothing is shown and no time is
 * saved.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.SharedPreferences;
import android.util.Log;

import io.presage.utils.IADHandler;

class InterstitialAdHandler
  implements IADHandler
{
  final StoreActivity activity;
  final boolean useSecondAd;
  final long adTime;

  InterstitialAdHandler(StoreActivity activity, boolean useSecondAd, long adTime)
  {
    this.activity = activity;
    this.useSecondAd = useSecondAd;
    this.adTime = adTime;
  }
  
  public void onAdClosed()
  {
    Log.i("PRESAGE", "ad closed");
  }
  
  public void onAdFound()
  {
    Log.i("PRESAGE", "ad found");
    
    SharedPreferences.Editor editor = this.activity.prefs.edit();
    editor.putLong("lastadtime", this.adTime);
    // commit writes the preference before it returns.
    editor.commit();
  }
  
  public void onAdNotFound()
  {
    Log.i("PRESAGE", "ad not found");
    if ((this.activity.staticInterstitial.isReady()) && (!this.useSecondAd))
    {
      this.activity.staticInterstitial.show();
      SharedPreferences.Editor editor = this.activity.prefs.edit();
      editor.putLong("lastadtime", this.adTime);
      editor.commit();
    }
    else if ((this.activity.videoInterstitial.isReady()) && (this.useSecondAd))
    {
      this.activity.videoInterstitial.show();
      SharedPreferences.Editor editor = this.activity.prefs.edit();
      editor.putLong("lastadtime", this.adTime);
      editor.commit();
    }
    else
    {
      Log.d(StoreActivity.TAG, "showAd | No interstitial was ready");
    }
  }
}
