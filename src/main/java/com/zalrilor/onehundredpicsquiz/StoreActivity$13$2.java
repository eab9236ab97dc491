package com.zalrilor.onehundredpicsquiz;

import android.content.DialogInterface;

class StoreActivity$13$2
  implements DialogInterface.OnClickListener
{
  final StoreActivity$13 parent;

  StoreActivity$13$2(StoreActivity$13 param13)
  {
    this.parent = param13;
  }
  
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.parent.activity.adReady = true;
    paramDialogInterface.cancel();
  }
}
