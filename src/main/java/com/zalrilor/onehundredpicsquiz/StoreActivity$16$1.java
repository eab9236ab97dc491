package com.zalrilor.onehundredpicsquiz;

import android.content.DialogInterface;

class StoreActivity$16$1
  implements DialogInterface.OnCancelListener
{
  final StoreActivity$16 parent;

  StoreActivity$16$1(StoreActivity$16 param16)
  {
    this.parent = param16;
  }
  
  public void onCancel(DialogInterface paramDialogInterface)
  {
    this.parent.activity.adReady = true;
  }
}
