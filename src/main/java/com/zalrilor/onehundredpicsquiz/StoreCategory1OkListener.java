/*
 * The OK button on the category-1 offline dialog frees the tap lock, then cancels the dialog,
 * which runs the cancel listener as well.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.DialogInterface;

class StoreCategory1OkListener
  implements DialogInterface.OnClickListener
{
  final StoreCategory1ClickListener parent;

  StoreCategory1OkListener(StoreCategory1ClickListener parent)
  {
    this.parent = parent;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    this.parent.activity.adReady = true;
    dialog.cancel();
  }
}
