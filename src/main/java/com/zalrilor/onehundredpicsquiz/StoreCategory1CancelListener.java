/*
 * Cancelling the offline dialog for a category-1 tile, by back or by the OK button, sets the
 * store's tap lock free again.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.DialogInterface;

class StoreCategory1CancelListener
  implements DialogInterface.OnCancelListener
{
  final StoreCategory1ClickListener parent;

  StoreCategory1CancelListener(StoreCategory1ClickListener parent)
  {
    this.parent = parent;
  }
  
  public void onCancel(DialogInterface dialog)
  {
    this.parent.activity.adReady = true;
  }
}
