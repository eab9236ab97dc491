/*
 * Checks how the store works with outside services: Parse users and objects, game sign-in,
 * interstitial ads, in-app billing and analytics log lines. Each test flips the service classes'
 * static test switches and App's statics it needs, starts the store through the helpers shared
 * from StoreActivityTest, then reads preferences, logs, toasts or dialogs. Parse objects a test
 * saves are kept in saved so tearDown can delete them, and tearDown puts every switch and static
 * back, since all of them would otherwise carry into the next test.
 */
package com.zalrilor.onehundredpicsquiz;

import static com.zalrilor.onehundredpicsquiz.StoreActivityTest.idle;
import static com.zalrilor.onehundredpicsquiz.StoreActivityTest.launch;
import static com.zalrilor.onehundredpicsquiz.StoreActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.amazon.ags.api.AmazonGamesClient;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.google.example.games.basegameutils.GameHelper;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.OpenIabHelper;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreServicesTest {
    /**
     * JUnit makes a new instance for each test, so this list holds only the current test's
     * objects.
     */
    final List<ParseObject> saved = new ArrayList<>();

    @Before
    public void runTasksAtOnce() {
        // Each AsyncTask body then runs on the calling thread, so a start has finished its work by
        // the time the helper returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() throws Exception {
        StoreActivityTest.closeAll();
        for (ParseObject object : saved) {
            object.deleteInBackground();
        }
        App.advertisingId = null;
        App.adStartSeconds = 60;
        App.oguryEnable = false;
        GameHelper.setSignInSucceedsForTest(false);
        AmazonGamesClient.setServiceReadyForTest(false);
        AppLovinInterstitialAdDialog.setAdReadyForTest(false);
        OpenIabHelper.resetForTest();
    }

    ParseObject save(String className, Object... keysAndValues) throws Exception {
        ParseObject object = new ParseObject(className);
        // Arguments alternate key then value, and each key must be a String; an odd count throws
        // at the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        object.save();
        saved.add(object);
        return object;
    }

    static int count(String tag, String message) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Only exact matches count, so a message with any extra text is not counted.
            if (item.msg.equals(message)) n++;
        }
        return n;
    }

    @Test
    public void signsUpWithTheAdvertisingIdAndLogsInWhenTheNameIsTaken() {
        // A random id makes the username new on the server, so the first start's sign-up succeeds.
        App.advertisingId = "ad-" + UUID.randomUUID();
        launch();
        ParseUser signedUp = ParseUser.getCurrentUser();
        saved.add(signedUp);
        assertEquals(App.advertisingId, signedUp.getUsername());

        // The second start signs up with the same name, fails, logs in instead, and leaves a new
        // current user object with that name.
        start(StoreActivity.class, new Intent());

        assertEquals(1, count(StoreActivity.TAG, "Parse user signup complete."));
        assertEquals(1, count(StoreActivity.TAG, "Parse user signup failure."));
        assertNotSame(signedUp, ParseUser.getCurrentUser());
        assertEquals(App.advertisingId, ParseUser.getCurrentUser().getUsername());
    }

    @Test
    public void failedSignInTurnsAutomaticLoginOffAndASignInUnlocksAchievements() {
        StoreActivity store = launch();
        // With sign-in failing by default, the first start turns automatic login off, and with the
        // Amazon service not ready, no client is kept.
        assertFalse(store.prefs.getBoolean("GPSAutomaticLogin", true));
        assertNull(store.amazonGamesClient);
        // Packs 2 to 11, ten in all, are saved at level 21; the next start is expected to unlock
        // exactly the first three listed achievements and not the fourth.
        for (int pack = 2; pack <= 11; pack++) {
            PackProgress2 progress = new PackProgress2();
            progress.setPlayerId(store.economy.getId());
            progress.setPackId(pack);
            progress.setLevel(21);
            store.economyManager.savePlayerPack(progress);
        }
        // Automatic login is turned back on and both services are made to succeed for the next
        // start.
        store.prefs.edit().putBoolean("GPSAutomaticLogin", true).commit();
        GameHelper.setSignInSucceedsForTest(true);
        AmazonGamesClient.setServiceReadyForTest(true);

        assertNotNull(start(StoreActivity.class, new Intent()).amazonGamesClient);

        assertEquals(1, count("Games", "Achievement unlocked: CgkInt3skNkOEAIQAQ"));
        assertEquals(1, count("Games", "Achievement unlocked: CgkInt3skNkOEAIQAg"));
        assertEquals(1, count("Games", "Achievement unlocked: CgkInt3skNkOEAIQAw"));
        assertEquals(0, count("Games", "Achievement unlocked: CgkInt3skNkOEAIQBA"));
    }

    @Test
    public void adShownAtAMomentHeldBackInsideTheIntervalAndWithAdsOff() {
        // Idling first lets the fetched config arrive before the values below replace it.
        idle(); // the app's config fetch lands first
        App.adStartSeconds = 0;
        App.oguryEnable = true;
        App.adConfig.setSessionStart(2);
        App.adConfig.setReturnFromGame(1);
        App.adConfig.setMinAdIntervalSeconds(600);
        AppLovinInterstitialAdDialog.setAdReadyForTest(true);

        StoreActivity store = launch();
        // Readiness is one static flag shared by every interstitial, and show uses it up, so false
        // here means the video interstitial was shown during the start.
        assertFalse(store.videoInterstitial.isReady());
        // lastadtime is kept in seconds; the 5-second tolerance allows for the start's running
        // time.
        assertEquals(System.currentTimeMillis() / 1000.0, (double) store.prefs.getLong("lastadtime", 0), 5.0);

        AppLovinInterstitialAdDialog.setAdReadyForTest(true);
        // 100000 is the game's request code; this return comes inside the 600-second gap, so the
        // static ad stays unshown and ready.
        store.onActivityResult(100000, Activity.RESULT_OK, null);
        assertTrue(store.staticInterstitial.isReady());

        // With lastadtime at 0 the gap is long past, so only showads being false holds this ad
        // back.
        store.prefs.edit().putLong("lastadtime", 0).putBoolean("showads", false).commit();
        store.onActivityResult(100000, Activity.RESULT_OK, null);
        assertTrue(store.staticInterstitial.isReady());
    }

    @Test
    public void ownedNoAdsIsRestored() {
        OpenIabHelper.setOwnedForTest("noads");

        StoreActivity store = launch();

        // Owning the noads item is expected to turn ads off and show the restored toast.
        assertFalse(store.prefs.getBoolean("showads", true));
        assertEquals(store.getString(R.string.premiumdrestored), ShadowToast.getTextOfLatestToast());
    }

    static void enterPromoCode(StoreActivity store, String code) {
        // A long press on the coin count opens the promo dialog, whose view is the code field.
        store.coinText.performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void promoCodesGiveCoinsOnceTurnAdsOffOrDoNothing() throws Exception {
        // Object ids serve as the codes: the coins code gives 100 only once, so 50 plus 100 gives
        // 150, and the unknown code changes nothing.
        String coins = save("PromoCodes", "type", "coins", "count", 100).getObjectId();
        String noAds = save("PromoCodes", "type", "noads").getObjectId();
        StoreActivity store = launch();

        enterPromoCode(store, coins);
        enterPromoCode(store, coins);
        enterPromoCode(store, "unknown");
        assertEquals(150, store.economyManager.getActivePlayer().getCoins());
        assertTrue(store.prefs.getBoolean("showads", true));

        enterPromoCode(store, noAds);
        assertFalse(store.prefs.getBoolean("showads", true));
    }

    @Test
    public void longPressOnTheTitleShowsTheAbout() {
        StoreActivity store = launch();

        store.findViewById(R.id.storetitle).performLongClick();

        assertEquals("OS: V" + Build.VERSION.RELEASE + "\nV1.0 Build 1\nInstallation ID: " + ParseInstallation.getCurrentInstallation().getInstallationId(),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void retentionDayIsLoggedOnceADay() {
        // The first load is set 2 days back, 2 × 86400 = 172800 seconds before now.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("firstloadtimestamp", System.currentTimeMillis() / 1000L - 2 * 86400).commit();

        StoreActivity store = launch();
        start(StoreActivity.class, new Intent());

        // Two starts on day 2 record day 2 once and log a single retention event.
        assertEquals(2, store.prefs.getInt("LastRetentionDay", 0));
        assertEquals(1, count("Flurry", "Event App_Retention {Day=2}"));
    }

    // Rule: a player linked to Facebook gets the packs saved on Parse since the last refresh
    @Test
    public void linkedPlayerGetsPacksFromParse() throws Exception {
        StoreActivity store = launch();
        store.economy.setFacebookId("fb-" + UUID.randomUUID());
        store.economyManager.updatePlayer(store.economy);
        // The Pack object carries the player's new Facebook id, pack 2 and level 3, saved after
        // the last refresh.
        ParseObject pack = save("Pack", "facebookId", store.economy.getFacebookId(), "packId", 2, "level", 3);

        StoreActivity again = start(StoreActivity.class, new Intent());

        assertEquals(List.of("Colours", "1", "More Colours", "3"), StoreActivityTest.texts(again, R.id.mypacks));
        // pack 2 now shows level 3 from Parse, and packslastupdate moves to that object's
        // updatedAt.
        assertEquals(pack.getUpdatedAt().getTime(), again.prefs.getLong("packslastupdate", 0));
    }
}
