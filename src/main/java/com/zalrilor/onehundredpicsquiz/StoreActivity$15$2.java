package com.zalrilor.onehundredpicsquiz;

import android.content.DialogInterface;

class StoreActivity$15$2
  implements DialogInterface.OnClickListener
{
  final StoreActivity$15 parent;

  StoreActivity$15$2(StoreActivity$15 param15)
  {
    this.parent = param15;
  }
  
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.parent.activity.adReady = true;
    paramDialogInterface.cancel();
  }
}
