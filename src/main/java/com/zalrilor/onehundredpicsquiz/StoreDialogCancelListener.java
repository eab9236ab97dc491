/*
 * Dialog button handler whose click only cancels the dialog, so any cancel listener set on that
 * dialog runs.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.DialogInterface;

class StoreDialogCancelListener
  implements DialogInterface.OnClickListener
{
  final StoreActivity activity;

  StoreDialogCancelListener(StoreActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
