package com.zalrilor.onehundredpicsquiz;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;


class StoreActivity$17
  implements View.OnClickListener
{
  final StoreActivity activity;
  final PackItemView pack;

  StoreActivity$17(StoreActivity paramStoreActivity, PackItemView paramPackItemView)
  {
    this.activity = paramStoreActivity;
    this.pack = paramPackItemView;
  }
  
  public void onClick(View paramView)
  {
    if (this.activity.adReady)
    {
      this.activity.adReady = false;
      App.soundPlayer.playClick();
      
      int i = this.pack.getPackID();
      com.crashlytics.android.Crashlytics.log(4, StoreActivity.TAG, "showMyPacks-onClick | Pack Selected: " + i);
      com.crashlytics.android.Crashlytics.log(4, StoreActivity.TAG, "showMyPacks-onClick | Pack ISDownloaded?: " + this.pack.getIsDownloaded());
      if ((this.pack.getIsDownloaded()) && (this.activity.economyManager.validatePack(i)))
      {
        Intent localIntent = new Intent(this.activity, GameActivity.class);
        localIntent.putExtra("PACKID", i);
        
        this.activity.startActivityForResult(localIntent, 100000);
      }
      else
      {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.activity.activityContext);
        localBuilder.setMessage(this.activity.getString(R.string.packneedsdownloading)).setCancelable(true).setPositiveButton(this.activity.getString(R.string.yes), new StoreActivity$17$2(this, i)).setNegativeButton(this.activity.getString(R.string.no), new StoreActivity$17$1(this));
        AlertDialog localAlertDialog = localBuilder.create();
        localAlertDialog.show();
      }
    }
  }
}
