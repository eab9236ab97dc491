/*
 * Cancelling the offline dialog for a category-2 tile, by back or by the OK button, sets the
 * store's tap lock free again.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.DialogInterface;

class StoreCategory2CancelListener
  implements DialogInterface.OnCancelListener
{
  final StoreCategory2ClickListener parent;

  StoreCategory2CancelListener(StoreCategory2ClickListener parent)
  {
    this.parent = parent;
  }
  
  public void onCancel(DialogInterface dialog)
  {
    this.parent.activity.adReady = true;
  }
}
