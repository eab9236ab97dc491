/*
 * Runs the coin store popup. onCreate builds one row per entry in SKUS, adds a review row while a
 * review reward is still open, and starts billing setup. A tap goes to purchaseItem, which opens
 * the market page for the review row and otherwise starts a purchase flow. The purchase result
 * arrives at purchaseListener through onActivityResult, which must pass it to the billing helper
 * first. A successful result credits coins or a pack token through credit, or turns ads off in
 * preferences, then finishes with RESULT_OK. The preference flags "reviewrewarded" and "showads"
 * are shared with the rest of the app.
 */
package com.zalrilor.onehundredpicsquiz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

/**
 * The coin store: one row per sku; a tap buys it through the billing helper and credits what the
 * sku names. The store screen is told of new coins through a "coins-updated" broadcast.
 */
public class PurchasePopup extends Activity {
    static String TAG = "PurchasePopup";
    /**
     * Row order follows this array. Coin skus must be a number followed by "coins", because credit
     * parses that number out of the name.
     */
    static final String[] SKUS = {"150coins", "350coins", "750coins", "2000coins", "4000coins", "10000coins", "1packtoken", "noads"};
    SharedPreferences prefs;
    DatabaseHandler economyManager;
    OpenIabHelper iabHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.purchase_popup);
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        economyManager = DatabaseHandler.getInstance(this);

        List<StoreItem> items = new ArrayList<StoreItem>();
        for (String sku : SKUS) {
            StoreItem item = new StoreItem();
            item.sku = sku;
            // For example, "350coins" becomes "350 " followed by the coins string. Every other
            // sku, "noads" included, gets the pack token text.
            item.description = sku.endsWith("coins") ? sku.replace("coins", " ") + getString(R.string.coins) : getString(R.string.packtoken);
            item.price = getString(R.string.buy);
            items.add(item);
        }
        // The review row appears only while the reward is positive and not yet claimed. It has no
        // description, only the rate-us label as its price text.
        if (App.reviewRewardCoins > 0 && !prefs.getBoolean("reviewrewarded", false)) {
            StoreItem item = new StoreItem();
            item.sku = "review";
            item.price = getString(R.string.rateus);
            items.add(item);
        }
        ListView list = (ListView) findViewById(R.id.iaplist);
        list.setAdapter(new StoreItemAdapter(this, R.layout.store_item_row, items.toArray(new StoreItem[items.size()])));
        list.setOnItemClickListener(new IapItemClickListener());

        // Setup In-App Purchases, as NoAdPopup does
        OpenIabHelper.Options.Builder builder = new OpenIabHelper.Options.Builder();
        builder.addStoreKey("com.google.play", App.getKeyPartThree() + BitmapUtil.getKeySuffix() + DatabaseHandler.getConstantString() + App.getKeyPartFour());
        builder.addPreferredStoreName(new String[] { "com.google.play" });
        builder.setVerifyMode(1);
        iabHelper = new OpenIabHelper(this, builder.build());
        // Setup runs asynchronously and its outcome is only logged. purchaseItem checks the setup
        // state again before each purchase.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Crashlytics.log(Log.INFO, TAG, "onCreate-OnIabSetupFinished | " + result);
            }
        });
    }

    public void purchaseItem(String sku) {
        App.soundPlayer.playClick();
        if (sku.equals("review")) {
            // One reward for one review
            if (!prefs.getBoolean("reviewrewarded", false)) {
                // The flag is committed before credit runs, so a second tap cannot claim the
                // reward again. The market page still opens on every tap.
                prefs.edit().putBoolean("reviewrewarded", true).commit();
                credit(sku);
            }
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } else if (iabHelper.getSetupState() == 0) {
            // The helper matches request code 10001 when onActivityResult hands the result back.
            // The developer payload is empty.
            iabHelper.launchPurchaseFlow(this, sku, 10001, purchaseListener, "");
        } else {
            Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
        }
    }

    // Credits what the sku names and tells the store screen
    void credit(String sku) {
        // Credit goes to whichever player is active at call time.
        UserProfile player = economyManager.getActivePlayer();
        if (sku.equals("1packtoken")) {
            player.setPackTokens(player.getPackTokens() + 1);
            economyManager.updatePlayer(player);
        } else if (sku.equals("review")) {
            economyManager.addPlayerCoins(player.getId(), App.reviewRewardCoins);
        } else {
            // For example, "2000coins" becomes 2000. The amount is logged as a coin purchase and
            // then added to the balance. Review coins skip the purchase record.
            int coins = Integer.parseInt(sku.replace("coins", ""));
            economyManager.addCoinPurchase(player.getId(), coins);
            economyManager.addPlayerCoins(player.getId(), coins);
        }
        // StoreActivity's coinsReceiver listens for this action and refreshes its coin count.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("coins-updated"));
    }

    // Restores No Ads when the store says an item is already owned
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // The check covers only "noads". Any other outcome, including a successful query
            // without it, shows the failure toast.
            if (result.isSuccess() && inventory.hasPurchase("noads")) {
                prefs.edit().putBoolean("showads", false).commit();
                Toast.makeText(PurchasePopup.this, R.string.premiumdrestored, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(PurchasePopup.this, R.string.purchasefailed, Toast.LENGTH_LONG).show();
            }
        }
    };

    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Crashlytics.log(Log.INFO, TAG, "onIabPurchaseFinished | " + result);
            // Response 7 queries the inventory instead of reporting a failure. The popup stays
            // open in that case.
            if (result.getResponse() == 7) {
                iabHelper.queryInventoryAsync(inventoryListener);
                return;
            }
            if (result.isFailure()) {
                Toast.makeText(PurchasePopup.this, R.string.purchasefailed, Toast.LENGTH_LONG).show();
                return;
            }
            if (purchase.getSku().equals("noads")) {
                // StoreActivity.showAd and its No Ads offer both read this flag, so ads stop
                // without any coin credit.
                prefs.edit().putBoolean("showads", false).commit();
            } else {
                credit(purchase.getSku());
            }
            // The caller's onActivityResult gets RESULT_OK and reloads the player's coins.
            setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper consumes its own results. Only results it does not recognise reach
        // the default handling.
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
