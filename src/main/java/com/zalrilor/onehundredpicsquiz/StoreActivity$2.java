package com.zalrilor.onehundredpicsquiz;

import android.content.DialogInterface;

class StoreActivity$2
  implements DialogInterface.OnClickListener
{
  final StoreActivity activity;

  StoreActivity$2(StoreActivity paramStoreActivity)
  {
    this.activity = paramStoreActivity;
  }
  
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.cancel();
  }
}
