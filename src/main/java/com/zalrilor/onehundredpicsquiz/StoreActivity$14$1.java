package com.zalrilor.onehundredpicsquiz;

import android.content.DialogInterface;

class StoreActivity$14$1
  implements DialogInterface.OnCancelListener
{
  final StoreActivity$14 parent;

  StoreActivity$14$1(StoreActivity$14 param14)
  {
    this.parent = param14;
  }
  
  public void onCancel(DialogInterface paramDialogInterface)
  {
    this.parent.activity.adReady = true;
  }
}
