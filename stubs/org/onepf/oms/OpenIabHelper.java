// Stand-in for OpenIAB's OpenIabHelper (in-app billing through the device's store). It answers
// unpaid: setup succeeds (it fails only if signatures are to be verified and a preferred store has
// no key), the inventory owns nothing and a purchase flow ends as cancelled by the
// user. Only a test's own call may change that: setOwnedForTest marks items owned and
// setPurchaseSucceedsForTest lets the next purchase flows succeed (the bought item is then owned).
// Every callback is made at once on the calling thread.
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OpenIabHelper {
    private static final String TAG = "OpenIabHelper";

    public static final int SETUP_RESULT_NOT_STARTED = -1;
    public static final int SETUP_RESULT_SUCCESSFUL = 0;
    public static final int SETUP_RESULT_FAILED = 1;

    private static final Set<String> ownedSkus = new LinkedHashSet<>();
    private static volatile boolean purchaseSucceeds;

    private final Options options;
    private int setupState = SETUP_RESULT_NOT_STARTED;

    public OpenIabHelper(Context context, Options options) {
        this.options = options;
    }

    /** Test hook: the given skus count as owned from now on. */
    public static void setOwnedForTest(String... skus) {
        synchronized (ownedSkus) {
            ownedSkus.addAll(Arrays.asList(skus));
        }
    }

    /** Test hook: whether purchase flows succeed (false, the default, answers "user cancelled"). */
    public static void setPurchaseSucceedsForTest(boolean succeeds) {
        purchaseSucceeds = succeeds;
    }

    /** Test hook: back to unpaid, nothing owned. */
    public static void resetForTest() {
        synchronized (ownedSkus) {
            ownedSkus.clear();
        }
        purchaseSucceeds = false;
    }

    /** Fails only when signatures are to be verified and a preferred store was given no key. */
    public void startSetup(IabHelper.OnIabSetupFinishedListener listener) {
        Log.i(TAG, "startSetup | stores: " + options.preferredStoreNames);
        if (options.verifyMode == Options.VERIFY_EVERYTHING) {
            for (String store : options.preferredStoreNames) {
                if (!options.storeKeys.containsKey(store)) {
                    setupState = SETUP_RESULT_FAILED;
                    listener.onIabSetupFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR,
                            "No public key for store " + store + "."));
                    return;
                }
            }
        }
        setupState = SETUP_RESULT_SUCCESSFUL;
        listener.onIabSetupFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public int getSetupState() {
        return setupState;
    }

    public void queryInventoryAsync(IabHelper.QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        Inventory inventory = new Inventory();
        synchronized (ownedSkus) {
            for (String sku : ownedSkus) {
                inventory.addPurchase(new Purchase(sku, ""));
            }
        }
        listener.onQueryInventoryFinished(
                new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            IabHelper.OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        IabResult result;
        Purchase purchase = null;
        synchronized (ownedSkus) {
            if (ownedSkus.contains(sku)) {
                result = new IabResult(IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned.");
            } else if (purchaseSucceeds) {
                ownedSkus.add(sku);
                purchase = new Purchase(sku, extraData);
                result = new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Success");
            } else {
                result = new IabResult(IabHelper.IABHELPER_USER_CANCELLED, "User canceled.");
            }
        }
        Log.i(TAG, "launchPurchaseFlow | " + sku + " (request " + requestCode + "): " + result);
        listener.onIabPurchaseFinished(result, purchase);
    }

    /** Purchase flows end at once, so no activity result is ever pending for this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void checkSetupDone(String operation) {
        if (setupState != SETUP_RESULT_SUCCESSFUL) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    public static class Options {
        public static final int VERIFY_EVERYTHING = 0;
        public static final int VERIFY_SKIP = 1;

        final Map<String, String> storeKeys;
        final List<String> preferredStoreNames;
        final int verifyMode;

        Options(Map<String, String> storeKeys, List<String> preferredStoreNames, int verifyMode) {
            this.storeKeys = storeKeys;
            this.preferredStoreNames = preferredStoreNames;
            this.verifyMode = verifyMode;
        }

        public static class Builder {
            private final Map<String, String> storeKeys = new HashMap<>();
            private final List<String> preferredStoreNames = new ArrayList<>();
            private int verifyMode = VERIFY_EVERYTHING;

            public Builder addStoreKey(String storeName, String publicKey) {
                storeKeys.put(storeName, publicKey);
                return this;
            }

            public Builder addPreferredStoreName(String... storeNames) {
                preferredStoreNames.addAll(Arrays.asList(storeNames));
                return this;
            }

            public Builder setVerifyMode(int verifyMode) {
                this.verifyMode = verifyMode;
                return this;
            }

            public Options build() {
                return new Options(new HashMap<>(storeKeys), new ArrayList<>(preferredStoreNames), verifyMode);
            }
        }
    }
}
