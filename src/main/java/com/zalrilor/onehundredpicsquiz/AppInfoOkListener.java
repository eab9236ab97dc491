/*
 * Closes the app info dialog by cancelling it when its OK button is pressed.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.DialogInterface;

class AppInfoOkListener
  implements DialogInterface.OnClickListener
{
  final AppInfoLongClickListener parent;

  AppInfoOkListener(AppInfoLongClickListener parent)
  {
    this.parent = parent;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
