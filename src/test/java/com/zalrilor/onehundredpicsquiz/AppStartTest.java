/*
 * Checks two launches of App that share one set of files and preferences. Robolectric's own launch
 * must record both timestamps, write pics.dat and fill the static typefaces, sound player, key and
 * ciphers. A second App, attached by reflection to the first one's base context and created again,
 * must keep the timestamps and key, open data sealed by the first cipher, and parse the
 * AdControl_Android rows into App.adConfig.
 */
package com.zalrilor.onehundredpicsquiz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.parse.ParseConfig;

import java.io.File;
import java.lang.reflect.Method;
import java.security.Key;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void clearConfig() {
        // Removes the rows the test put in, so later tests' launches do not read them.
        ParseConfig.putServerValue("AdControl_Android", null);
    }

    @Test
    public void firstAndSecondLaunch() throws Exception {
        App first = (App) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(first);
        // A default of 0 makes a missing key fail the assertNotEquals checks below.
        long installTs = prefs.getLong("firstadloadtimestamp", 0);
        long loadTs = prefs.getLong("firstloadtimestamp", 0);
        assertNotEquals(0, installTs);
        assertNotEquals(0, loadTs);
        assertTrue(new File(first.getFilesDir(), "pics.dat").exists());
        assertNotNull(App.boldTypeface);
        assertNotNull(App.regularTypeface);
        assertNotNull(App.soundPlayer);
        Key firstKey = App.secretKey;
        byte[] sealed = App.encryptCipher.doFinal("pic".getBytes("UTF-8"));

        // Day 0 rows apply in order; the day 3 row is in the future; the short row sets its
        // first columns and stops there.
        ParseConfig.putServerValue("AdControl_Android", Arrays.asList(
                "0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19",
                "3,90,90,90,90,90,90,90,90,90,90,90,90,90,90,90,90,90,90,90",
                "0,50,60"));
        // Moving the stored install time back by 10 lets the check after the second launch show
        // that an existing value is kept and not written again.
        prefs.edit().putLong("firstadloadtimestamp", installTs - 10).commit();

        App second = new App();
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        // attachBaseContext is protected in ContextWrapper, so it is called by reflection. The new
        // App then uses the first one's base context, and with it the same preferences and files.
        attach.invoke(second, first.getBaseContext());
        second.onCreate();
        // Runs the work that onCreate posted to the main looper before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(installTs - 10, prefs.getLong("firstadloadtimestamp", 0));
        assertEquals(loadTs, prefs.getLong("firstloadtimestamp", 0));
        // An equal key after the second launch shows the key was loaded again rather than made
        // anew.
        assertEquals(firstKey, App.secretKey);
        assertArrayEquals("pic".getBytes("UTF-8"), App.decryptCipher.doFinal(sealed));

        SessionStats ads = App.adConfig;
        assertEquals(0, ads.day);
        assertEquals(50, ads.banners);
        assertEquals(60, ads.pic1);
        // The short row set only columns 1 and 2. So 3 here, and 14, 15 and 19 below, come from
        // columns 3, 14, 15 and 19 of the first day-0 row.
        assertEquals(3, ads.pic2);
        assertEquals(14, ads.paidPackVideo);
        assertEquals(15, ads.sessionStart);
        assertEquals(19, ads.minAdIntervalSeconds);
    }
}
