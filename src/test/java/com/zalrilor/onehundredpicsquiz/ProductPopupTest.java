/*
 * Opens ProductPopup for store pack 5 and checks the price it shows and how unlocking spends coins
 * or pack tokens. setUp inserts an active player whose coins all come from one recorded purchase,
 * plus the pack with a chosen purchase type and coin price; click opens a popup and presses one
 * button. After an unlock the test checks both the player's coins and the amount left on that
 * purchase record. App.packCoinsOverride and App.packTokenEnable are static, so @After sets them
 * back to -1 and 0 and closes the handler.
 */
package com.zalrilor.onehundredpicsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductPopupTest {
    DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());

    @After
    public void reset() throws Exception {
        App.packCoinsOverride = -1;
        App.packTokenEnable = 0;
        DataTestSupport.closeHandler();
    }

    // An active player who bought his coins in one purchase, and a store pack
    private void setUp(int coins, int tokens, int purchaseType, int packCoins) {
        UserProfile player = new UserProfile();
        player.setId(1);
        player.setActive(1);
        player.setCoins(coins);
        player.setPackTokens(tokens);
        db.insertPlayer(player);
        // One purchase that covers all the coins lets coinsLeftInPurchases show how much of it was
        // spent.
        db.addCoinPurchase(1, coins);
        Map<String, Object> pack = new HashMap<>();
        pack.put("packId", 5);
        pack.put("title", "Movie Stars");
        pack.put("description", "100 famous faces");
        pack.put("purchaseType", purchaseType);
        pack.put("coins", packCoins);
        // In the tests below, purchase type 0 shows as free and type 1 is priced in coins.
        db.insertPacksFromMaps(Collections.singletonList(pack), "gb", "en");
    }

    private ProductPopup click(int buttonId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductPopup.class).putExtra("PACKID", 5);
        ProductPopup popup = Robolectric.buildActivity(ProductPopup.class, intent).setup().get();
        popup.findViewById(buttonId).performClick();
        return popup;
    }

    private void assertUnlocked(ProductPopup popup) {
        assertTrue(popup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        assertEquals(5, shadowOf(popup).getResultIntent().getIntExtra("PACKID", 0));
    }

    private int coinsLeftInPurchases() {
        // Reads only the first playercoins row, which is the single purchase setUp records.
        Cursor cursor = db.getReadableDatabase().rawQuery("SELECT amount FROM playercoins", null);
        cursor.moveToFirst();
        int amount = cursor.getInt(0);
        cursor.close();
        return amount;
    }

    @Test
    public void freePackUnlocksWithoutCoins() {
        setUp(100, 0, 0, 250);
        ProductPopup popup = click(R.id.unlockbutton);
        assertEquals("Free", ((TextView) popup.findViewById(R.id.packprice)).getText().toString());
        assertUnlocked(popup);
        // A free pack unlocks without touching the 100 coins, even though its coins value is 250.
        assertEquals(100, db.getActivePlayer().getCoins());
    }

    @Test
    public void coinPackSpendsCoins() {
        setUp(300, 0, 1, 250);
        ProductPopup popup = click(R.id.unlockbutton);
        assertEquals("Movie Stars", ((TextView) popup.findViewById(R.id.packtitle)).getText().toString());
        assertEquals("250 coins", ((TextView) popup.findViewById(R.id.packprice)).getText().toString());
        assertUnlocked(popup);
        // 300 coins minus the 250 price leaves 50, taken from both the balance and the purchase
        // record.
        assertEquals(50, db.getActivePlayer().getCoins());
        assertEquals(50, coinsLeftInPurchases());
    }

    @Test
    public void tooFewCoinsSpendNothing() {
        setUp(100, 0, 1, 250);
        ProductPopup popup = click(R.id.unlockbutton);
        // With 100 coins against a price of 250, the popup stays open and shows the notenoughcoins
        // toast.
        assertFalse(popup.isFinishing());
        assertEquals(popup.getString(R.string.notenoughcoins), ShadowToast.getTextOfLatestToast());
        assertEquals(100, db.getActivePlayer().getCoins());
        assertEquals(100, coinsLeftInPurchases());
    }

    @Test
    public void tokenUnlocksInsteadOfCoins() {
        App.packTokenEnable = 1;
        setUp(300, 2, 1, 250);
        assertUnlocked(click(R.id.unlockbutton));
        // With tokens enabled, one of the two tokens is used and the 300 coins are left alone.
        assertEquals(1, db.getActivePlayer().getPackTokens());
        assertEquals(300, db.getActivePlayer().getCoins());
    }

    @Test
    public void overridePriceAndClose() {
        // The override replaces the pack's own 250-coin price.
        App.packCoinsOverride = 40;
        setUp(300, 0, 1, 250);
        ProductPopup popup = click(R.id.closebutton);
        assertTrue(popup.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(popup).getResultCode());
        assertEquals("40 coins", ((TextView) popup.findViewById(R.id.packprice)).getText().toString());
        assertEquals(300, db.getActivePlayer().getCoins());
        // click opens a fresh popup, so this unlock spends the overridden 40 coins and 300 becomes
        // 260.
        assertUnlocked(click(R.id.unlockbutton));
        assertEquals(260, db.getActivePlayer().getCoins());
    }
}
