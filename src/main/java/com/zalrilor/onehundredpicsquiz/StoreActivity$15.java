package com.zalrilor.onehundredpicsquiz;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;


class StoreActivity$15
  implements View.OnClickListener
{
  final StoreActivity activity;
  final PackItemView pack;

  StoreActivity$15(StoreActivity paramStoreActivity, PackItemView paramPackItemView)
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
      if (this.activity.isOnline())
      {
        int i = this.pack.getPackID();
        com.crashlytics.android.Crashlytics.log(4, StoreActivity.TAG, "showStore-onClick | Pack Selected: " + i);
        
        Intent localIntent = new Intent(this.activity, ProductPopup.class);
        localIntent.putExtra("PACKID", i);
        
        this.activity.startActivityForResult(localIntent, 10000);
      }
      else
      {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.activity.activityContext);
        localBuilder.setMessage(this.activity.getString(R.string.storetutorialstoreunavailable)).setCancelable(true).setNegativeButton(this.activity.getString(R.string.ok), new StoreActivity$15$2(this)).setOnCancelListener(new StoreActivity$15$1(this));
        AlertDialog localAlertDialog = localBuilder.create();
        localAlertDialog.show();
      }
    }
  }
}
