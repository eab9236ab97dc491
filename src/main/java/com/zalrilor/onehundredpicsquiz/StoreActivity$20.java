/*
 * Handles a finished billing inventory query: on success it looks for the noads purchase and, if
 * ads are still enabled, stores showads as false and shows a restored-premium toast. A failed
 * query does nothing, and any exception during the check goes to Crashlytics instead of
 * propagating.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.SharedPreferences;
import android.widget.Toast;


import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;

class StoreActivity$20
  implements IabHelper.QueryInventoryFinishedListener
{
  final StoreActivity activity;

  StoreActivity$20(StoreActivity paramStoreActivity)
  {
    this.activity = paramStoreActivity;
  }
  
  @Override
  public void onQueryInventoryFinished(IabResult paramIabResult, Inventory paramInventory)
  {
    if (!paramIabResult.isFailure())
    {
      com.crashlytics.android.Crashlytics.log(4, StoreActivity.TAG, "onQueryInventoryFinished | Inventory Loaded");
      try
      {
        // An unset showads reads as true, so a fresh install counts as showing ads.
        Boolean localBoolean = Boolean.valueOf(this.activity.prefs.getBoolean("showads", true));
        // Testing the stored flag too means the write and toast happen only once; later queries
        // see showads false and skip them.
        if ((paramInventory.hasPurchase("noads")) && (localBoolean.booleanValue()))
        {
          com.crashlytics.android.Crashlytics.log(4, StoreActivity.TAG, "onQueryInventoryFinished | NOADS found in inventory");
          
          SharedPreferences.Editor localEditor = this.activity.prefs.edit();
          localEditor.putBoolean("showads", false);
          localEditor.commit();
          
          Toast.makeText(this.activity.activityContext, R.string.premiumdrestored, 1).show();
        }
      }
      catch (Exception localException)
      {
        com.crashlytics.android.Crashlytics.logException(localException);
      }
    }
  }
}
