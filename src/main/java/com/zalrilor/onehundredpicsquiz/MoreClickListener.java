/*
 * Click handler that plays the click sound only while the store activity's adReady flag is set,
 * leaving that flag unchanged.
 */
package com.zalrilor.onehundredpicsquiz;

import android.view.View;

class MoreClickListener
  implements View.OnClickListener
{
  final StoreActivity activity;

  MoreClickListener(StoreActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    if (this.activity.adReady) {
      App.soundPlayer.playClick();
    }
  }
}
