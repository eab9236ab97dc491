package com.zalrilor.onehundredpicsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.parse.ParseFile;
import com.parse.ParseObject;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackDownloadActivityTest {
    DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
    ParseObject store;

    @After
    public void reset() throws Exception {
        if (store != null) store.deleteInBackground();
        Field instance = DatabaseHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    // A pack zip as the server keeps it: droidpack.xml with 100 questions, 5 a level, and the images
    private static byte[] packZip(boolean withXml) throws Exception {
        StringBuilder xml = new StringBuilder("<Pack><Languages><en><Name>stars</Name><Title>Movie Stars</Title><NavTitle>Stars</NavTitle></en></Languages><Questions>");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (int i = 0; i < 100; i++) {
            xml.append("<Question><Id>" + (7000 + i) + "</Id><Level>" + (i / 5 + 1) + "</Level><Image>q" + i + ".jpg</Image><Word>STAR</Word><Columns>6</Columns><Rows>2</Rows><Word-fr>ETOILE</Word-fr></Question>");
            zip.putNextEntry(new ZipEntry("q" + i + ".jpg"));
            zip.write(new byte[] {1, 2, 3});
        }
        zip.putNextEntry(new ZipEntry("pack@2x.png"));
        zip.putNextEntry(new ZipEntry("packboard@2x.jpg"));
        if (withXml) {
            zip.putNextEntry(new ZipEntry("droidpack.xml"));
            zip.write(xml.append("</Questions></Pack>").toString().getBytes("UTF-8"));
        }
        zip.close();
        return bytes.toByteArray();
    }

    // Saves the pack's "Store" object with its file on the Parse server, when given
    private PackDownloadActivity download(byte[] zip) throws Exception {
        if (zip != null) {
            store = new ParseObject("Store");
            store.put("packId", 7);
            store.put("packfile", new ParseFile("pack7.zip", zip));
            store.save();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PackDownloadActivity.class).putExtra("PACKID", 7).putExtra("PLAYERID", 1);
        PackDownloadActivity activity = Robolectric.buildActivity(PackDownloadActivity.class, intent).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void downloadsAndImportsPackIntoMyPacks() throws Exception {
        PackDownloadActivity activity = download(packZip(true));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra("PACKID", 0));
        assertEquals(1, db.getPlayerPacks(0, true).size());
        assertEquals(1, db.getPlayerPack(1, 7).getLevel());
        assertEquals(5, db.getQuestionWordIds(7, 1).size());
        assertEquals("ETOILE", db.getQuestionWord(7000, "STAR", "fr"));
        assertTrue(db.validatePack(7));
    }

    @Test
    public void packMissingOnServerCancels() throws Exception {
        PackDownloadActivity activity = download(null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(0, db.getPlayerPacks(0, true).size());
    }

    @Test
    public void zipWithoutPackXmlCancels() throws Exception {
        PackDownloadActivity activity = download(packZip(false));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra("PACKID", 0));
        assertEquals(0, db.getPlayerPacks(0, true).size());
        assertEquals(0, db.getQuestionWordIds(7, 1).size());
    }
}
