package com.zalrilor.onehundredpicsquiz;

import android.content.DialogInterface;

class StoreActivity$13$1
  implements DialogInterface.OnCancelListener
{
  final StoreActivity$13 parent;

  StoreActivity$13$1(StoreActivity$13 param13)
  {
    this.parent = param13;
  }
  
  public void onCancel(DialogInterface paramDialogInterface)
  {
    this.parent.activity.adReady = true;
  }
}
