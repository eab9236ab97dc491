/*
 * Closes the redownload prompt by cancelling it when No is pressed, which leaves the pack as it
 * is.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.DialogInterface;

class MyPackRedownloadNoListener
  implements DialogInterface.OnClickListener
{
  final MyPackLongClickListener parent;

  MyPackRedownloadNoListener(MyPackLongClickListener parent)
  {
    this.parent = parent;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
