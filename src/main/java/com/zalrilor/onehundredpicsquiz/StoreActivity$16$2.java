package com.zalrilor.onehundredpicsquiz;

import android.content.DialogInterface;

class StoreActivity$16$2
  implements DialogInterface.OnClickListener
{
  final StoreActivity$16 parent;

  StoreActivity$16$2(StoreActivity$16 param16)
  {
    this.parent = param16;
  }
  
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.cancel();
    this.parent.activity.adReady = true;
  }
}
