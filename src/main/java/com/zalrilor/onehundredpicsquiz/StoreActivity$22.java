package com.zalrilor.onehundredpicsquiz;

import android.view.View;

class StoreActivity$22
  implements View.OnClickListener
{
  final StoreActivity activity;

  StoreActivity$22(StoreActivity paramStoreActivity)
  {
    this.activity = paramStoreActivity;
  }
  
  public void onClick(View paramView)
  {
    if (this.activity.adReady) {
      App.soundPlayer.playClick();
    }
  }
}
