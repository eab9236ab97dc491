/*
 * Shows the splash layout and starts SplashLoadTask with this activity. Three helpers load the
 * bundled assets. The store JSON becomes rows in the store packs table for the device country and
 * language. The pack pictures are copied into the private "packimages" directory, where
 * StoreActivity.newPackView looks for them. Finally the database is reset and every bundled pack
 * is validated. Exceptions in the first two helpers are logged to Crashlytics and swallowed, while
 * the third records any failure in packImportFailed.
 */
package com.zalrilor.onehundredpicsquiz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// Launcher: on a first launch SplashLoadTask imports the bundled data, then the store opens.
public class SplashActivity extends Activity {
    SharedPreferences preferences;
    final Context context = this;
    ProgressDialog progressDialog;
    /**
     * Only ever set to true in this class, by a pack that fails validation or by any exception
     * while listing or validating.
     */
    boolean packImportFailed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        new SplashLoadTask(this).execute();
    }

    // The bundled store (assets/store.json) goes into the store packs table
    void importBundledStore() {
        try {
            InputStream input = getAssets().open("store.json");
            // The whole asset is read into one UTF-8 string and must be a JSON array of objects.
            JSONArray packs = new JSONArray(new String(input.readAllBytes(), "UTF-8"));
            input.close();
            List<Map<String, Object>> packMaps = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < packs.length(); i++) {
                JSONObject pack = packs.getJSONObject(i);
                Map<String, Object> packMap = new HashMap<String, Object>();
                Iterator<String> keys = pack.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Values are copied as org.json returns them, so nested objects and arrays
                    // stay JSON types inside the map.
                    packMap.put(key, pack.get(key));
                }
                packMaps.add(packMap);
            }
            // For a US English device, the country is "us" and the language is "en".
            DatabaseHandler.getInstance(this).insertPacksFromMaps(packMaps, Locale.getDefault().getCountry().toLowerCase(), Locale.getDefault().getLanguage());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    // The bundled store pictures (assets/packimages) go where the store reads them
    void copyBundledImages() {
        try {
            File dir = getDir("packimages", Context.MODE_PRIVATE);
            for (String name : getAssets().list("packimages")) {
                InputStream input = getAssets().open("packimages/" + name);
                // A file with the same name is overwritten. An exception stops the loop, and files
                // already copied stay in place.
                FileOutputStream output = new FileOutputStream(new File(dir, name));
                output.write(input.readAllBytes());
                output.close();
                input.close();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    // A new player and the bundled packs (assets/packs); each must then be valid
    void importBundledPacks() {
        DatabaseHandler economyManager = DatabaseHandler.getInstance(this);
        // The reset runs before validation, so validation sees only the freshly created data.
        economyManager.resetDatabase();
        try {
            for (String name : getAssets().list("packs")) {
                // The pack id is the file name before its first dot, so "12.json" gives 12. A name
                // without a leading number throws and is caught below.
                if (!economyManager.validatePack(Integer.parseInt(name.split("\\.")[0]))) {
                    packImportFailed = true;
                }
            }
        } catch (Exception e) {
            packImportFailed = true;
        }
    }
}
