/*
 * Robolectric tests that drive the promo library against a local PromoServer. They check the fetch
 * query and its rules for installed, clicked and collected apps, the popup's Get and Close buttons
 * with their next-popup timestamps, and the reward screen and its result. They also check the
 * tracking ping's body and headers. AsyncTask work runs inline, so requests are recorded before
 * the next assertion. PromoManager keeps static state, which stopServer resets after each test.
 */
package com.calsaza.popxpromosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsaza.popxpromosdk.example.PromoExampleActivity;
import com.parse.rest.PromoServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PromoSdkTest {

    private static final String WORDGAME = "com.example.wordgame";
    private final String defaultUrl = PromoManager.serverUrl;
    private PromoServer server;
    private SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        // Runs each AsyncTask synchronously on the calling thread, so a fetch or ping has finished
        // when the call that started it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = new PromoServer(0);
        // Path is relative to the working directory, so tests must run from the module root.
        server.icon = Files.readAllBytes(Paths.get("src/main/res/drawable/star_gold.png"));
        // Points all library traffic at this server; stopServer restores the saved default.
        PromoManager.serverUrl = server.url();
        // These are the preferences the tests seed and then inspect for the xpromo_ keys.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
        PromoManager.serverUrl = defaultUrl;
        // Static fields outlive a test, so without these resets one test's fetched apps and
        // pending flag would leak into the next.
        PromoManager.apps = null;
        PromoManager.nextApp = null;
        PromoManager.collectApp = null;
        PromoManager.setPendingPromo(false);
        PromoManager.setRewardListener(null);
    }

    @Test
    public void fetch() {
        // Arguments as the tests below show them: reward 50, seconds until the next popup after
        // Get (86400) and after Close (3600).
        server.addApp(WORDGAME, "Word Game", 50, 86400, 3600);
        server.addApp("com.example.racer", "Racer", 30, 86400, 3600);
        // Creating the example activity runs the fetch; with inline tasks the apps list is filled
        // when create returns.
        Robolectric.buildActivity(PromoExampleActivity.class).create();

        assertEquals(2, PromoManager.apps.size());
        assertEquals(WORDGAME, PromoManager.nextApp.getAppId());
        assertEquals("market://details?id=" + WORDGAME, PromoManager.nextApp.getStoreUrl());
        assertTrue(PromoManager.isPendingPromo());
        // The exact query text is compared, so key order, quoting and the Priority sort must all
        // match: source app id and gp platform.
        assertEquals("where={\"SourceAppID\":\"com.zalrilor.onehundredpicsquiz\",\"Platform\":\"gp\"}&order=Priority",
                server.requests.get(0).query);
    }

    @Test
    public void fetchRules() {
        server.addApp("com.example.clicked", "Clicked", 20, 86400, 3600);
        server.addApp("com.example.owned", "Owned", 10, 86400, 3600);
        server.addApp("com.example.racer", "Racer", 30, 86400, 3600);
        // Of three apps, one is installed and clicked, one only installed, and one neither,
        // covering three rules in one fetch.
        install("com.example.clicked");
        install("com.example.owned");
        prefs.edit().putStringSet("xpromo_clicked", Collections.singleton("com.example.clicked")).commit();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PromoManager.init(host, "amz");
        // Plain Activity here, so the fetch is driven by init and fetchApps alone.
        PromoManager.fetchApps(host);

        // Installed, clicked, not collected: the reward screen opens.
        ShadowActivity.IntentForResult collect = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(XPromoCollectActivity.class.getName(), collect.intent.getComponent().getClassName());
        // The reward screen is started for result with request code 2000.
        assertEquals(2000, collect.requestCode);
        assertEquals("com.example.clicked", PromoManager.collectApp.getAppId());
        // Installed, never clicked: recorded as installed.
        assertEquals(Collections.singleton("com.example.owned"), prefs.getStringSet("xpromo_install", null));
        // Platform amz: the Amazon store URL.
        assertEquals("com.example.racer", PromoManager.nextApp.getAppId());
        assertEquals("amzn://apps/android?p=com.example.racer", PromoManager.nextApp.getStoreUrl());

        // A failed request clears the pending promo and answers nothing.
        server.stop();
        // Still true from the fetch above, so the next call's effect on it shows.
        assertTrue(PromoManager.isPendingPromo());
        assertNull(new PromoFetchTask().requestApps(PromoManager.serverUrl + "classes/XPromoApps", "com.src", "gp"));
        assertFalse(PromoManager.isPendingPromo());
    }

    @Test
    public void popup() {
        server.addApp(WORDGAME, "Word Game", 50, 86400, 3600);
        PromoExampleActivity host = Robolectric.buildActivity(PromoExampleActivity.class).setup().get();
        // The host started the popup during setup; replaying that intent builds XPromoActivity as
        // the platform would.
        Activity popup = Robolectric.buildActivity(XPromoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("Word Game", text(popup, ViewIds.appname));
        assertFalse(text(popup, ViewIds.popuptitle).isEmpty());
        assertEquals("50", text(popup, ViewIds.rewardvalue));

        // Bounds allow for the clock moving during the click: if before is 1000, next must lie
        // between 87400 and now plus 86400.
        long before = System.currentTimeMillis() / 1000L;
        popup.findViewById(ViewIds.getbutton).performClick();
        long next = prefs.getLong("xpromo_nextpopupts", 0);
        assertTrue(next >= before + 86400 && next <= System.currentTimeMillis() / 1000L + 86400);
        assertEquals(Collections.singleton(WORDGAME), prefs.getStringSet("xpromo_clicked", null));
        assertEquals("/1/events/Click", last().path);
        Intent store = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + WORDGAME, store.getDataString());

        // A second tap pings and opens the store again but records nothing new.
        prefs.edit().putLong("xpromo_nextpopupts", 7).commit();
        popup.findViewById(ViewIds.getbutton).performClick();
        assertEquals(7, prefs.getLong("xpromo_nextpopupts", 0));
        // One Click ping per tap, two in all.
        assertEquals(2, server.requests.stream().filter(r -> r.path.equals("/1/events/Click")).count());
        assertEquals("market://details?id=" + WORDGAME, shadowOf(popup).getNextStartedActivity().getDataString());
    }

    @Test
    public void popupCloseAndBackoff() {
        server.addApp(WORDGAME, "Word Game", 50, 86400, 3600);
        // Only created; the checks below expect nothing started until the third showPopup call.
        PromoExampleActivity host = Robolectric.buildActivity(PromoExampleActivity.class).create().get();

        // A next-popup time 100 seconds ahead blocks the popup even when true is passed.
        prefs.edit().putLong("xpromo_nextpopupts", System.currentTimeMillis() / 1000L + 100).commit();
        PromoManager.showPopup(host, true);
        assertNull(shadowOf(host).getNextStartedActivity());
        prefs.edit().putLong("xpromo_nextpopupts", 0).commit();
        // With the timestamp cleared, false still shows nothing; only the true call below opens
        // the popup.
        PromoManager.showPopup(host, false);
        assertNull(shadowOf(host).getNextStartedActivity());
        PromoManager.showPopup(host, true);
        assertEquals("/1/events/Impression", last().path);

        Activity popup = Robolectric.buildActivity(XPromoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        long before = System.currentTimeMillis() / 1000L;
        // Close pushes the next popup 3600 seconds out, using the same bounds check as Get, and
        // finishes the popup.
        popup.findViewById(ViewIds.closebutton).performClick();
        long next = prefs.getLong("xpromo_nextpopupts", 0);
        assertTrue(next >= before + 3600 && next <= System.currentTimeMillis() / 1000L + 3600);
        assertTrue(popup.isFinishing());
    }

    @Test
    public void popupForInstalledApp() {
        server.addApp(WORDGAME, "Word Game", 50, 86400, 3600);
        PromoExampleActivity host = Robolectric.buildActivity(PromoExampleActivity.class).create().get();
        // Installed after create, so the fetch during create already chose this app as next.
        install(WORDGAME);

        // Never clicked: recorded as installed, and no promo is pending.
        PromoManager.showPopup(host, true);
        assertEquals(Collections.singleton(WORDGAME), prefs.getStringSet("xpromo_install", null));
        assertFalse(PromoManager.isPendingPromo());
        assertNull(shadowOf(host).getNextStartedActivity());

        // Clicked and credited: nothing more is pending.
        PromoManager.setPendingPromo(true);
        prefs.edit().putStringSet("xpromo_clicked", Collections.singleton(WORDGAME)).commit();
        PromoManager.showPopup(host, true);
        assertFalse(PromoManager.isPendingPromo());
        assertNull(shadowOf(host).getNextStartedActivity());

        // Clicked, not yet credited: Install ping and the reward screen.
        prefs.edit().remove("xpromo_install").commit();
        PromoManager.showPopup(host, true);
        assertEquals("/1/events/Install", last().path);
        assertEquals(XPromoCollectActivity.class.getName(),
                shadowOf(host).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void collect() {
        server.addApp(WORDGAME, "Word Game", 50, 86400, 3600);
        install(WORDGAME);
        // Installed and clicked before the host starts, so the fetch during setup opens the reward
        // screen for result.
        prefs.edit().putStringSet("xpromo_clicked", Collections.singleton(WORDGAME)).commit();
        PromoExampleActivity host = Robolectric.buildActivity(PromoExampleActivity.class).setup().get();
        ShadowActivity.IntentForResult forResult = shadowOf(host).getNextStartedActivityForResult();
        Activity collect = Robolectric.buildActivity(XPromoCollectActivity.class, forResult.intent).setup().get();
        assertEquals("Word Game", text(collect, ViewIds.appname));
        assertEquals("50", text(collect, ViewIds.rewardvalue));

        collect.findViewById(ViewIds.collectbutton).performClick();
        // The host receives RESULT_OK with the result intent; the example then shows 50 coins and
        // the app is recorded as installed.
        assertEquals(Activity.RESULT_OK, shadowOf(collect).getResultCode());
        shadowOf(host).receiveResult(forResult.intent, shadowOf(collect).getResultCode(), shadowOf(collect).getResultIntent());
        // The example host shows its coin text in the first child of its content view.
        assertEquals("Coins: 50", ((TextView) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
        assertEquals(Collections.singleton(WORDGAME), prefs.getStringSet("xpromo_install", null));
    }

    @Test
    public void twoAppsToCollectAreRewardedOneAFetch() {
        server.addApp("com.example.first", "First", 20, 86400, 3600);
        server.addApp("com.example.second", "Second", 30, 86400, 3600);
        install("com.example.first");
        install("com.example.second");
        // Both apps are installed and clicked, yet each fetch below opens exactly one reward
        // screen.
        prefs.edit().putStringSet("xpromo_clicked", Set.of("com.example.first", "com.example.second")).commit();
        List<String> rewards = new ArrayList<>();
        // Records each reward as name and value, giving entries like Coins 20.
        PromoManager.setRewardListener((name, value) -> rewards.add(name + " " + value));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PromoManager.init(host, "gp");

        for (String app : new String[] {"First", "Second"}) {
            PromoManager.fetchApps(host);
            ShadowActivity.IntentForResult forResult = shadowOf(host).getNextStartedActivityForResult();
            assertNull(shadowOf(host).getNextStartedActivityForResult());
            Activity collect = Robolectric.buildActivity(XPromoCollectActivity.class, forResult.intent).setup().get();
            assertEquals(app, text(collect, ViewIds.appname));
            collect.findViewById(ViewIds.collectbutton).performClick();
            // The result goes straight to handleOnActivityResult; crediting First there lets the
            // next fetch move on to Second.
            PromoManager.handleOnActivityResult(forResult.requestCode, shadowOf(collect).getResultCode(), shadowOf(collect).getResultIntent());
        }
        // Rewards arrive in the order the apps were added: 20, then 30.
        assertEquals(List.of("Coins 20", "Coins 30"), rewards);
        assertEquals(Set.of("com.example.first", "com.example.second"), prefs.getStringSet("xpromo_install", null));
    }

    @Test
    public void trackingPing() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PromoManager.init(host, "gp");
        PromoManager.sendTrackingPing("com.src", "com.dst", "Click");

        PromoServer.Request ping = last();
        assertEquals("POST", ping.method);
        assertEquals("/1/events/Click", ping.path);
        // The body nests source, destination and the platform set by init under dimensions.
        assertEquals("{\"dimensions\":{\"sourceApp\":\"com.src\",\"destinationApp\":\"com.dst\",\"platform\":\"gp\"}}",
                new JSONObject(ping.body).toString());
        // The Parse application id and REST key travel in these headers.
        assertEquals("YOUR_PARSE_APPLICATION_ID", ping.headers.getFirst("X-Parse-Application-Id"));
        assertEquals("YOUR_PARSE_REST_API_KEY", ping.headers.getFirst("X-Parse-REST-API-Key"));
        assertEquals("application/json", ping.headers.getFirst("Content-Type"));
    }

    /**
     * Registers the package with the shadow package manager so the library sees it as installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * The most recent request; get(-1) throws if none was recorded.
     */
    private PromoServer.Request last() {
        return server.requests.get(server.requests.size() - 1);
    }

    /**
     * The view at id must be a TextView, or the cast throws.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
