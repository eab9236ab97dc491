/*
 * Runs PackDownloadActivity for pack 7 against a Parse "Store" object that holds the pack zip,
 * then checks the activity's result and what it imported into the database. The download helper
 * saves the Store object when it is given a zip, launches the activity with the pack and player
 * ids, gives it window focus, idles the main looper and requires that the activity has finished.
 * @After deletes the saved Store object and closes the database handler, so each test starts with
 * an empty store and database.
 */
package com.zalrilor.onehundredpicsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.parse.ParseFile;
import com.parse.ParseObject;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackDownloadActivityTest {
    /**
     * JUnit builds a new instance for each test, so this gets the handler again after the previous
     * test closed it.
     */
    DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
    ParseObject store;

    @After
    public void reset() throws Exception {
        if (store != null) store.deleteInBackground();
        DataTestSupport.closeHandler();
    }

    // A pack zip as the server keeps it: droidpack.xml with 100 questions, 5 a level, and the images
    private static byte[] packZip(boolean withXml) throws Exception {
        return Files.readAllBytes(DataTestSupport.packZip(100, withXml).toPath());
    }

    // Saves the pack's "Store" object with its file on the Parse server, when given
    private PackDownloadActivity download(byte[] zip) throws Exception {
        if (zip != null) {
            store = new ParseObject("Store");
            store.put("packId", 7);
            store.put("packfile", new ParseFile("pack7.zip", zip));
            store.save();
        }
        // PACKID 7 matches the Store object's packId, and PLAYERID 1 is the player whose packs are
        // checked.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PackDownloadActivity.class).putExtra("PACKID", 7).putExtra("PLAYERID", 1);
        PackDownloadActivity activity = Robolectric.buildActivity(PackDownloadActivity.class, intent).setup().windowFocusChanged(true).get();
        // Idling runs the work the activity posted to the main looper, so it has finished before
        // the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void downloadsAndImportsPackIntoMyPacks() throws Exception {
        PackDownloadActivity activity = download(packZip(true));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra("PACKID", 0));
        // The imported pack now appears among the player's packs and starts at level 1.
        assertEquals(1, db.getPlayerPacks(0, true).size());
        assertEquals(1, db.getPlayerPack(1, 7).getLevel());
        // Five question words at level 1 match the 5 questions per level in the zip.
        assertEquals(5, db.getQuestionWordIds(7, 1).size());
        assertEquals("CHAT", db.getQuestionWord(1001, "en", "fr"));
        assertTrue(db.validatePack(7));
    }

    @Test
    public void packMissingOnServerCancels() throws Exception {
        PackDownloadActivity activity = download(null);
        // With no Store object there is nothing to download, so the result is canceled and no pack
        // is added.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(0, db.getPlayerPacks(0, true).size());
    }

    @Test
    public void zipWithoutPackXmlCancels() throws Exception {
        PackDownloadActivity activity = download(packZip(false));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The canceled result still names pack 7, and no questions are imported when the zip lacks
        // droidpack.xml.
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra("PACKID", 0));
        assertEquals(0, db.getPlayerPacks(0, true).size());
        assertEquals(0, db.getQuestionWordIds(7, 1).size());
    }
}
