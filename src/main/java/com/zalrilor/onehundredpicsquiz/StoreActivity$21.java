package com.zalrilor.onehundredpicsquiz;

import android.content.Intent;
import android.view.View;

class StoreActivity$21
  implements View.OnClickListener
{
  final StoreActivity activity;

  StoreActivity$21(StoreActivity paramStoreActivity)
  {
    this.activity = paramStoreActivity;
  }
  
  public void onClick(View paramView)
  {
    if (this.activity.adReady)
    {
      this.activity.adReady = false;
      App.soundPlayer.playClick();
      
      Intent localIntent = new Intent(this.activity, NotificationPopup.class);
      this.activity.startActivityForResult(localIntent, 0);
    }
  }
}
