/*
 * Any broadcast this receiver is registered for makes StoreActivity redraw its pack list; the
 * intent's contents are not read.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MyPacksReceiver extends BroadcastReceiver {
    final StoreActivity activity;

    MyPacksReceiver(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.showMyPacks();
    }

}
