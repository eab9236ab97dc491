/*
 * On a game reset broadcast it reloads the active player into StoreActivity, redraws the pack list
 * and starts a new StoreLoadTask, in that order.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

class ResetReceiver extends BroadcastReceiver {
    final StoreActivity activity;

    ResetReceiver(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Crashlytics.log(Log.INFO, StoreActivity.TAG, "mResetReceiver | Game Reset Event Received");

        activity.economy = activity.economyManager.getActivePlayer();
        activity.showMyPacks();

        StoreLoadTask task = new StoreLoadTask(activity);
        task.execute();
    }
}
