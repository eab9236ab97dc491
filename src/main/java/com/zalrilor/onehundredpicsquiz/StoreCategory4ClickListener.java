/*
 * Handles a tap on a store pack tile, but only while the activity's adReady flag is set. It clears
 * the flag and plays a click. When online, it opens ProductPopup for the tile's pack id with
 * request code 10000. When offline, it shows a cancelable notice whose OK button and cancel path
 * both set adReady back to true.
 */
package com.zalrilor.onehundredpicsquiz;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;


class StoreCategory4ClickListener
  implements View.OnClickListener
{
  final StoreActivity activity;
  final PackItemView pack;

  StoreCategory4ClickListener(StoreActivity activity, PackItemView pack)
  {
    this.activity = activity;
    this.pack = pack;
  }
  
  public void onClick(View view)
  {
    if (this.activity.adReady)
    {
      // Cleared before anything else so repeat taps do nothing until adReady becomes true again;
      // in this file only the offline dialog's listeners restore it.
      this.activity.adReady = false;
      App.soundPlayer.playClick();
      if (this.activity.isOnline())
      {
        int packID = this.pack.getPackID();
        Crashlytics.log(Log.INFO, StoreActivity.TAG, "showStore-onClick | Pack Selected: " + packID);
        
        Intent intent = new Intent(this.activity, ProductPopup.class);
        intent.putExtra("PACKID", packID);
        
        this.activity.startActivityForResult(intent, 10000);
      }
      else
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity.activityContext);
        builder.setMessage(this.activity.getString(R.string.storetutorialstoreunavailable)).setCancelable(true).setNegativeButton(this.activity.getString(R.string.ok), new StoreCategory4OkListener(this)).setOnCancelListener(new StoreCategory4CancelListener(this));
        builder.create().show();
      }
    }
  }
}
