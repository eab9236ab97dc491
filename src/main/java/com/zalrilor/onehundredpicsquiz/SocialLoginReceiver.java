/*
 * When the social login completion broadcast arrives it writes a Crashlytics log line and asks
 * StoreActivity to redraw its pack list.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

class SocialLoginReceiver extends BroadcastReceiver {
    final StoreActivity activity;

    SocialLoginReceiver(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Crashlytics.log(Log.INFO, StoreActivity.TAG, "mMessageReceiver | Social Login Complete Event Received");

        activity.showMyPacks();
    }
}
