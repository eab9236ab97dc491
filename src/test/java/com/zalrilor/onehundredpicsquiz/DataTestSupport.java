package com.zalrilor.onehundredpicsquiz;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.RuntimeEnvironment;

/** Shared helpers for the data layer tests: the app's handler, Parse server objects, pack zips. */
final class DataTestSupport {
    /** A 1x1 PNG. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    /**
     * Every server object a test created; clearParse deletes them and empties the list.
     */
    private static final List<ParseObject> saved = new ArrayList<ParseObject>();

    private DataTestSupport() {
    }

    /** The app's singleton handler, made afresh: Robolectric gives each test new files. */
    static DatabaseHandler freshHandler() throws Exception {
        // Closes and clears the static instance, so getInstance opens this test's files instead of
        // handing back a handle from an earlier test.
        closeHandler();
        return DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
    }

    static void closeHandler() throws Exception {
        // Depends on the private static field being named instance; renaming that field breaks
        // every data test.
        Field instance = DatabaseHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        DatabaseHandler old = (DatabaseHandler) instance.get(null);
        if (old != null) old.close();
        instance.set(null, null);
    }

    /** Saves an object on the Parse stand-in's server; clearParse deletes it again. */
    static ParseObject parse(String className, Object... keyValues) throws ParseException {
        ParseObject object = new ParseObject(className);
        // Arguments alternate name, value; an odd count throws ArrayIndexOutOfBoundsException and
        // a non-String name throws ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) object.put((String) keyValues[i], keyValues[i + 1]);
        object.save();
        saved.add(object);
        return object;
    }

    /**
     * For objects made elsewhere, such as sign-ups or packs the app sent, so that clearParse
     * deletes them too.
     */
    static void forget(List<ParseObject> objects) {
        saved.addAll(objects);
    }

    static void clearParse() {
        // Gets a copy because the list is emptied at once while the background delete may still
        // read it; no callback is passed, so the deletion can finish after this returns.
        ParseObject.deleteAllInBackground(new ArrayList<ParseObject>(saved), null);
        saved.clear();
        // Logs out so the next test starts with no current user.
        ParseUser.logOut();
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        // A repeated name keeps its last value.
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    /** Rows of a query as "a:b c:d" (null as empty). */
    static String rows(DatabaseHandler db, String sql) {
        StringBuilder out = new StringBuilder();
        // Rows are joined by spaces and columns by colons: rows (100, 0) and (20, 10) give "100:0
        // 20:10".
        Cursor cursor = db.getReadableDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            if (out.length() > 0) out.append(' ');
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                out.append(i > 0 ? ":" : "").append(cursor.isNull(i) ? "" : cursor.getString(i));
            }
        }
        cursor.close();
        return out.toString();
    }

    /** Runs the main looper until done holds (background HTTP answers arrive there), 10 s at most. */
    static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms give about 10 s. A timeout returns false rather than throwing, so
        // callers must assert the result. With a condition that is always true, this idles exactly
        // once.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * A pack zip as importPack reads it: a flat zip of droidpack.xml, one image per question
     * (q1.png ...), pack@2x.png and packboard@2x.jpg, plus any extra entry names given.
     */
    static File packZip(int questions, boolean withXml, String... extraEntries) throws Exception {
        File zip = File.createTempFile("pack", ".zip", RuntimeEnvironment.getApplication().getCacheDir());
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // Passing false leaves out droidpack.xml, as used when the same pack is imported again.
        if (withXml) {
            out.putNextEntry(new ZipEntry("droidpack.xml"));
            out.write(packXml(questions).getBytes("UTF-8"));
        }
        List<String> images = new ArrayList<String>();
        for (int i = 1; i <= questions; i++) images.add("q" + i + ".png");
        images.add("pack@2x.png");
        images.add("packboard@2x.jpg");
        for (String extra : extraEntries) images.add(extra);
        for (String image : images) {
            out.putNextEntry(new ZipEntry(image));
            // Every image entry, the .jpg included, holds the same PNG bytes.
            out.write(PNG);
        }
        out.close();
        return zip;
    }

    /**
     * droidpack.xml: the pack's name, title and nav title per language (element named after the
     * language, such as en or en-gb), then each question; children named Word-xx or Word-xx-yy
     * hold the answer's translations.
     */
    static String packXml(int questions) {
        // The fr title is empty, so a French lookup gets the en title instead.
        StringBuilder xml = new StringBuilder("<Pack><Languages>"
                + "<en><Name>Animals</Name><Title>Animal Pack</Title><NavTitle>Animals</NavTitle></en>"
                + "<en-gb><Name>Animals</Name><Title>Animal Pack UK</Title><NavTitle>Animals</NavTitle></en-gb>"
                + "<fr><Name>Animaux</Name><Title></Title><NavTitle>Animaux</NavTitle></fr>"
                + "</Languages><Questions>");
        for (int i = 1; i <= questions; i++) {
            // Ids are 1000 + i, so question 1 is 1001; levels hold five questions each, so
            // questions 1 to 5 are level 1 and 100 questions make 20 levels.
            xml.append("<Question><Id>").append(1000 + i).append("</Id><Level>").append((i - 1) / 5 + 1)
                    .append("</Level><Image>q").append(i).append(".png</Image><Word>")
                    .append(i == 1 ? "CAT" : "WORD" + i).append("</Word><Columns>7</Columns><Rows>2</Rows>")
                    .append(i == 1 ? "<Link>http://127.0.0.1/cat</Link><Word-en>CAT</Word-en><Word-fr>CHAT</Word-fr>" : "")
                    .append("</Question>");
        }
        return xml.append("</Questions></Pack>").toString();
    }
}
