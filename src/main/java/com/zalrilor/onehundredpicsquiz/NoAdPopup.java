/*
 * Shows a full-screen popup that offers a one-time "noads" in-app purchase. A bought or
 * already-owned item is recorded by setting the "showads" preference to false. onCreate wires the
 * two buttons and starts billing setup on an OpenIab helper. The buy button launches the purchase
 * flow with request code 10001, and the store's reply comes back through onActivityResult, which
 * sends analytics hits and then passes the result to the helper, which reports to
 * purchaseListener. If the store reports the item as already owned, purchaseListener queries
 * inventory, and inventoryListener applies the same preference change.
 */
package com.zalrilor.onehundredpicsquiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoAdPopup extends Activity {
    static String TAG = "NoAdPopup";
    /**
     * context and activity both point at this instance, so the anonymous listeners below can pass
     * the activity without writing NoAdPopup.this.
     */
    final Context context = this;
    final Activity activity = this;
    SharedPreferences prefs;
    /**
     * Created near the end of onCreate and then used by the buy button, purchaseListener and
     * onActivityResult, all of which rely on onCreate having already run.
     */
    org.onepf.oms.OpenIabHelper iabHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.noads_popup);
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // With false as the last argument, defaults from R.xml.preferences are applied only if
        // they were never applied before, so a stored "showads" value is not overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        TextView popupTextView = (TextView)findViewById(R.id.popupTextView);
        popupTextView.setTypeface(App.boldTypeface);

        Button popupBuyButton = (Button)findViewById(R.id.buynoadsbutton);
        popupBuyButton.setTypeface(App.boldTypeface);
        popupBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crashlytics.log(Log.INFO, TAG, "onCreate-popupBuyButton-OnClickListener | Buy No Ads");
                // Releases the shared sound player before the store's purchase screen takes over.
                App.soundPlayer.release();
                // The purchase is launched only when getSetupState() returns 0; any other state
                // shows the error toast instead.
                if (iabHelper.getSetupState() == 0) {
                    // Request code 10001 must match the check in onActivityResult, or the result
                    // would go to super and never reach the helper or purchaseListener.
                    iabHelper.launchPurchaseFlow(activity, "noads", 10001, purchaseListener, "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                } else {
                    Toast.makeText(context,R.string.error,Toast.LENGTH_LONG).show();
                }
            }
        });

        Button popupCancelButton = (Button)findViewById(R.id.cancelnoadsbutton);
        popupCancelButton.setTypeface(App.boldTypeface);
        popupCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crashlytics.log(Log.INFO, TAG, "onCreate-popupCancelButton-OnClickListener | Close Popup");
                App.soundPlayer.release();
                finish();
            }
        });

        // Setup In-App Purchases
        org.onepf.oms.OpenIabHelper.Options.Builder builder = new org.onepf.oms.OpenIabHelper.Options.Builder();
        // The Google Play key is the concatenation of four pieces returned by App, BitmapUtil and
        // DatabaseHandler, so their order here matters.
        builder.addStoreKey("com.google.play", App.getKeyPartThree() + BitmapUtil.getKeySuffix() + DatabaseHandler.getConstantString() + App.getKeyPartFour());
        builder.addPreferredStoreName(new String[] { "com.google.play" });
        builder.setVerifyMode(1);
        iabHelper = new org.onepf.oms.OpenIabHelper(context, builder.build());

        Crashlytics.log(Log.INFO, TAG, "onCreate | Creating IAB helper.");
        // Setup finishes asynchronously; the buy button reads the helper's state when clicked
        // rather than waiting on this callback, and both branches here only log.
        iabHelper.startSetup(new org.onepf.oms.appstore.googleUtils.IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(org.onepf.oms.appstore.googleUtils.IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Crashlytics.log(Log.INFO, TAG, "onCreate-OnIabSetupFinished | Problem setting up in-app billing: " + result);
                    return;
                }

                // Hooray, IAB is fully set up.
                Crashlytics.log(Log.INFO, TAG, "onCreate-OnIabSetupFinished | Setup successful. Querying inventory.");
            }
        });
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    org.onepf.oms.appstore.googleUtils.IabHelper.QueryInventoryFinishedListener inventoryListener = new org.onepf.oms.appstore.googleUtils.IabHelper.QueryInventoryFinishedListener() {
        // Reached only from purchaseListener's already-owned branch. A failed query returns
        // silently and leaves the popup open; a query that lists "noads" stores the preference and
        // closes the popup.
        public void onQueryInventoryFinished(org.onepf.oms.appstore.googleUtils.IabResult result, org.onepf.oms.appstore.googleUtils.Inventory inventory) {
            if (result.isFailure()) {
                return;
            }
            // Remove ads if they own it
            if( inventory.hasPurchase( "noads")) {
                Crashlytics.log(Log.INFO, TAG, "onQueryInventoryFinished | NOADS found in inventory");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("showads", false);
                // commit writes synchronously, so the flag is stored before finish() runs.
                editor.commit();
                finish();
            }
        }
    };

    // Callback for when a purchase is finished
    org.onepf.oms.appstore.googleUtils.IabHelper.OnIabPurchaseFinishedListener purchaseListener = new org.onepf.oms.appstore.googleUtils.IabHelper.OnIabPurchaseFinishedListener() {
        // Runs after the helper processes the result that onActivityResult forwards. Failures
        // other than response 7 are only logged and leave the popup open; success stores
        // showads=false exactly as inventoryListener does.
        public void onIabPurchaseFinished(org.onepf.oms.appstore.googleUtils.IabResult result, org.onepf.oms.appstore.googleUtils.Purchase purchase) {
            Crashlytics.log(Log.INFO, TAG, "onIabPurchaseFinished | IAP Purchase Complete");
            if (result.isFailure()) {
                Crashlytics.log(Log.INFO, TAG, "onIabPurchaseFinished | Error purchasing: " + result);
                // 7: item already owned
                if( result.getResponse() == 7) {
                    Crashlytics.log(Log.INFO, "PurchasePopup-OnIabPurchaseFinishedListener", "Remove Ads (Already owned!)");
                    // Ownership is confirmed through an inventory query rather than by writing the
                    // preference directly.
                    iabHelper.queryInventoryAsync(inventoryListener);
                }
            } else {
                Crashlytics.log(Log.INFO, TAG, "OnIabPurchaseFinishedListener | Success - Remove Ads");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("showads", false);
                editor.commit();
                finish();
            }
        }
    };

    /**
     * The empty body means focus changes trigger nothing here, unlike PackDownloadActivity, where
     * this callback starts the download.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
    }

    /**
     * Back behaves like the cancel button: release the sound player, then close.
     */
    @Override
    public void onBackPressed () {
        App.soundPlayer.release();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Crashlytics.log(Log.INFO, TAG, "onActivityResult | onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // 10001 is the request code given to launchPurchaseFlow; any other code goes to the
        // default handling.
        if (requestCode == 10001) {
            Crashlytics.log(Log.INFO, TAG, "onActivityResult | onActivityResult handled by IABUtil.");
            if (resultCode == Activity.RESULT_OK) {
                String mPurchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                String product = "";
                String order = "";
                // Price 0.69 and currency GBP are fixed values sent with every hit; neither is
                // read from the purchase data.
                double price = 0.69;
                String currency = "GBP";
                // Analytics are sent only when the result is OK and the purchase-data extra is
                // present.
                if (mPurchaseData != null) {
                    try {
                        // If parsing fails or a key is missing (getString throws), product and
                        // order keep their empty-string defaults, and the hits below are still
                        // sent with those values.
                        JSONObject jsonPurchase = new JSONObject(mPurchaseData);
                        product = jsonPurchase.getString("productId");
                        order = jsonPurchase.getString("orderId");
                        Crashlytics.log(Log.INFO, TAG, "onActivityResult | Got IAP Details - Product ID: " + product + " / Order ID: " + order);
                    } catch (JSONException e) {
                        Log.d(TAG, "onActivityResult | Got IAP Details | JSON Error: "+e.getMessage());
                    } catch (Exception e) {
                        Log.d(TAG, "onActivityResult | Got IAP Details | Error: "+e.getMessage());
                    }
                    // Send analytics purchase data
                    Map<String, String> trans = new com.google.android.gms.analytics.HitBuilders.TransactionBuilder().setTransactionId(order).setRevenue(price).setCurrencyCode(currency).build();
                    App.tracker.send(trans);
                    Map<String, String> transItem = new com.google.android.gms.analytics.HitBuilders.ItemBuilder().setTransactionId(order).setName(product).setSku(product).setPrice(price).setQuantity((long) 1).setCurrencyCode(currency).build();
                    App.tracker.send(transItem);
                }
            }
            // Pass on the activity result to the helper for handling
            iabHelper.handleActivityResult(requestCode, resultCode, data);
        } else {
            // Not a purchase request, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
