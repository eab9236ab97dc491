/*
 * Handles a tap on a category-1 store tile. Online, it opens ProductPopup for the tile's pack
 * under request code 10000. Offline, it shows a cancelable dialog whose listeners release the tap
 * lock.
 */
package com.zalrilor.onehundredpicsquiz;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;


class StoreCategory1ClickListener
  implements View.OnClickListener
{
  final StoreActivity activity;
  final PackItemView pack;

  StoreCategory1ClickListener(StoreActivity activity, PackItemView pack)
  {
    this.activity = activity;
    this.pack = pack;
  }
  
  public void onClick(View view)
  {
    // While another popup or dialog is open, the tap is dropped. The lock is claimed before
    // anything else runs.
    if (this.activity.adReady)
    {
      this.activity.adReady = false;
      App.soundPlayer.playClick();
      if (this.activity.isOnline())
      {
        final int packID = this.pack.getPackID();
        Crashlytics.log(Log.INFO, StoreActivity.TAG, "showStore-onClick | Pack Selected: " + packID);
        
        Intent intent = new Intent(this.activity, ProductPopup.class);
        intent.putExtra("PACKID", packID);
        // REORDER_TO_FRONT reuses a ProductPopup already in the task instead of stacking a second
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        
        // StoreActivity.onActivityResult matches code 10000 to download an unlocked pack and show
        // the return ad.
        this.activity.startActivityForResult(intent, 10000);
      }
      else
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity.activityContext);
        builder.setMessage(this.activity.getString(R.string.storetutorialstoreunavailable)).setCancelable(true).setNegativeButton(this.activity.getString(R.string.ok), new StoreCategory1OkListener(this)).setOnCancelListener(new StoreCategory1CancelListener(this));
        builder.create().show();
      }
    }
  }
}
