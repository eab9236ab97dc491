/*
 * On a coins update broadcast it reloads the active player from the economy manager and shows that
 * player's coin count in the activity's coin text.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CoinsUpdateReceiver extends BroadcastReceiver {
    final StoreActivity activity;

    CoinsUpdateReceiver(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.economy = activity.economyManager.getActivePlayer();
        activity.coinText.setText(String.valueOf(activity.economy.getCoins() ));
    }
}
