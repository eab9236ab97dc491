/*
 * Drives NoAdPopup through its buy, cancel and back paths using the OpenIabHelper test switches,
 * and reads the outcome from the "showads" default shared preference. Purchases fail unless a test
 * turns success on, and @After resets that switch so it does not carry into the next test. A last
 * test feeds a purchase result straight into onActivityResult and checks the analytics hits that
 * appear in the log.
 */
package com.zalrilor.onehundredpicsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.OpenIabHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NoAdPopupTest {
    static NoAdPopup open() {
        return Robolectric.buildActivity(NoAdPopup.class).setup().get();
    }

    /**
     * "showads" is read as true when it has never been written, so a fresh install shows ads.
     */
    static boolean showAds(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("showads", true);
    }

    @After
    public void reset() {
        OpenIabHelper.resetForTest();
    }

    @Test
    public void unpaidBuyKeepsAdsAndCancelAndBackClose() {
        NoAdPopup popup = open();
        popup.findViewById(R.id.buynoadsbutton).performClick();
        // Without setPurchaseSucceedsForTest the purchase fails, so ads stay on and the popup
        // stays open.
        assertTrue(showAds(popup));
        assertFalse(popup.isFinishing());

        popup.findViewById(R.id.cancelnoadsbutton).performClick();
        assertTrue(popup.isFinishing());

        popup = open();
        popup.onBackPressed();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void noAdsBoughtThenRestoredWhenAlreadyOwned() {
        OpenIabHelper.setPurchaseSucceedsForTest(true);
        NoAdPopup popup = open();
        popup.findViewById(R.id.buynoadsbutton).performClick();
        assertFalse(showAds(popup));
        assertTrue(popup.isFinishing());

        // Owned now: the store answers "already owned" and the inventory query restores it
        PreferenceManager.getDefaultSharedPreferences(popup).edit().putBoolean("showads", true).commit();
        popup = open();
        popup.findViewById(R.id.buynoadsbutton).performClick();
        assertFalse(showAds(popup));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void purchaseResultIsSentToAnalytics() {
        // The purchase data carries the order id and product id that the analytics hits are
        // expected to repeat.
        Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"noads\",\"orderId\":\"GPA.1\"}");

        open().onActivityResult(10001, Activity.RESULT_OK, data);

        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("GATracker");
        // Joining the last two "GATracker" log entries lets the checks pass whichever of the
        // transaction and item hits was logged first.
        String sent = hits.get(hits.size() - 2).msg + hits.get(hits.size() - 1).msg;
        assertTrue(sent, sent.contains("&t=transaction") && sent.contains("&ti=GPA.1") && sent.contains("&tr=0.69"));
        assertTrue(sent, sent.contains("&t=item") && sent.contains("&in=noads"));
    }
}
