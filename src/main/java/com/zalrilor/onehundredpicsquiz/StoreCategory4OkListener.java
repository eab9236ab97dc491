/*
 * OK button of the offline store notice: cancels the dialog first, which runs its cancel listener,
 * then sets adReady true as well.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.DialogInterface;

class StoreCategory4OkListener
  implements DialogInterface.OnClickListener
{
  final StoreCategory4ClickListener parent;

  StoreCategory4OkListener(StoreCategory4ClickListener parent)
  {
    this.parent = parent;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
    this.parent.activity.adReady = true;
  }
}
