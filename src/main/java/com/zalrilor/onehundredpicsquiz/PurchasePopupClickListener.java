/*
 * Opens PurchasePopup for a result when the activity's adReady flag is set. It clears the flag
 * first, so further taps do nothing until it is set again.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.Intent;
import android.view.View;

class PurchasePopupClickListener implements View.OnClickListener {
    final StoreActivity activity;

    PurchasePopupClickListener(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        if (activity.adReady) {
            activity.adReady = false;
            App.soundPlayer.playClick();
            Intent myIntent = new Intent(activity, PurchasePopup.class);
            activity.startActivityForResult(myIntent, 60000);
        }
    }

}
