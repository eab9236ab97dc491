/*
 * Opens a pack from My Packs when it is tapped. The activity's adReady flag gates the tap and is
 * cleared at once, so later taps do nothing until the activity sets it again. A pack that is
 * marked downloaded and passes validatePack starts GameActivity. Any other pack gets a prompt
 * asking whether to download it.
 */
package com.zalrilor.onehundredpicsquiz;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;


class MyPackClickListener
  implements View.OnClickListener
{
  final StoreActivity activity;
  final PackItemView pack;

  MyPackClickListener(StoreActivity activity, PackItemView pack)
  {
    this.activity = activity;
    this.pack = pack;
  }
  
  public void onClick(View view)
  {
    if (this.activity.adReady)
    {
      this.activity.adReady = false;
      App.soundPlayer.playClick();
      
      int packID = this.pack.getPackID();
      Crashlytics.log(Log.INFO, StoreActivity.TAG, "showMyPacks-onClick | Pack Selected: " + packID);
      Crashlytics.log(Log.INFO, StoreActivity.TAG, "showMyPacks-onClick | Pack ISDownloaded?: " + this.pack.getIsDownloaded());
      if ((this.pack.getIsDownloaded()) && (this.activity.economyManager.validatePack(packID)))
      {
        Intent intent = new Intent(this.activity, GameActivity.class);
        intent.putExtra("PACKID", packID);
        
        // Request code 100000 marks the return from a game; the download prompts use 50000.
        this.activity.startActivityForResult(intent, 100000);
      }
      else
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity.activityContext);
        builder.setMessage(this.activity.getString(R.string.packneedsdownloading)).setCancelable(true).setPositiveButton(this.activity.getString(R.string.yes), new MyPackDownloadYesListener(this, packID)).setNegativeButton(this.activity.getString(R.string.no), new MyPackDownloadNoListener(this));
        builder.create().show();
      }
    }
  }
}
