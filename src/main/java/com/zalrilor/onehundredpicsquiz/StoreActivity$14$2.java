package com.zalrilor.onehundredpicsquiz;

import android.content.DialogInterface;

class StoreActivity$14$2
  implements DialogInterface.OnClickListener
{
  final StoreActivity$14 parent;

  StoreActivity$14$2(StoreActivity$14 param14)
  {
    this.parent = param14;
  }
  
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.parent.activity.adReady = true;
    paramDialogInterface.cancel();
  }
}
