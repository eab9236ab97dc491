/*
 * Closes the download prompt by cancelling it when No is pressed, so nothing is downloaded.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.DialogInterface;

class MyPackDownloadNoListener
  implements DialogInterface.OnClickListener
{
  final MyPackClickListener parent;

  MyPackDownloadNoListener(MyPackClickListener parent)
  {
    this.parent = parent;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
