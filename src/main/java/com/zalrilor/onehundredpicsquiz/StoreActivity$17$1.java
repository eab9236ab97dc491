package com.zalrilor.onehundredpicsquiz;

import android.content.DialogInterface;

class StoreActivity$17$1
  implements DialogInterface.OnClickListener
{
  final StoreActivity$17 parent;

  StoreActivity$17$1(StoreActivity$17 param17)
  {
    this.parent = param17;
  }
  
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.cancel();
  }
}
