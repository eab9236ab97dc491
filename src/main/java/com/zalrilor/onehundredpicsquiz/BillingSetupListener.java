/*
 * Reacts to the end of in-app billing setup for StoreActivity. A failed setup is only logged and
 * stops there. A successful one checks the activity's billing helper, then either starts an
 * asynchronous inventory query that reports to the activity's purchaseListener or shows an error
 * toast.
 */
package com.zalrilor.onehundredpicsquiz;

import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;

class BillingSetupListener implements IabHelper.OnIabSetupFinishedListener {
    final StoreActivity activity;

    BillingSetupListener(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        try {
            if (!result.isSuccess()) {
                Crashlytics.log(Log.INFO, StoreActivity.TAG, "onCreate-OnIabSetupFinished | Problem setting up in-app billing: " + result);
                return;
            }

            Crashlytics.log(Log.INFO, StoreActivity.TAG, "onCreate-OnIabSetupFinished | Setup successful. Querying inventory.");

            // Only setup state 0 leads to the inventory query; any other state shows the error
            // toast instead.
            if (activity.billingHelper.getSetupState() == 0) {
                activity.billingHelper.queryInventoryAsync(activity.purchaseListener);
            } else {
                Toast.makeText(activity.activityContext, R.string.error, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any exception from the steps above is reported to Crashlytics instead of leaving
            // this callback.
            Crashlytics.logException(e);
        }
    }

}
