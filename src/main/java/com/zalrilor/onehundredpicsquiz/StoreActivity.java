/*
 * Runs the main board, showing the coin count, the player's packs and four store category rows.
 * onCreate loads the active player and locale, wires the buttons, and registers four local
 * broadcast receivers that onDestroy removes. It then starts StoreLoadTask and, when online, an
 * incremental store download from Parse. Next it signs in to Parse, Amazon, Google games and
 * Facebook, sets up billing, and may show a session-start ad. Every popup or game it starts
 * returns through onActivityResult, which reopens tapping through adReady, reloads coins and My
 * Packs, and chooses the return ad or the No Ads offer. Tiles for both rows come from newPackView,
 * which reads pictures from the private "packimages" directory.
 */
package com.zalrilor.onehundredpicsquiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.crashlytics.android.Crashlytics;
import com.google.example.games.basegameutils.GameHelper;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import io.presage.Presage;

import org.onepf.oms.OpenIabHelper;

// The board: the coins, My Packs and the store of packs
public class StoreActivity extends Activity {
    static String TAG = "StoreActivity";
    final Context activityContext = this;
    SharedPreferences prefs;
    DatabaseHandler economyManager;
    UserProfile economy;
    String country;
    String language;
    String languageId;
    int versionCode;
    /**
     * Acts as a tap lock. Store tile listeners clear it before opening anything, and
     * onActivityResult or a dismissed offline dialog sets it back, so a quick second tap is
     * ignored.
     */
    boolean adReady = true;
    TextView coinText;
    /**
     * Holds one list per store category. showStore reads indexes 0 to 3, so it needs at least four
     * lists before it runs.
     */
    ArrayList<ArrayList<StorePack>> packLists = new ArrayList<ArrayList<StorePack>>();
    AmazonGamesClient amazonGamesClient;
    final AmazonGamesReadyCallback amazonGamesCallback = new AmazonGamesReadyCallback(this);
    OpenIabHelper billingHelper;
    StoreActivity$20 purchaseListener = new StoreActivity$20(this);
    AppLovinInterstitialAdDialog staticInterstitial;
    AppLovinInterstitialAdDialog videoInterstitial;

    /**
     * These are final fields so that onDestroy unregisters the same instances onCreate registered,
     * which unregisterReceiver requires.
     */
    final CoinsUpdateReceiver coinsReceiver = new CoinsUpdateReceiver(this);
    final MyPacksReceiver myPacksReceiver = new MyPacksReceiver(this);
    final ResetReceiver resetReceiver = new ResetReceiver(this);
    final SocialLoginReceiver socialLoginReceiver = new SocialLoginReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_store);

        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        economyManager = DatabaseHandler.getInstance(this);
        economy = economyManager.getActivePlayer();
        country = Locale.getDefault().getCountry().toLowerCase();
        language = Locale.getDefault().getLanguage();
        // For example, "en" and "us" give "en-us".
        languageId = language + "-" + country;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version code falls back to 0 and the screen keeps
            // loading.
            versionCode = 0;
        }

        coinText = (TextView) findViewById(R.id.coinbutton);
        // Shows the balance as loaded at start. The coins receiver and onActivityResult refresh it
        // later.
        coinText.setText(String.valueOf(economy.getCoins()));
        coinText.setOnClickListener(new PurchasePopupClickListener(this));
        coinText.setOnLongClickListener(new PromoCodeLongClickListener(this));
        findViewById(R.id.storetitle).setOnLongClickListener(new AppInfoLongClickListener(this));
        findViewById(R.id.notificationbutton).setOnClickListener(new NotificationsClickListener(this));
        findViewById(R.id.morebutton).setOnClickListener(new MoreClickListener(this));

        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
        // Each action name must match what the sender broadcasts. PurchasePopup.credit sends
        // "coins-updated".
        broadcasts.registerReceiver(coinsReceiver, new IntentFilter("coins-updated"));
        broadcasts.registerReceiver(myPacksReceiver, new IntentFilter("social-login-complete-noupdates"));
        broadcasts.registerReceiver(resetReceiver, new IntentFilter("game-reset"));
        broadcasts.registerReceiver(socialLoginReceiver, new IntentFilter("fb-login-complete"));

        new StoreLoadTask(this).execute();
        // Store packs changed on the server since the last download reload the store through
        // StoreDownloadCallback and StoreImagesDownloadCallback
        if (isOnline()) {
            downloadParseStore();
        }

        // Sign-in: the Parse user by advertising id, Google games, and Facebook with the player's packs
        if (App.advertisingId != null) {
            // The advertising id serves as both username and password. Without an id, no Parse
            // sign-up is attempted.
            ParseUser user = new ParseUser();
            user.setUsername(App.advertisingId);
            user.setPassword(App.advertisingId);
            user.signUpInBackground(new ParseSignUpListener(this));
        }
        AmazonGamesClient.initialize(this, amazonGamesCallback, EnumSet.of(AmazonGamesFeature.Achievements));
        App.helper = new GameHelper(this, GameHelper.CLIENT_GAMES);
        App.helper.setup(new GpsLoginListener(this));
        // Automatic Google games sign-in is on unless the preference has been set to false.
        if (prefs.getBoolean("GPSAutomaticLogin", true)) {
            App.helper.beginUserInitiatedSignIn();
        }
        if (ParseFacebookUtils.getSession() != null) {
            economyManager.fetchFacebookMe(economy);
        }
        if (economy.getFacebookId() != null) {
            // Only players with a Facebook id query Parse for their saved packs.
            refreshMyPacks();
        }

        // Billing: an owned noads is restored through the inventory query
        OpenIabHelper.Options.Builder builder = new OpenIabHelper.Options.Builder();
        builder.addStoreKey("com.google.play", App.getKeyPartThree() + BitmapUtil.getKeySuffix() + DatabaseHandler.getConstantString() + App.getKeyPartFour());
        builder.addPreferredStoreName(new String[] { "com.google.play" });
        builder.setVerifyMode(1);
        billingHelper = new OpenIabHelper(this, builder.build());
        billingHelper.startSetup(new BillingSetupListener(this));

        staticInterstitial = new AppLovinInterstitialAdDialog(this);
        videoInterstitial = new AppLovinInterstitialAdDialog(this);
        // The session-start moment goes through the same gates as every other ad in showAd.
        showAd(App.adConfig.getSessionStart());

        App.updateRetentionEvent();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
        broadcasts.unregisterReceiver(coinsReceiver);
        broadcasts.unregisterReceiver(myPacksReceiver);
        broadcasts.unregisterReceiver(resetReceiver);
        broadcasts.unregisterReceiver(socialLoginReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity reopens tapping, including one cancelled or finished without a
        // result.
        adReady = true;

        // ProductPopup unlocked a pack: download it
        if (requestCode == 10000 && resultCode == RESULT_OK && data != null) {
            Intent downloadIntent = new Intent(this, PackDownloadActivity.class);
            // A missing extra gives pack id 0. PackDownloadActivity reports back under request
            // code 50000.
            downloadIntent.putExtra("PACKID", data.getIntExtra("PACKID", 0));
            downloadIntent.putExtra("PLAYERID", economy.getId());
            startActivityForResult(downloadIntent, 50000);
        }

        // The player is reloaded because a popup may have changed coins or packs while this screen
        // was paused.
        economy = economyManager.getActivePlayer();
        coinText.setText(String.valueOf(economy.getCoins()));
        showMyPacks();

        if (requestCode == 100000) {
            showAd(App.adConfig.getReturnFromGame());
            // The No Ads offer on every noAdsPopupInterval-th return from the game, while ads are on
            int gameReturns = prefs.getInt("gamereturns", 0) + 1;
            prefs.edit().putInt("gamereturns", gameReturns).commit();
            // The interval > 0 test prevents a modulo by zero. For example, with an interval of 3
            // and 5 stored returns, the count becomes 6 and 6 % 3 == 0, so the offer opens.
            if (prefs.getBoolean("showads", true) && !App.noAdsDisabled && App.noAdsPopupInterval > 0 && gameReturns % App.noAdsPopupInterval == 0) {
                startActivity(new Intent(this, NoAdPopup.class));
            }
        } else if (requestCode == 10000) {
            showAd(App.adConfig.getReturnFromPP());
        }
    }

    // An ad at a moment of App.adConfig (0 none, 1 the static ad, 2 the video) with ads on, once
    // adStartSeconds have passed since the first start and minAdIntervalSeconds since the last ad
    void showAd(int moment) {
        // Time is in seconds, like the timestamps it is compared with.
        long now = System.currentTimeMillis() / 1000L;
        if (moment == 0 || !prefs.getBoolean("showads", true) || now - App.firstLoadTimestamp < App.adStartSeconds
                || now - prefs.getLong("lastadtime", 0) < App.adConfig.getMinAdIntervalSeconds()) {
            return;
        }
        // Moment 2 asks the handler for the video ad. The handler also receives the current time.
        InterstitialAdHandler adHandler = new InterstitialAdHandler(this, moment == 2, now);
        if (App.oguryEnable) {
            Presage.getInstance().adToServe("interstitial", adHandler);
        } else {
            // With Ogury disabled, the handler's not-found path runs at once.
            adHandler.onAdNotFound();
        }
    }

    // The player's packs saved on Parse since the last refresh
    void refreshMyPacks() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Pack");
        query.whereEqualTo("facebookId", economy.getFacebookId());
        // Before the first refresh the stored time is 0, so every pack saved under this Facebook
        // id matches.
        query.whereGreaterThan("updatedAt", new Date(prefs.getLong("packslastupdate", 0)));
        query.findInBackground(new RefreshPacksCallback(this));
    }

    // A pack tile a third of the screen wide, with the pack's store picture when there is one:
    // the animated one first
    PackItemView newPackView(int packId) {
        int width = getResources().getDisplayMetrics().widthPixels / 3;
        // On a 1080-pixel-wide screen the tile is 360 wide and (int) 417.6 = 417 high.
        PackItemView view = new PackItemView(this, width, (int) (width * 1.16D));
        view.setLayoutParams(new LinearLayout.LayoutParams(width, (int) (width * 1.16D)));
        view.setPackID(packId);
        // These are the same files SplashActivity.copyBundledImages writes, named by pack id.
        File animated = new File(getDir("packimages", Context.MODE_PRIVATE), packId + ".gif");
        File image = new File(getDir("packimages", Context.MODE_PRIVATE), packId + ".png");
        if (animated.exists()) {
            try {
                // The GIF is passed on as raw bytes. A read failure is logged and leaves the tile
                // without a picture.
                byte[] bytes = new byte[(int) animated.length()];
                DataInputStream in = new DataInputStream(new FileInputStream(animated));
                in.readFully(bytes);
                in.close();
                view.setPackImageBytes(bytes);
            } catch (IOException e) {
                Crashlytics.logException(e);
            }
        } else if (image.exists()) {
            view.setPackImageBitmap(BitmapFactory.decodeFile(image.getPath()));
        }
        return view;
    }

    // The player's packs: pack 1 first, then the others
    void showMyPacks() {
        LinearLayout row = (LinearLayout) findViewById(R.id.mypacks);
        row.removeAllViews();
        // The list is modified below, so it must be mutable.
        List<PackProgress2> packs = economyManager.getPlayerPacks(1, true);
        // Pack 1 is inserted at the front whatever order getPlayerPacks returned.
        packs.add(0, economyManager.getPlayerPack(economy.getId(), 1));
        for (PackProgress2 progress : packs) {
            if (progress.getPackId() == 0) {
                // Entries with pack id 0 get no tile.
                continue;
            }
            PackItemView view = newPackView(progress.getPackId());
            view.setTitle(economyManager.getPack(progress.getPackId()).getTitle());
            // A level above 20 shows the tick instead of the number. For example, level 21 gets
            // the tick and level 20 shows "20".
            if (progress.getLevel() > 20) {
                view.showTickIcon();
            } else {
                view.setLevel(String.valueOf(progress.getLevel()));
            }
            // Tells the tile whether the quiz content for this pack is already stored locally.
            view.setIsDownloaded(economyManager.quizPackExists(progress.getPackId()));
            view.setOnClickListener(new MyPackClickListener(this, view));
            view.setOnLongClickListener(new MyPackLongClickListener(this, view));
            row.addView(view);
        }
    }

    // The store: one row for each of packLists' four categories
    void showStore() {
        int[] rows = {R.id.storecategory1, R.id.storecategory2, R.id.storecategory3, R.id.storecategory4};
        for (int i = 0; i < rows.length; i++) {
            LinearLayout row = (LinearLayout) findViewById(rows[i]);
            // Each row is cleared first, so calling showStore again after a download does not
            // duplicate tiles.
            row.removeAllViews();
            for (StorePack pack : packLists.get(i)) {
                PackItemView view = newPackView(pack.getPackId());
                view.setTitle(pack.getTitle());
                view.hideLevel();
                if (pack.getPurchaseType() != 0) {
                    // A pack with purchase type 0 gets no coin price text, yet the price view is
                    // still shown.
                    view.setPrice(String.valueOf(pack.getCoins()));
                }
                view.showPrice();
                // The listener is chosen by category index. Index 3, and any later index, uses the
                // fourth listener.
                View.OnClickListener listener = i == 0 ? new StoreCategory1ClickListener(this, view) : i == 1 ? new StoreCategory2ClickListener(this, view) : i == 2 ? new StoreCategory3ClickListener(this, view) : new StoreCategory4ClickListener(this, view);
                view.setOnClickListener(listener);
                row.addView(view);
            }
        }
    }

    // Store packs changed on the server since the last download
    void downloadParseStore() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Store");
        // The store data and the store pictures keep separate timestamps, so each can catch up on
        // its own.
        query.whereGreaterThan("updatedAt", new Date(prefs.getLong("storelastupdate", 0)));
        query.findInBackground(new StoreDownloadCallback(this, false));
    }

    // Store pictures changed on the server since the last download
    void downloadParseStoreImages(Boolean storeUpdated) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Store");
        query.whereGreaterThan("updatedAt", new Date(prefs.getLong("storeimagelastupdate", 0)));
        // The flag is handed to the callback unchanged. downloadParseStore's callback passes false
        // when it starts this query.
        query.findInBackground(new StoreImagesDownloadCallback(this, storeUpdated));
    }

    boolean isOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Without an active network the lookup returns null, which counts as offline.
        return network != null && network.isConnected();
    }
}
