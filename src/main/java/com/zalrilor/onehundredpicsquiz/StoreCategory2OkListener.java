/*
 * The OK button on the category-2 offline dialog frees the tap lock, then cancels the dialog,
 * which runs the cancel listener as well.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.DialogInterface;

class StoreCategory2OkListener
  implements DialogInterface.OnClickListener
{
  final StoreCategory2ClickListener parent;

  StoreCategory2OkListener(StoreCategory2ClickListener parent)
  {
    this.parent = parent;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    this.parent.activity.adReady = true;
    dialog.cancel();
  }
}
