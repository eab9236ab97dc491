/*
 * Sets the store activity's adReady flag back to true when the offline notice opened by
 * StoreCategory3ClickListener is cancelled, so pack taps work again.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.DialogInterface;

class StoreCategory3CancelListener
  implements DialogInterface.OnCancelListener
{
  final StoreCategory3ClickListener parent;

  StoreCategory3CancelListener(StoreCategory3ClickListener parent)
  {
    this.parent = parent;
  }
  
  public void onCancel(DialogInterface dialog)
  {
    this.parent.activity.adReady = true;
  }
}
