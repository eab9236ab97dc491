/*
 * Walks the example host through a full promotion round and prints each stage. Two apps are served
 * and the popup shows Word Game; Get opens the store. The app is then installed, the host resumed,
 * and the reward screen collected, with its result handed back. Finally every recorded request is
 * listed. The server is stopped in finally even when a step throws.
 */
package com.calsaza.popxpromosdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.calsaza.popxpromosdk.PromoManager;
import com.calsaza.popxpromosdk.ViewIds;
import com.calsaza.popxpromosdk.XPromoActivity;
import com.calsaza.popxpromosdk.XPromoCollectActivity;
import com.parse.rest.PromoServer;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the library's example (PromoExampleActivity) against the promotion server stand-in on
 * 127.0.0.1 and prints what happened. Not a test: run it with
 * mvn -B -ntp test -Dtest=PromoExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PromoExampleRun {

    @Test
    public void run() throws Exception {
        // The library's background tasks run inline, so the run happens in a fixed order.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Same setup as the unit tests: a local server with the star icon, two apps, and serverUrl
        // pointed at it.
        PromoServer server = new PromoServer(0);
        server.icon = Files.readAllBytes(Paths.get("src/main/res/drawable/star_gold.png"));
        server.addApp("com.example.wordgame", "Word Game", 50, 86400, 3600);
        server.addApp("com.example.racer", "Racer", 30, 86400, 3600);
        PromoManager.serverUrl = server.url();
        try {
            ActivityController<PromoExampleActivity> host = Robolectric.buildActivity(PromoExampleActivity.class).setup();
            // Drains queued main-thread work so anything posted during setup has run before apps
            // are read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Apps served: " + PromoManager.apps.size() + ", next: " + PromoManager.nextApp.describe());

            // The host started the popup during setup; its intent is replayed to build
            // XPromoActivity.
            XPromoActivity popup = Robolectric.buildActivity(XPromoActivity.class, shadowOf(host.get()).getNextStartedActivity()).setup().get();
            System.out.println("Popup shown: " + text(popup.findViewById(ViewIds.appname)) + ", reward " + text(popup.findViewById(ViewIds.rewardvalue)));
            popup.findViewById(ViewIds.getbutton).performClick();
            System.out.println("Get tapped, store opened: " + shadowOf(popup).getNextStartedActivity().getData());

            // The player installs the app and comes back to the host.
            PackageInfo installed = new PackageInfo();
            installed.packageName = "com.example.wordgame";
            shadowOf(host.get().getPackageManager()).installPackage(installed);
            // Pausing and resuming makes the host check again; with Word Game now installed after
            // the Get tap, it starts the reward screen for result.
            host.pause().resume();
            ShadowActivity.IntentForResult forResult = shadowOf(host.get()).getNextStartedActivityForResult();
            XPromoCollectActivity collect = Robolectric.buildActivity(XPromoCollectActivity.class, forResult.intent).setup().get();
            System.out.println("Reward screen: " + text(collect.findViewById(ViewIds.appname)) + ", reward " + text(collect.findViewById(ViewIds.rewardvalue)));
            collect.findViewById(ViewIds.collectbutton).performClick();
            // Hands the reward screen's result code and intent back to the host, as the platform
            // does when it finishes.
            shadowOf(host.get()).receiveResult(forResult.intent, shadowOf(collect).getResultCode(), shadowOf(collect).getResultIntent());
            System.out.println("Reward handed on, host shows: " + host.get().coinsView.getText());

            System.out.println("Requests the server recorded:");
            for (PromoServer.Request r : server.requests) {
                // Prints the query when the request has one, otherwise its body.
                System.out.println("  " + r.method + " " + r.path + " " + (r.query != null ? r.query : r.body));
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Takes Object so findViewById results pass without a cast at each call; the view must be a
     * TextView.
     */
    private static CharSequence text(Object view) {
        return ((TextView) view).getText();
    }
}
