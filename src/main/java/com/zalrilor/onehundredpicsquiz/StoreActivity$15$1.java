package com.zalrilor.onehundredpicsquiz;

import android.content.DialogInterface;

class StoreActivity$15$1
  implements DialogInterface.OnCancelListener
{
  final StoreActivity$15 parent;

  StoreActivity$15$1(StoreActivity$15 param15)
  {
    this.parent = param15;
  }
  
  public void onCancel(DialogInterface paramDialogInterface)
  {
    this.parent.activity.adReady = true;
  }
}
