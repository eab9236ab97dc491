/*
 * Runs DatabaseHandler against Robolectric's database, objects saved on the Parse server through
 * DataTestSupport, a test Facebook session and a local HTTP server. Each test starts from a new
 * handler singleton and a reset database that holds player 1 with 50 coins. Afterwards the
 * singleton is closed, saved Parse objects are deleted, the Parse user is logged out and the
 * Facebook session is cleared, so no state carries over. The cases cover coins and purchases,
 * store pack filtering, pack zip import and lookup, progress merging with Parse, Facebook friends
 * and notifications, and log upload.
 */
package com.zalrilor.onehundredpicsquiz;

import static com.zalrilor.onehundredpicsquiz.DataTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private DatabaseHandler db;

    @Before
    public void firstBoot() throws Exception {
        db = freshHandler();
        db.resetDatabase();
    }

    @After
    public void reset() throws Exception {
        // Closing the singleton lets the next test's freshHandler open a new one on that test's
        // files.
        closeHandler();
        clearParse();
        Session.setActiveSession(null);
    }

    @Test
    public void playersAndCoins() {
        ParseUser user = new ParseUser();
        user.setUsername("coins-" + System.nanoTime());
        // A signed-up Parse user lets the test check that coin changes are copied to the user's
        // coins field; forget has it deleted in the teardown.
        user.signUpInBackground(null);
        forget(Arrays.<ParseObject>asList(user));
        UserProfile player = db.getActivePlayer();
        assertEquals(1, player.getId());
        assertEquals(50, player.getCoins());
        db.addPlayerCoins(1, 25);
        assertEquals(75, db.getActivePlayer().getCoins());
        assertEquals(75, user.getInt("coins"));
        db.setPlayerCoins(1, 10);
        assertEquals(10, db.getActivePlayer().getCoins());

        db.addCoinPurchase(1, 100);
        db.addCoinPurchase(1, 20);
        db.addCoinPurchase(1, 100);
        // The two purchases of 100 are expected as one row of 200, so 220 coins are on hand.
        // Spending 210 takes all 200 from the 100 row and 10 from the 20 row, which leaves 0 and
        // 10. Each purchase is logged as type 3002 with its amount as value. Each take is logged
        // as type 3004, with 7 as packid, the purchase amount as value and the amount taken as
        // extravalue.
        db.spendCoinPurchases(1, 210, 7);
        assertEquals("100:0 20:10", rows(db, "SELECT purchaseamount, amount FROM playercoins ORDER BY purchaseamount DESC"));
        assertEquals("3002:0:100: 3002:0:20: 3002:0:100: 3004:7:100:200 3004:7:20:10",
                rows(db, "SELECT type, packid, value, extravalue FROM log"));
    }

    @Test
    public void storePacksFromParseAndMaps() throws Exception {
        List<ParseObject> store = Arrays.asList(
                parse("Store", "packId", 11, "enus_title", "Critter Pack", "description", "Guess animals",
                        "enus_description", "", "regionPublishAvailable", "any", "languageAvailable", "en-us,fr,",
                        "rowNum", 1, "coins", 30),
                parse("Store", "packId", 12, "title", "Cars", "regionPublishAvailable", "gb,us", "regionPublishDenied", "us"),
                parse("Store", "packId", 13, "title", "Food", "regionPublishAvailable", "any", "minappversion", 99),
                parse("Store", "packId", 14, "title", "Sport", "regionPublishAvailable", "us", "languageAvailable", "en,fr,"));
        // The returned date is the updatedAt of the last of the four saved objects.
        assertEquals(store.get(3).getUpdatedAt(), db.insertParsePacks(store, "us", "en", 10));
        // Pack 15 is inserted for language fr, so its fr_title is the title kept. The hidden flag
        // is expected to keep pack 16 listed but not visible.
        db.insertPacksFromMaps(Arrays.asList(
                map("packId", 15, "title", "Flowers", "fr_title", "Fleurs", "regionPublishAvailable", "any", "languageAvailable", "fr,", "rowNum", 2),
                map("packId", 16, "title", "Secret", "regionPublishAvailable", "any", "languageAvailable", "fr,", "rowNum", 3, "hidden", true)), "fr", "fr");

        StringBuilder published = new StringBuilder();
        for (StorePack pack : db.getPublishedPacks("us", "en")) {
            published.append(pack.getPackId()).append(pack.getVisible() == 1 ? "v " : "- ");
        }
        // Pack 12 lists us under regionPublishDenied, and pack 13 asks for minappversion 99
        // against the 10 passed, so neither is expected here. Pack 14, which has no rowNum, comes
        // before the packs with rowNum 1 to 3. Only 11 and 15 are expected to be visible.
        assertEquals("14- 11v 15v 16- ", published.toString());
        StorePack critters = db.getPack(11);
        assertEquals("Critter Pack", critters.getTitle());
        // The empty enus_description is expected to fall back to the plain description field.
        assertEquals("Guess animals", critters.getDescription());
        assertEquals(30, critters.getCoins());
        assertEquals("Fleurs", db.getPack(15).getTitle());
    }

    @Test
    public void packZipImportedAndPlayed() throws Exception {
        File packs = app.getDir("packs", Context.MODE_PRIVATE);
        // The extra ../evil.png entry must not be written outside the pack directory (checked
        // next). The droidpack.xml entry is read but not kept as a file.
        assertTrue(db.importPack(packZip(100, true, "../evil.png"), app, 40, 1, false, packs, true, true));
        File dir = new File(packs, "40");
        assertFalse(new File(packs, "evil.png").exists());
        assertFalse(new File(dir, "droidpack.xml").exists());
        // The stored picture decrypts with App's cipher back to the zip's bytes.
        assertArrayEquals(PNG, App.decryptCipher.doFinal(Files.readAllBytes(new File(dir, "q1.png").toPath())));
        assertTrue(db.validatePack(40));
        assertEquals(1, db.getPlayerPack(1, 40).getLevel());

        // Questions get level (i − 1) / 5 + 1, so level 2 holds questions 6 to 10, ids 1006 to
        // 1010.
        assertEquals(2, db.getRandomQuizQuestion(40, 2).getLevel());
        PuzzleWord cat = db.getQuizPackQuestion(1001);
        assertEquals("CAT q1.png 7x2 http://127.0.0.1/cat",
                cat.getWord() + " " + cat.getImageFile() + " " + cat.getColumns() + "x" + cat.getRows() + " " + cat.getProductLink());
        db.markQuestionAnswered(1001);
        // Question 1001 has just been answered, so only the other four level-1 ids are expected.
        assertEquals(Arrays.asList(1002, 1003, 1004, 1005), db.getQuestionWordIds(40, 1));
        assertEquals("CHAT", db.getQuestionWord(1001, "en", "fr"));
        // The pack has no Word-de, so the base Word is expected.
        assertEquals("CAT", db.getQuestionWord(1001, "en", "de"));
        assertEquals("Animal Pack UK", db.getQuizPack(40, "en", "GB").getTitle());
        // The fr element has an empty Title, so the en title is expected for fr.
        assertEquals("Animal Pack", db.getQuizPack(40, "fr", "CA").getTitle());

        db.deletePackData(40);
        assertFalse(db.validatePack(40));
        assertFalse(db.quizPackExists(40));

        // The app's bundled pack 1 (assets/packs/1.zip) goes to external storage, encrypted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With external storage mounted, a reset is expected to install bundled pack 1 there,
        // encrypted, along with player progress for it.
        db.resetDatabase();
        assertTrue(db.validatePack(1));
        assertEquals(1, db.getPlayerPack(1, 1).getLevel());
        File bundled = new File(app.getExternalFilesDir(null), "packs/1/2.png");
        byte[] picture = App.decryptCipher.doFinal(Files.readAllBytes(bundled.toPath()));
        // The bundled picture is not the test PNG, so only its first 8 bytes, the PNG signature,
        // are compared after decryption.
        assertArrayEquals(Arrays.copyOf(PNG, 8), Arrays.copyOf(picture, 8));
    }

    @Test
    public void playerProgress() throws Exception {
        db.insertPacksFromMaps(Arrays.asList(map("packId", 21, "regionPublishAvailable", "any"),
                map("packId", 22, "regionPublishAvailable", "any"), map("packId", 23, "regionPublishAvailable", "gb")), "us", "en");
        db.savePlayerPack(progress(21, 3, 2));
        // A second save for the same player and pack is expected not to overwrite the first, so
        // level 3 remains.
        db.savePlayerPack(progress(21, 9, 9));
        PackProgress2 pack = db.getPlayerPack(1, 21);
        assertEquals(3, pack.getLevel());
        pack.setSubLevel(4);
        db.updatePlayerPack(pack);
        db.savePlayerPack(progress(23, 21, 0));
        // The scores fit (level − 1) × 5 + sublevel: pack 21 at 3 and 4 gives 14, pack 23 at 21
        // and 0 gives 100, and pack 22 below at 5 and 1 gives 21. Pack 23 is not counted in this
        // total.
        assertEquals(14, db.getPlayerScore(0));
        assertEquals(1, db.getCompletedPackCount(0));
        assertEquals(1, db.getPlayerPacks(0, false).size());
        assertEquals(2, db.getPlayerPacks(0, true).size());

        ParseObject lower = parse("Pack", "facebookId", "fb-me", "packId", 21, "level", 2, "sublevel", 0);
        ParseObject newer = parse("Pack", "facebookId", "fb-me", "packId", 22, "level", 5, "sublevel", 1);
        // The newest updatedAt is returned. The lower Parse level for pack 21 must not lower the
        // local level 3, while pack 22 is taken over together with its object id.
        assertEquals(newer.getUpdatedAt(), db.updatePlayerPacksFromParse(1, Arrays.asList(lower, newer)));
        assertEquals(3, db.getPlayerPack(1, 21).getLevel());
        assertEquals(14 + 21, db.getPlayerScore(0));
        assertEquals(newer.getObjectId(), db.getPlayerPack(1, 22).getParseObjectId());
        // Each entry is packId-score-0, using the scores worked out above.
        assertEquals("1-0-0,21-14-0,23-100-0,22-21-0", db.getPackListForParse(0));

        // Sent once: the second call finds the object ids that the first one stored
        db.sendAllPlayerPacksToParse(0, "fb-sent");
        // One pass of the main looper runs the first send's callbacks, so the object ids are
        // stored before the second call.
        idleUntil(() -> true);
        db.sendAllPlayerPacksToParse(0, "fb-sent");
        List<ParseObject> sent = ParseQuery.getQuery("Pack").whereEqualTo("facebookId", "fb-sent").find();
        forget(sent);
        assertEquals(2, sent.size());
        // Pack 22 already holds an object id from the merge above and is not expected among the
        // new objects. The check assumes the query returns 21 before 23.
        assertEquals("21:3:4 23:21:0", sent.get(0).getInt("packId") + ":" + sent.get(0).getInt("level") + ":"
                + sent.get(0).getInt("sublevel") + " " + sent.get(1).getInt("packId") + ":" + sent.get(1).getInt("level") + ":" + sent.get(1).getInt("sublevel"));
    }

    @Test
    public void facebookFriendsAndNotifications() throws Exception {
        ParseUser user = new ParseUser();
        user.setUsername("ann-" + System.nanoTime());
        user.signUpInBackground(null);
        forget(Arrays.<ParseObject>asList(user));
        GraphUser me = new GraphUser("fb-me", "Ann", "Lee");
        me.setProperty("gender", "female");
        // The session's user is the player and the list holds two friends; the friends' packs and
        // notifications below are saved on the server.
        Session.setActiveSession(new Session(me, Arrays.asList(new GraphUser("fb-f1", "Bob", "Ray"), new GraphUser("fb-f2", "Cy", "Dee"))));
        parse("Pack", "facebookId", "fb-me", "packId", 33, "level", 4, "sublevel", 1);
        parse("Pack", "facebookId", "fb-f1", "packId", 31, "level", 3, "sublevel", 2);
        parse("Pack", "facebookId", "fb-f2", "packId", 31, "level", 2, "sublevel", 0);
        parse("Pack", "facebookId", "fb-f2", "packId", 32, "level", 1, "sublevel", 4);
        parse("Notification", "facebookId", "fb-f1", "fromFacebookId", "fb-f2", "type", 1, "packId", 31, "message", "Beat that", "coins", 7);
        parse("Notification", "facebookId", "fb-me", "fromFacebookId", "fb-f2", "type", 1, "packId", 32, "message", "Coins for you", "coins", 10);
        db.insertPacksFromMaps(Arrays.asList(map("packId", 31), map("packId", 32)), "us", "en");
        db.savePlayerPack(progress(32, 5, 2));

        db.fetchFacebookMe(db.getActivePlayer());
        idleUntil(() -> true); // runs the chained Facebook and Parse callbacks

        UserProfile player = db.getActivePlayer();
        // The 10 coins of the player's notification raise the starting 50 to 60.
        assertEquals("fb-me Ann Lee 60", player.getFacebookId() + " " + player.getName() + " " + player.getCoins());
        // The packs string fits the score rule: pack 32 at 5 and 2 gives 22, and pack 33 at 4 and
        // 1, taken from the server, gives 16.
        assertEquals("fb-me female 1-0-0,32-22-0,33-16-0", user.getString("facebookId") + " " + user.getString("gender") + " " + user.getString("packs"));
        assertEquals(4, db.getPlayerPack(1, 33).getLevel());
        assertEquals(3, db.getFriendPacks("fb-me").size());
        StringBuilder scores = new StringBuilder();
        for (FriendScore score : db.getFriendsScores("fb-me")) scores.append(score.getName()).append('=').append(score.getScore()).append(' ');
        // Bob's single pack at 3 and 2 gives 12. Cy's two packs give 5 and 4, which sum to 9.
        assertEquals("Bob Ray=12 Cy Dee=9 ", scores.toString());
        // The player's own notification is listed and credited once; a friend's stays on the server
        ListView notes = Robolectric.buildActivity(NotificationPopup.class).setup().get().findViewById(R.id.notificationlist);
        assertEquals(1, notes.getAdapter().getCount());
        assertEquals("Coins for you", ((PackItem) notes.getAdapter().getItem(0)).message);
        assertEquals(0, db.getNotifications("fb-f1").size());
        assertEquals(0, ParseQuery.getQuery("Notification").whereEqualTo("facebookId", "fb-me").find().size());
        assertEquals(1, ParseQuery.getQuery("Notification").whereEqualTo("facebookId", "fb-f1").find().size());
        // The player's pack that the server lacked is sent there
        List<ParseObject> sent = ParseQuery.getQuery("Pack").whereEqualTo("facebookId", "fb-me").whereEqualTo("packId", 32).find();
        forget(sent);
        assertEquals("5:2", sent.get(0).getInt("level") + ":" + sent.get(0).getInt("sublevel"));
    }

    @Test
    public void facebookWithoutParseUserStillStoresTheProfileAndFriends() throws Exception {
        ParseUser.logOut();
        Session.setActiveSession(new Session(new GraphUser("fb-solo", "Sol", "Oh"), Arrays.asList(new GraphUser("fb-f3", "Dee", "Ray"))));
        db.fetchFacebookMe(db.getActivePlayer());
        idleUntil(() -> true);

        assertEquals("fb-solo Sol Oh", db.getActivePlayer().getFacebookId() + " " + db.getActivePlayer().getName());
        // The friend row is stored even with no Parse user signed in, keyed to the player's
        // Facebook id.
        assertEquals("fb-f3:fb-solo", rows(db, "SELECT fid, playerfid FROM friends"));
    }

    @Test
    public void logUploadClearsTheLogOnlyOnSuccess() throws Exception {
        final List<String> posts = new ArrayList<String>();
        // The status is held in an array so the server's lambda sees the change made at the second
        // purchase.
        final int[] status = {500};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        server.createContext("/ws/data", exchange -> {
            // The body is URL-decoded so the checks can search for plain JSON pieces.
            String body = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8");
            // The handler runs on the server's thread while the test reads the list, so both sides
            // lock it.
            synchronized (posts) {
                posts.add(body);
            }
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(status[0], -1);
            exchange.close();
        });
        server.start();
        try {
            db.addCoinPurchase(1, 4242);
            assertTrue(idleUntil(() -> ShadowLog.getLogsForTag(DatabaseHandler.TAG).stream()
                    .anyMatch(log -> log.msg.equals("addLog | Failure | Status Code: 500"))));
            assertTrue(posted(posts, "\"value\":4242"));
            // After the failed upload the log row stays in place.
            assertEquals("3002:4242", rows(db, "SELECT type, value FROM log"));

            status[0] = 200;
            db.addCoinPurchase(1, 4343);
            assertTrue(idleUntil(() -> rows(db, "SELECT id FROM log").isEmpty()));
            // The successful post is expected to carry the kept entry and the new one together,
            // after which the log is emptied.
            assertTrue(posted(posts, "action=sendlog", "\"value\":4242", "\"value\":4343"));
        } finally {
            server.stop(0);
        }
    }

    /** Whether one post holds all the parts (posts of earlier tests' retries may arrive too). */
    private static boolean posted(List<String> posts, String... parts) {
        // Posts from earlier tests' retries can still reach the server thread while this reads the
        // list, so it takes the same lock.
        synchronized (posts) {
            return posts.stream().anyMatch(post -> Arrays.stream(parts).allMatch(post::contains));
        }
    }

    @Test
    public void importPackRules() throws Exception {
        File packs = app.getDir("packs", Context.MODE_PRIVATE);
        assertTrue(db.importPack(packZip(100, true), app, 41, 1, false, packs, false, false));
        // With the last flag false, no progress row is made, so the player id read back is 0. With
        // the fifth flag false the picture is stored unencrypted.
        assertEquals(0, db.getPlayerPack(1, 41).getPlayerId());
        assertArrayEquals(PNG, Files.readAllBytes(new File(packs, "41/q1.png").toPath()));

        // A zip without droidpack.xml still succeeds over the existing pack, and with the last
        // flag true it adds player progress at level 1.
        assertTrue(db.importPack(packZip(100, false), app, 41, 1, false, packs, false, true));
        assertEquals(1, db.getPlayerPack(1, 41).getLevel());
        assertTrue(new File(packs, "41/q1.png").delete());
        assertFalse(db.validatePack(41));
        // Once a picture file is gone the pack no longer validates, and this import is expected to
        // fail and remove the quiz pack.
        assertFalse(db.importPack(packZip(100, false), app, 41, 1, true, packs, false, true));
        assertFalse(db.quizPackExists(41));
    }

    @Test
    public void facebookWithoutSignInChangesNothing() throws Exception {
        final List<String> got = new ArrayList<String>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction());
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("fb-login-complete"));
        db.fetchFacebookMe(db.getActivePlayer());
        // Waits up to 10 s for the broadcast; with no active session it is still sent.
        idleUntil(() -> !got.isEmpty());
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);

        assertEquals(Arrays.asList("fb-login-complete"), got);
        assertEquals(null, db.getActivePlayer().getFacebookId());
    }

    /**
     * Builds progress for player 1, the player every test here uses.
     */
    private static PackProgress2 progress(int packId, int level, int subLevel) {
        PackProgress2 pack = new PackProgress2();
        pack.setPlayerId(1);
        pack.setPackId(packId);
        pack.setLevel(level);
        pack.setSubLevel(subLevel);
        return pack;
    }
}
