/*
 * Drives the store screen under Robolectric: each test starts the launcher or the store, lets
 * queued main-looper work run, then reads visible texts, started intents, dialogs and preferences
 * to check the import, download, navigation and ad-offer rules. Background tasks are made to run
 * inline, so a start or click has finished its work by the time the helper returns. Every
 * controller that start builds goes into one static list, so tearDown (and StoreServicesTest,
 * which reuses these helpers) can pause, stop and destroy each activity, then close and drop the
 * database singleton before the next test.
 */
package com.zalrilor.onehundredpicsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.ParseObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
    /**
     * Holds the controllers in start order; closeAll empties it, and one test removes its last
     * entry to destroy that store early.
     */
    static final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void runTasksAtOnce() {
        // Each AsyncTask body then runs on the calling thread, so imports and downloads complete
        // inside setup or a click instead of waiting on an executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() throws Exception {
        closeAll();
        DataTestSupport.clearParse();
        // These App statics outlive a single test, and the ad-offer test changes both, so they go
        // back to the values the other tests expect.
        App.noAdsDisabled = true;
        App.noAdsPopupInterval = 3;
    }

    static void closeAll() throws Exception {
        for (ActivityController<?> controller : started) {
            // setup left each activity resumed, so it is walked back through pause and stop before
            // destroy.
            controller.pause().stop().destroy();
        }
        started.clear();
        ShadowPausedAsyncTask.reset();
        DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).close();
        // After closing the handler, its private static field named instance is set to null by
        // reflection, so the closed handler is no longer held there for the next test.
        Field instance = DatabaseHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static void idle() {
        // Runs every task posted to the paused main looper so far, such as broadcast deliveries
        // and dialog button handlers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // The controller is recorded before idling, so closeAll still destroys it if idling
        // throws.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /** The launcher as the platform starts it, then the activity it starts. */
    static StoreActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        // Uses the package's launch intent, as the home screen would, so the test depends on which
        // activity is declared as the launcher.
        SplashActivity splash = start(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The splash is expected to finish itself once it has started the next screen.
        assertTrue(splash.isFinishing());
        // getNextStartedActivity takes the intent the splash started, and the store is built from
        // that exact intent, so any extras the splash added reach it.
        return start(StoreActivity.class, shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Walks depth-first in child order, adding the text of each visible TextView; a hidden
     * ViewGroup's children are still visited, since visibility is tested only on TextViews. A tile
     * with a title and a price gives two entries in that order, and an empty text still counts as
     * "".
     */
    static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static List<String> texts(Activity activity, int id) {
        List<String> out = new ArrayList<>();
        // If no view has the id, the list comes back empty rather than failing, because null fails
        // both instanceof checks.
        texts(activity.findViewById(id), out);
        return out;
    }

    static void broadcast(String action) {
        // Local broadcasts are delivered through the main looper, so idle is needed before any
        // assertion sees the receiver's effect.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(action));
        idle();
    }

    @Test
    public void firstLaunchImportsBundledDataAndShowsIt() {
        // The bundled import writes to external storage; the failure test later blocks that same
        // import by putting a plain file where its packs directory would go.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StoreActivity store = launch();

        assertTrue(store.economyManager.validatePack(1));
        assertTrue(new File(store.getDir("packimages", Context.MODE_PRIVATE), "2.png").exists());
        // My packs lists only the owned pack 1, while store row one shows both bundled packs: pack
        // 1 as FREE and pack 2 at 100 coins.
        assertEquals(List.of("Colours", "1"), texts(store, R.id.mypacks));
        assertEquals(List.of("Colours", "FREE", "More Colours", "100"), texts(store, R.id.storecategory1));
        assertEquals("50", store.coinText.getText().toString());
    }

    @Test
    public void secondLaunchImportsNothing() {
        StoreActivity first = launch();
        // The balance is changed after the first start so the second start can show whether
        // anything reset it.
        first.economyManager.setPlayerCoins(first.economy.getId(), 7);

        StoreActivity second = launch();

        // The 7 coins and the unchanged my-packs list are how the test sees that the bundled data
        // was not imported again.
        assertEquals("7", second.coinText.getText().toString());
        assertEquals(List.of("Colours", "1"), texts(second, R.id.mypacks));
    }

    @Test
    public void emptyStoreIsDownloadedFromParse() throws Exception {
        // With firstlaunch already false, the bundled import is skipped and the empty store must
        // come from Parse.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("firstlaunch", false).commit();
        ParseObject pack = new ParseObject("Store");
        pack.put("packId", 5);
        pack.put("title", "Parse Pack");
        // rowNum picks the store row: rowNum 1 lands in storecategory1 and rowNum 2 in
        // storecategory2. The row-2 pack is saved first, so placement follows rowNum, not save
        // order.
        pack.put("rowNum", 2);
        pack.put("regionPublishAvailable", "any");
        // Only pack 5 carries image bytes, and they are expected to be written out as 5.png in the
        // private packimages directory.
        pack.put("packImageData", new byte[] {1, 2, 3});
        pack.save();
        ParseObject firstRow = new ParseObject("Store");
        firstRow.put("packId", 6);
        firstRow.put("title", "Row One");
        firstRow.put("rowNum", 1);
        firstRow.put("regionPublishAvailable", "any");
        firstRow.save();
        try {
            StoreActivity store = launch();

            assertEquals(List.of("Row One", "FREE"), texts(store, R.id.storecategory1));
            assertEquals(List.of("Parse Pack", "FREE"), texts(store, R.id.storecategory2));
            assertTrue(new File(store.getDir("packimages", Context.MODE_PRIVATE), "5.png").exists());
            // firstRow was saved last, so its updatedAt is the newest change on the server, and
            // that is the time the store records as its last download.
            assertEquals(firstRow.getUpdatedAt().getTime(), store.prefs.getLong("storelastupdate", 0));
        } finally {
            // Deleted in finally, so the server objects go even when an assertion fails.
            pack.deleteInBackground();
            firstRow.deleteInBackground();
        }
    }

    // A Store pack on the server (DataTestSupport.clearParse deletes it again)
    static ParseObject storePack(int packId, String title, int rowNum, int coins) throws Exception {
        // colNum takes the packId, giving each test pack its own column without another argument;
        // purchaseType 1 with coins gives a priced tile.
        return DataTestSupport.parse("Store", "packId", packId, "title", title, "rowNum", rowNum, "colNum", packId,
                "purchaseType", 1, "coins", coins, "regionPublishAvailable", "any");
    }

    // A normal start downloads what changed on the server since the last download
    @Test
    public void storeChangesOnTheServerShowOnTheNextStart() throws Exception {
        ParseObject changed = storePack(2, "More Colours", 1, 100);
        // The first start downloads pack 2 as it stands here; the edit and the new pack that
        // follow are newer than that download.
        launch();
        changed.put("title", "Most Colours");
        changed.put("coins", 80);
        changed.save();
        ParseObject added = storePack(7, "New Pack", 3, 40);

        // A plain Intent starts the store directly, without the splash.
        StoreActivity next = start(StoreActivity.class, new Intent());

        assertEquals(List.of("Colours", "FREE", "Most Colours", "80"), texts(next, R.id.storecategory1));
        assertEquals(List.of("New Pack", "40"), texts(next, R.id.storecategory3));
        // The recorded time moves to pack 7's updatedAt, since pack 7 was saved after the edit to
        // pack 2.
        assertEquals(added.getUpdatedAt().getTime(), next.prefs.getLong("storelastupdate", 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void animatedStorePictureShowsOnItsTile() throws Exception {
        ParseObject pack = storePack(8, "Moving", 2, 10);
        // The static picture is red and the animated one blue, so a blue tile proves the animated
        // picture is the one shown.
        pack.put("packImageData", NotificationPopupTest.png(Color.RED));
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        BufferedImage blue = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics paint = blue.getGraphics();
        paint.setColor(java.awt.Color.BLUE);
        paint.fillRect(0, 0, 8, 8);
        // An 8x8 solid blue image is encoded as GIF with the desktop ImageIO.
        ImageIO.write(blue, "gif", gif);
        pack.put("packImageData_Animated", gif.toByteArray());
        pack.save();

        StoreActivity store = launch();

        // rowNum 2 puts this pack first in row two; the tile's first child is its ImageView.
        PackItemView tile = (PackItemView) ((ViewGroup) store.findViewById(R.id.storecategory2)).getChildAt(0);
        Bitmap shown = ((BitmapDrawable) ((ImageView) tile.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(Color.BLUE, shown.getPixel(4, 4));
    }

    @Test
    public void myPackOneOpensTheGameAndItsResultRefreshesCoins() {
        StoreActivity store = launch();

        ((ViewGroup) store.findViewById(R.id.mypacks)).getChildAt(0).performClick();

        ShadowActivity.IntentForResult game = shadowOf(store).getNextStartedActivityForResult();
        assertEquals(GameActivity.class.getName(), game.intent.getComponent().getClassName());
        // The game is started for a result with request code 100000 and PACKID 1.
        assertEquals(1, game.intent.getIntExtra("PACKID", 0));
        assertEquals(100000, game.requestCode);
        // Ads stay held while the game is open and return only once its result arrives.
        assertFalse(store.adReady);

        store.economyManager.setPlayerCoins(store.economy.getId(), 150);
        // receiveResult hands the result back with the request code the game was started with; the
        // store then reads the coin count back from the database.
        shadowOf(store).receiveResult(game.intent, Activity.RESULT_OK, new Intent());
        assertTrue(store.adReady);
        assertEquals("150", store.coinText.getText().toString());
    }

    // Returns from the game: whether each opened NoAdPopup
    static List<Boolean> noAdsOffers(StoreActivity store, int returns) {
        List<Boolean> offers = new ArrayList<>();
        // Each round taps pack 1, returns from the game with RESULT_OK, then drains every plain
        // started activity so none is left over for the next round to count.
        for (int i = 0; i < returns; i++) {
            ((ViewGroup) store.findViewById(R.id.mypacks)).getChildAt(0).performClick();
            shadowOf(store).receiveResult(shadowOf(store).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
            boolean offered = false;
            for (Intent next; (next = shadowOf(store).getNextStartedActivity()) != null; ) {
                offered |= next.getComponent().getClassName().equals(NoAdPopup.class.getName());
            }
            offers.add(offered);
        }
        return offers;
    }

    // Rule: No Ads is offered on every interval-th return from the game, counted across starts,
    // only while ads are on, the offer is enabled and the interval is above 0
    @Test
    public void noAdsIsOfferedOnTheIntervalsReturnFromTheGame() {
        StoreActivity store = launch();
        // Set after the first start so these settings are in force for the returns counted below.
        App.noAdsDisabled = false;
        App.noAdsPopupInterval = 2;
        assertEquals(List.of(false), noAdsOffers(store, 1));
        store = launch();
        // With interval 2 the count carries across starts: the first store made return 1, so this
        // store's first return is return 2 and gets the offer, and return 3 does not.
        assertEquals(List.of(true, false), noAdsOffers(store, 2));

        // The pairs below are returns 4 and 5, 6 and 7, 8 and 9; each pair holds an even count, so
        // each setting alone is what keeps the offer away.
        store.prefs.edit().putBoolean("showads", false).commit();
        assertEquals(List.of(false, false), noAdsOffers(store, 2));
        store.prefs.edit().putBoolean("showads", true).commit();
        App.noAdsDisabled = true;
        assertEquals(List.of(false, false), noAdsOffers(store, 2));
        App.noAdsDisabled = false;
        App.noAdsPopupInterval = 0;
        assertEquals(List.of(false, false), noAdsOffers(store, 2));
    }

    @Test
    public void storePackOpensProductPopupAndAnUnlockIsDownloaded() {
        StoreActivity store = launch();

        ((ViewGroup) store.findViewById(R.id.storecategory1)).getChildAt(1).performClick();

        ShadowActivity.IntentForResult popup = shadowOf(store).getNextStartedActivityForResult();
        assertEquals(ProductPopup.class.getName(), popup.intent.getComponent().getClassName());
        assertEquals(2, popup.intent.getIntExtra("PACKID", 0));
        assertEquals(10000, popup.requestCode);

        // The popup's RESULT_OK carrying PACKID 2 leads on to a download of that pack for player
        // 1, the player from the bundled import, with request code 50000.
        shadowOf(store).receiveResult(popup.intent, Activity.RESULT_OK, new Intent().putExtra("PACKID", 2));
        ShadowActivity.IntentForResult download = shadowOf(store).getNextStartedActivityForResult();
        assertEquals(PackDownloadActivity.class.getName(), download.intent.getComponent().getClassName());
        assertEquals(2, download.intent.getIntExtra("PACKID", 0));
        assertEquals(1, download.intent.getIntExtra("PLAYERID", 0));
        assertEquals(50000, download.requestCode);
    }

    @Test
    public void offlineStoreTapSaysTheStoreIsUnavailable() {
        StoreActivity store = launch();
        // With no active network, the store treats itself as offline.
        shadowOf((ConnectivityManager) store.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        ((ViewGroup) store.findViewById(R.id.storecategory1)).getChildAt(0).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(store.getString(R.string.storetutorialstoreunavailable), shadowOf(dialog).getMessage().toString());
        // Nothing is started; after the dialog is dismissed with its negative button, ads are
        // allowed again.
        assertNull(shadowOf(store).getNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(store.adReady);
    }

    @Test
    public void packNotDownloadedAsksToDownloadIt() {
        StoreActivity store = launch();
        PackProgress2 progress = new PackProgress2();
        progress.setPlayerId(store.economy.getId());
        progress.setPackId(2);
        // Pack 2 is saved as the player's own at level 21, but its pictures were never downloaded.
        progress.setLevel(21);
        store.economyManager.savePlayerPack(progress);
        // Saving to the database does not redraw the screen; this broadcast makes the store
        // rebuild my packs, where pack 2 shows an empty second text.
        broadcast("social-login-complete-noupdates");
        assertEquals(List.of("Colours", "1", "More Colours", ""), texts(store, R.id.mypacks));

        ((ViewGroup) store.findViewById(R.id.mypacks)).getChildAt(1).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(store.getString(R.string.packneedsdownloading), shadowOf(dialog).getMessage().toString());
        // The positive button starts the download of pack 2 for a result with code 50000.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult download = shadowOf(store).getNextStartedActivityForResult();
        assertEquals(PackDownloadActivity.class.getName(), download.intent.getComponent().getClassName());
        assertEquals(2, download.intent.getIntExtra("PACKID", 0));
        assertEquals(50000, download.requestCode);
    }

    @Test
    public void coinBroadcastUpdatesTheCount() {
        StoreActivity store = launch();
        store.economyManager.setPlayerCoins(store.economy.getId(), 123);

        // The broadcast makes the store read the coin count again from the database.
        broadcast("coins-updated");

        assertEquals("123", store.coinText.getText().toString());
    }

    // Rules: the other receivers, their removal, and a failed bundled import
    @Test
    public void receiversFollowTheScreenAndAFailedImportStopsTheStart() throws Exception {
        StoreActivity store = launch();
        ((LinearLayout) store.findViewById(R.id.mypacks)).removeAllViews();
        // Each broadcast is sent after clearing the row it rebuilds; row one comes back with four
        // texts, the two bundled tiles.
        broadcast("fb-login-complete");
        assertEquals(List.of("Colours", "1"), texts(store, R.id.mypacks));
        ((LinearLayout) store.findViewById(R.id.storecategory1)).removeAllViews();
        broadcast("game-reset");
        assertEquals(4, texts(store, R.id.storecategory1).size());

        // Removed from the list, so closeAll does not destroy it a second time.
        started.remove(started.size() - 1).pause().stop().destroy();
        store.economyManager.setPlayerCoins(store.economy.getId(), 9);
        broadcast("coins-updated");
        // After destroy the receiver no longer acts, so the text keeps the old 50 although the
        // database holds 9.
        assertEquals("50", store.coinText.getText().toString());

        // No room for the bundled packs: the start ends in an error that closes the app
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A plain file named packs stands where the import needs a directory, so the import fails.
        new File(store.getExternalFilesDir(null), "packs").createNewFile();
        // Setting firstlaunch again makes the next splash attempt the import.
        PreferenceManager.getDefaultSharedPreferences(store).edit().putBoolean("firstlaunch", true).commit();
        SplashActivity splash = start(SplashActivity.class, new Intent());
        assertTrue(splash.packImportFailed);
        // On failure the splash starts nothing and shows the space error; its negative button
        // finishes the splash.
        assertNull(shadowOf(splash).getNextStartedActivity());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.initspaceerror), shadowOf(error).getMessage().toString());
        error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(splash.isFinishing());
    }
}
