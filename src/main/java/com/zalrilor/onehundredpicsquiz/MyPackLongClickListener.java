/*
 * A long press on a My Packs entry asks whether to download that pack again, and the Yes and No
 * buttons go to the redownload listeners. Returning true consumes the long press, so no tap
 * follows it.
 */
package com.zalrilor.onehundredpicsquiz;

import android.app.AlertDialog;
import android.view.View;


class MyPackLongClickListener
  implements View.OnLongClickListener
{
  final StoreActivity activity;
  final PackItemView pack;

  MyPackLongClickListener(StoreActivity activity, PackItemView pack)
  {
    this.activity = activity;
    this.pack = pack;
  }
  
  public boolean onLongClick(View view)
  {
    int packID = this.pack.getPackID();
    
    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity.activityContext);
    builder.setMessage(this.activity.getString(R.string.redownloadpack)).setCancelable(true).setPositiveButton(this.activity.getString(R.string.yes), new MyPackRedownloadYesListener(this, packID)).setNegativeButton(this.activity.getString(R.string.no), new MyPackRedownloadNoListener(this));
    builder.create().show();
    
    return true;
  }
}
