package com.zalrilor.onehundredpicsquiz;

import android.content.DialogInterface;
import android.content.Intent;

class StoreActivity$18$2
  implements DialogInterface.OnClickListener
{
  final StoreActivity$18 parent;
  final int packID;

  StoreActivity$18$2(StoreActivity$18 param18, int paramInt)
  {
    this.parent = param18;
    this.packID = paramInt;
  }
  
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    Intent localIntent = new Intent(this.parent.activity, PackDownloadActivity.class);
    localIntent.putExtra("PACKID", this.packID);
    localIntent.putExtra("PLAYERID", this.parent.activity.economy.getId());
    localIntent.putExtra("FORCE", true);
    this.parent.activity.startActivityForResult(localIntent, 50000);
  }
}
