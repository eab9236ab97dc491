package com.zalrilor.onehundredpicsquiz;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.parse.ParseInstallation;

class StoreActivity$12
  implements View.OnLongClickListener
{
  final StoreActivity activity;

  StoreActivity$12(StoreActivity paramStoreActivity)
  {
    this.activity = paramStoreActivity;
  }
  
  public boolean onLongClick(View paramView)
  {
    try
    {
      PackageInfo localPackageInfo = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0);
      String str = "";
      str = str + "OS: V" + Build.VERSION.RELEASE + "\n";
      str = str + "V" + localPackageInfo.versionName + " Build " + localPackageInfo.versionCode + "\n";
      str = str + "Installation ID: " + ParseInstallation.getCurrentInstallation().getInstallationId();
      
      AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.activity.activityContext);
      localBuilder.setTitle("100 PICS");
      localBuilder.setMessage(str).setCancelable(true).setNegativeButton(this.activity.getString(R.string.ok), new StoreActivity$12$1(this));
      AlertDialog localAlertDialog = localBuilder.create();
      localAlertDialog.show();
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
      localNameNotFoundException.printStackTrace();
    }
    return false;
  }
}
