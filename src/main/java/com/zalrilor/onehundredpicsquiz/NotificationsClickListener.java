/*
 * Click handler that, while the store activity's adReady flag is set, plays a click sound and
 * opens the notification popup with request code 0.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.Intent;
import android.view.View;

class NotificationsClickListener
  implements View.OnClickListener
{
  final StoreActivity activity;

  NotificationsClickListener(StoreActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    if (this.activity.adReady)
    {
      // Clearing the flag first makes later taps do nothing until adReady is set again, so one
      // popup opens.
      this.activity.adReady = false;
      App.soundPlayer.playClick();
      
      Intent intent = new Intent(this.activity, NotificationPopup.class);
      this.activity.startActivityForResult(intent, 0);
    }
  }
}
