package com.zalrilor.onehundredpicsquiz;

import android.content.DialogInterface;

class StoreActivity$18$1
  implements DialogInterface.OnClickListener
{
  final StoreActivity$18 parent;

  StoreActivity$18$1(StoreActivity$18 param18)
  {
    this.parent = param18;
  }
  
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.cancel();
  }
}
