/*
 * Taps rows in PurchasePopup's in-app purchase list and checks what each one credits, what it
 * records and what it tells other components. tap builds the popup, populates and clicks the first
 * list row with the given text, then idles the main looper; coinLog reads every playercoins row,
 * so an empty string means nothing was recorded. Purchases fail unless OpenIabHelper's test switch
 * turns success on. @Before adds an active player with 50 coins, and @After resets the purchase
 * switch, the static review reward and the database handler. When App.reviewRewardCoins is set,
 * the list holds one row after the PurchasePopup.SKUS items that rewards a review.
 */
package com.zalrilor.onehundredpicsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.OpenIabHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchasePopupTest {
    static DatabaseHandler db() {
        return DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
    }

    // Opens the popup and taps the row that shows the given text
    static PurchasePopup tap(String rowText) {
        PurchasePopup popup = Robolectric.buildActivity(PurchasePopup.class).setup().get();
        ListView list = (ListView) popup.findViewById(R.id.iaplist);
        // The rows must be populated before one can be found and clicked by its text.
        shadowOf(list).populateItems();
        shadowOf(list).clickFirstItemContainingText(rowText);
        // Idling lets the work the click posted to the main looper run before the caller checks
        // results.
        shadowOf(Looper.getMainLooper()).idle();
        return popup;
    }

    static String coinLog() {
        Cursor cursor = db().getReadableDatabase().rawQuery("SELECT purchaseamount, amount FROM playercoins", null);
        String log = "";
        while (cursor.moveToNext()) {
            // Each row adds "purchaseamount:amount " with a trailing space; for example, one
            // unspent 350-coin purchase gives "350:350 ".
            log += cursor.getInt(0) + ":" + cursor.getInt(1) + " ";
        }
        cursor.close();
        return log;
    }

    @Before
    public void addPlayer() {
        // Idled first so the app's config is read before the player is inserted, as the inline
        // comment notes.
        shadowOf(Looper.getMainLooper()).idle(); // App's config is read first
        UserProfile player = new UserProfile();
        player.setId(1);
        player.setCoins(50);
        player.setActive(1);
        db().insertPlayer(player);
    }

    @After
    public void reset() throws Exception {
        OpenIabHelper.resetForTest();
        App.reviewRewardCoins = 0;
        DataTestSupport.closeHandler();
    }

    @Test
    public void unpaidCoinTapCreditsNothing() {
        PurchasePopup popup = tap("350 Coins");

        // The failed purchase leaves the 50 coins and adds no row to playercoins.
        assertEquals(50, db().getActivePlayer().getCoins());
        assertEquals("", coinLog());
        assertEquals(popup.getString(R.string.purchasefailed), ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isFinishing());
    }

    @Test
    public void coinPurchaseCreditsCoinsLogsThemAndTellsTheStore() {
        final List<String> heard = new ArrayList<String>();
        // The receiver counts the "coins-updated" broadcasts sent through LocalBroadcastManager.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("coins-updated"));
        OpenIabHelper.setPurchaseSucceedsForTest(true);

        PurchasePopup popup = tap("350 Coins");

        // The 50 starting coins plus the 350 bought give 400, and exactly one broadcast is
        // expected.
        assertEquals(400, db().getActivePlayer().getCoins());
        assertEquals("350:350 ", coinLog());
        assertEquals(1, heard.size());
        assertTrue(popup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
    }

    @Test
    public void packTokenPurchaseAddsAToken() {
        OpenIabHelper.setPurchaseSucceedsForTest(true);

        tap("1 Pack Token");

        // A pack token purchase adds one token and leaves the 50 coins unchanged.
        assertEquals(1, db().getActivePlayer().getPackTokens());
        assertEquals(50, db().getActivePlayer().getCoins());
    }

    @Test
    public void noAdsBoughtThenRestoredWhenAlreadyOwned() {
        OpenIabHelper.setPurchaseSucceedsForTest(true);
        PurchasePopup popup = tap("No Ads");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(popup).getBoolean("showads", true));

        // Owned now: a second tap is answered "already owned" and restored from the inventory
        PreferenceManager.getDefaultSharedPreferences(popup).edit().putBoolean("showads", true).commit();
        popup = tap("No Ads");

        assertFalse(PreferenceManager.getDefaultSharedPreferences(popup).getBoolean("showads", true));
        assertEquals(popup.getString(R.string.premiumdrestored), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reviewRowGivesItsCoinsAndOpensTheStorePage() {
        App.reviewRewardCoins = 25;

        PurchasePopup popup = tap("25 Coins");

        // The review reward adds 25 to the 50 starting coins and records no purchase row.
        assertEquals(75, db().getActivePlayer().getCoins());
        assertEquals("", coinLog());
        Intent market = shadowOf(popup).getNextStartedActivity();
        // The store page that opens is the one for this app's own package.
        assertEquals("market://details?id=" + popup.getPackageName(), market.getDataString());

        // One reward only: a second tap gives nothing, and the popup offers the row no more
        shadowOf((ListView) popup.findViewById(R.id.iaplist)).clickFirstItemContainingText("25 Coins");
        assertEquals(75, db().getActivePlayer().getCoins());
        PurchasePopup again = Robolectric.buildActivity(PurchasePopup.class).setup().get();
        // A fresh popup lists only the SKUS rows, so the review row is gone once its reward has
        // been claimed.
        assertEquals(PurchasePopup.SKUS.length, ((ListView) again.findViewById(R.id.iaplist)).getAdapter().getCount());
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnItem() {
        App.reviewRewardCoins = 25;
        PurchasePopup popup = Robolectric.buildActivity(PurchasePopup.class).setup().get();
        ListView list = (ListView) popup.findViewById(R.id.iaplist);
        // The noads item's position, used to fill a row before that row is reused for another
        // item.
        int premium = Arrays.asList(PurchasePopup.SKUS).indexOf("noads");
        View row = list.getAdapter().getView(premium, null, list);
        // Position SKUS.length is the review row, one past the SKUS items, because a review reward
        // is set.
        row = list.getAdapter().getView(PurchasePopup.SKUS.length, row, list);
        assertEquals("25", ((TextView) row.findViewById(R.id.coinprice)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.coinprice).getVisibility());
        // The row is reused for noads again and then for position 1, the "350 Coins" item; its
        // icon must then be empty, so nothing from noads is left on it.
        row = list.getAdapter().getView(1, list.getAdapter().getView(premium, row, list), list);
        assertEquals("350 Coins", ((TextView) row.findViewById(R.id.iapdescription)).getText().toString());
        assertNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
    }
}
