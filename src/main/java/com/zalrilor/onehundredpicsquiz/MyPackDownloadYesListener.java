/*
 * When Yes is pressed on the download prompt, this starts PackDownloadActivity with request code
 * 50000 for the chosen pack. It passes the player's id and sets FORCE.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.DialogInterface;
import android.content.Intent;

class MyPackDownloadYesListener
  implements DialogInterface.OnClickListener
{
  final MyPackClickListener parent;
  final int packID;

  MyPackDownloadYesListener(MyPackClickListener parent, int packID)
  {
    this.parent = parent;
    this.packID = packID;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    Intent intent = new Intent(this.parent.activity, PackDownloadActivity.class);
    intent.putExtra("PACKID", this.packID);
    // The player id comes from the activity's economy object.
    intent.putExtra("PLAYERID", this.parent.activity.economy.getId());
    intent.putExtra("FORCE", true);
    this.parent.activity.startActivityForResult(intent, 50000);
  }
}
