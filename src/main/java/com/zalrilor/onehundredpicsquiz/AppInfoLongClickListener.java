/*
 * On a long press on the store screen, this shows a dialog with the OS release, the app's version
 * name and code, and the Parse installation id, with an OK button that closes it. A failed package
 * lookup only prints its stack trace, and no dialog is shown.
 */
package com.zalrilor.onehundredpicsquiz;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.parse.ParseInstallation;

class AppInfoLongClickListener
  implements View.OnLongClickListener
{
  final StoreActivity activity;

  AppInfoLongClickListener(StoreActivity activity)
  {
    this.activity = activity;
  }
  
  public boolean onLongClick(View view)
  {
    try
    {
      PackageInfo packageInfo = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0);
      String info = "";
      info = info + "OS: V" + Build.VERSION.RELEASE + "\n";
      info = info + "V" + packageInfo.versionName + " Build " + packageInfo.versionCode + "\n";
      info = info + "Installation ID: " + ParseInstallation.getCurrentInstallation().getInstallationId();
      
      AlertDialog.Builder builder = new AlertDialog.Builder(this.activity.activityContext);
      builder.setTitle("100 PICS");
      builder.setMessage(info).setCancelable(true).setNegativeButton(this.activity.getString(R.string.ok), new AppInfoOkListener(this));
      builder.create().show();
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
    // False tells the view that the long press was not consumed.
    return false;
  }
}
