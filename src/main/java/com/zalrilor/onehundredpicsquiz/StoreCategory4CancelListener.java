/*
 * Sets the store activity's adReady flag back to true when the offline notice opened by
 * StoreCategory4ClickListener is cancelled, so pack taps work again.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.DialogInterface;

class StoreCategory4CancelListener
  implements DialogInterface.OnCancelListener
{
  final StoreCategory4ClickListener parent;

  StoreCategory4CancelListener(StoreCategory4ClickListener parent)
  {
    this.parent = parent;
  }
  
  public void onCancel(DialogInterface dialog)
  {
    this.parent.activity.adReady = true;
  }
}
