package com.zalrilor.onehundredpicsquiz;

import android.content.DialogInterface;

class StoreActivity$12$1
  implements DialogInterface.OnClickListener
{
  final StoreActivity$12 parent;

  StoreActivity$12$1(StoreActivity$12 param12)
  {
    this.parent = param12;
  }
  
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.cancel();
  }
}
