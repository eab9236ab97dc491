/*
 * OK button of the offline store notice: sets adReady true, then cancels the dialog, which also
 * runs its cancel listener.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.DialogInterface;

class StoreCategory3OkListener
  implements DialogInterface.OnClickListener
{
  final StoreCategory3ClickListener parent;

  StoreCategory3OkListener(StoreCategory3ClickListener parent)
  {
    this.parent = parent;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    this.parent.activity.adReady = true;
    dialog.cancel();
  }
}
