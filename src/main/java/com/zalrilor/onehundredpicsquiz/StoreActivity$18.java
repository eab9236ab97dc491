package com.zalrilor.onehundredpicsquiz;

import android.app.AlertDialog;
import android.view.View;


class StoreActivity$18
  implements View.OnLongClickListener
{
  final StoreActivity activity;
  final PackItemView pack;

  StoreActivity$18(StoreActivity paramStoreActivity, PackItemView paramPackItemView)
  {
    this.activity = paramStoreActivity;
    this.pack = paramPackItemView;
  }
  
  public boolean onLongClick(View paramView)
  {
    int i = this.pack.getPackID();
    
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.activity.activityContext);
    localBuilder.setMessage(this.activity.getString(R.string.redownloadpack)).setCancelable(true).setPositiveButton(this.activity.getString(R.string.yes), new StoreActivity$18$2(this, i)).setNegativeButton(this.activity.getString(R.string.no), new StoreActivity$18$1(this));
    AlertDialog localAlertDialog = localBuilder.create();
    localAlertDialog.show();
    
    return true;
  }
}
