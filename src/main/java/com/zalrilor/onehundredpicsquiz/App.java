/*
 * Sets up process-wide state for the quiz app when Android creates the Application: preferences,
 * an AES key with a cipher pair, analytics and crash logging, Parse with its remote config, fonts
 * and the sound player. Most results land in public static fields that other classes read
 * directly, and getContext exposes the single instance. onCreate seeds values and A/B flags from
 * preferences, then a background ParseConfig fetch calls readConfig, which overwrites tuning
 * values and fills adConfig from the day-indexed AdControl list. updateRetentionEvent is a
 * separate static entry point that logs one retention event for each new highest day since first
 * launch.
 */
package com.zalrilor.onehundredpicsquiz;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.parse.ConfigCallback;
import com.parse.Parse;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseFacebookUtils;

import io.fabric.sdk.android.Fabric;
import io.presage.Presage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class App extends Application {

    /**
     * Assigned in the constructor, so getContext returns null only before Android has built the
     * Application object.
     */
    private static App instance = null;

    public static File keyFile;
    public static Key secretKey = null;
    public static Cipher encryptCipher, decryptCipher;
    public static String pathPrefix;

    public static Boolean flag;

    public static HashMap<String, StorePack> itemCache = new HashMap<>();

    public static SoundManager soundPlayer;

    static String logTag = "App";

    public static String buildLabel;
    public static String tag;

    public static String advertisingId;

    public static String apiKey;
    public static String packageName;

    public static Typeface boldTypeface;
    public static Typeface regularTypeface;

    /**
     * Seconds since the epoch of the first launch, persisted under "firstloadtimestamp" so later
     * launches reuse the stored value.
     */
    public static long firstLoadTimestamp;

    public static String clientCode = "POPCLI10000";
    public static String appCode = "POPAPP10001";

    public static com.google.example.games.basegameutils.GameHelper helper;

    public static String passphrase = "YOUR_PASSPHRASE";

    // ---------------- Parse Client -----------------//
    public static ParseConfig parseConfig;

    public static Tracker tracker;
    /**
     * Filled field by field in readConfig from the AdControl list; it is created in onCreate after
     * the config fetch has been started.
     */
    public static SessionStats adConfig;

    // -------------- Config Flags ------------------//

    public static int reviewRewardCoins = 0;

    public static int videoRewardCoins = 0;
    public static int videoRewardAvailableCount = 0;
    /**
     * 86400 seconds is one day; readConfig uses the same default when the server key is missing.
     */
    public static int videoRewardAvailablePeriodSeconds = 86400;

    public static int addLetterCoins = 30;
    public static int deleteLettersCoins = 45;

    public static int fbInviteCoins = 0;

    public static int packCompleteCoins = 100;

    public static int hintPromptIncorrectCount = 0;
    public static int hintPromptInterval = 0;

    public static int shareTwHintCoins = 0;
    public static int shareFbHintCoins = 0;
    public static int shareHintMinutes = 0;

    public static int noAdsPopupInterval = 3;
    public static Boolean noAdsDisabled = true;
    public static int adStartSeconds = 60;

    public static Boolean oguryEnable = false;
    public static Boolean oguryPostEnable = false;
    public static Boolean oguryVideoEnable = false;

    /**
     * Whole calendar days since the "firstadloadtimestamp" preference, computed in onCreate;
     * readConfig may raise it through the "adsdayoverride" preference before choosing ad settings.
     */
    public static int daysSinceInstall = 0;
    public static Boolean spareFlag = false;
    public static Boolean isLollipop = false;

    public static int defaultCoins = 20;
    public static int freePackControl;
    public static int noValue = -1;
    public static int qualifyLimit = 50;
    public static int secondaryLimit = 50;

    public static int spareCount = 0;
    public static int spareTotal = 0;



    // --------------- A/B Override Flags -----------------//
    public static int packCoinsOverride;
    /**
     * These A/B values start from the initialisers here and are replaced in onCreate by the
     * preference values.
     */
    public static int packCompleteTokenEnable = 0;
    public static int packSlotEnable = 0;
    public static int packTokenEnable = 0;
    public static int packLimit = 150;
    public static String economyTestCode;

    /**
     * Set in onCreate and read later by readConfig, so readConfig depends on onCreate having run
     * first.
     */
    SharedPreferences prefs;

    public App() {
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }

    HashMap<Object, Tracker> trackers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();

        // With readAgain false, defaults from R.xml.preferences are written only for keys never
        // set, so user changes survive.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.d(logTag, "onCreate | OS >= LOLLIPOP");
            isLollipop = true;
        }

        // Get Advertising ID
        fetchAdvertisingId();

        // Runs synchronously, so encryptCipher and decryptCipher are initialised before onCreate
        // continues.
        loadKey();

        tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.ga_tracker);
        tracker.enableAdvertisingIdCollection(true);

        // Parse Stuff
        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
        // Parse must be initialised before the ParseConfig and ParseInstallation calls further
        // down.
        ParseFacebookUtils.initialize("YOUR_FACEBOOK_APP_ID");

        // Find the time we have known our installations
        DateTime tn = new DateTime();
        DateTime tthen;
        // Current time in seconds; it is stored as the install time only when the preference is
        // still 0.
        long firstInstall = System.currentTimeMillis() / 1000L;
        long installTimestamp = prefs.getLong("firstadloadtimestamp", 0);

        // This is the first install
        if (installTimestamp == 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("firstadloadtimestamp", firstInstall);
            editor.apply();
        } else {
            firstInstall = installTimestamp;
        }
        tthen = new DateTime(firstInstall * 1000L);

        // Both ends are cut to the start of their day, so this counts calendar boundaries, not
        // 24-hour spans: first run at 23:00 and a launch at 01:00 the next day gives 1.
        Days d = Days.daysBetween(tthen.withTimeAtStartOfDay(), tn.withTimeAtStartOfDay());

        daysSinceInstall = d.getDays();

        // Get Config
        parseConfig = ParseConfig.getCurrentConfig();
        // The callback runs later; on a fetch error it falls back to the cached config, and
        // readConfig runs only when that config is not null.
        ParseConfig.getInBackground(new ConfigCallback() {
            @Override
            public void done(ParseConfig config, ParseException e) {
                if (e == null) {
                    Log.d(logTag, "onCreate | ParseConfig | Yay! Config was fetched from the server.");
                } else {
                    Log.d(logTag, "onCreate | ParseConfig | Failed to fetch. Using Cached Config.");
                    config = ParseConfig.getCurrentConfig();
                }

                // Have something!
                if (config != null) {
                    parseConfig = config;
                    readConfig();
                }
            }
        });

        // Initialize the AppLovin SDK
        com.applovin.sdk.AppLovinSdk.initializeSdk(this);

        // Initialize Fabric crash tracking
        Fabric.with(this, new Crashlytics());
        // Parse Details into Crashlytics Log
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // The Parse installation ID becomes the Crashlytics user identifier, so crash reports can
        // be matched to a Parse installation.
        String parseID = installation.getInstallationId();
        Crashlytics.log(android.util.Log.INFO, "App-onCreate", "Parse Installation ID: " + parseID);
        Crashlytics.setUserIdentifier(parseID);

        apiKey = "YOUR_API_KEY";

        // Initialize font
        boldTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/OpenSans-Bold.ttf");
        regularTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");

        // Store the package name
        try {
            // If the lookup throws, packageName stays null.
            packageName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        long ts = System.currentTimeMillis() / 1000L;

        // if this is the first run, log the time and save
        firstLoadTimestamp = prefs.getLong("firstloadtimestamp", 0);
        // Only the first launch writes this; commit is synchronous, unlike apply used above, so
        // the value is on disk before onCreate goes on.
        if (firstLoadTimestamp == 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("firstloadtimestamp", ts);
            editor.commit();
            firstLoadTimestamp = ts;
        }

        Crashlytics.log(android.util.Log.INFO, "App-onCreate", "First Load TS: " + firstLoadTimestamp);

        // AdConfig
        adConfig = new SessionStats();

        // Override flags
        packCoinsOverride = prefs.getInt("PackCoinsOverride", -1);
        // The local preference sets packCompleteCoins here, but readConfig later replaces it with
        // "PackCompleteCoins_Android" (default 100) once a config arrives.
        packCompleteCoins = prefs.getInt("PackCompleteCoinsEnable", 100);
        packCompleteTokenEnable = prefs.getInt("PackCompleteTokenEnable", 0);
        packSlotEnable = prefs.getInt("PackSlotEnable", 0);
        packTokenEnable = prefs.getInt("PackTokenEnable", 0);
        // "-" is the value when no A/B code has been stored.
        economyTestCode = prefs.getString("EconomyTestCode", "-");

        Crashlytics.log(android.util.Log.INFO, "App-onCreate", "PackCoinOverride: " + packCoinsOverride + " / PackCompleteCoinsEnable:" + packCompleteCoins + " / PackCompleteTokenEnable:" + packCompleteTokenEnable + " / PackSlotEnable:" + packSlotEnable + " / PackTokenEnable:" + packTokenEnable);

        Crashlytics.setInt("PackCoinsOverride", packCoinsOverride);
        Crashlytics.setInt("PackCompleteCoinsEnable", packCompleteCoins);
        Crashlytics.setInt("PackCompleteTokenEnable", packCompleteTokenEnable);
        Crashlytics.setInt("PackSlotEnable", packSlotEnable);
        Crashlytics.setInt("PackTokenEnable", packTokenEnable);
        Crashlytics.setString("ABTest", economyTestCode);
        Crashlytics.log(android.util.Log.INFO, "App-onCreate", "A/B Test Type: " + economyTestCode);

        freePackControl = prefs.getInt("FreePackControl", 1);

        // Initialise Sounds
        Crashlytics.log(android.util.Log.INFO, logTag, "onCreate | Initialise Sound Player");
        // false applies only when "sounds" is absent even after the XML defaults were applied
        // above.
        Boolean soundsOn = prefs.getBoolean("sounds", false);
        soundPlayer = SoundManager.getInstance();
        soundPlayer.loadSounds(this);
        soundPlayer.setEnabled(soundsOn);
    }

    /**
     * Returns the same constant string fragment on every call.
     */
    public static String getPublicKeyPrefix() {
        return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA6v2JnG";
    }

    public static String getPublicKeySuffix() {
        return "oRe3ZZD7hTr2wEJ6pRT4gqTKk5XfoGvNAZ2R9fwFSaeI5JBbxo1lZJglLuDnD/d6p3cRry2lPgTsti209sqWSTcIuUysuxwemCfY/QEe3y+1BR/GRdssj9KsRpOLaIz/UKeK70jCyeUsIknZv77S+Zu3IU3Y6IcMZGVsW8if8/XYtf5hx3DxgAWifLYn2MyDi5p5vHawIDAQAB";
    }

    public static String getSecondPublicKeyPrefix() {
        return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuBmTVVmPdv9fO+veYS/eaCgMwKXRMNt6jzw/7WExhBGIDmO4+6LxCciYKVmnTMER36BoGnGmyOMw";
    }

    public static String getKeyPartThree() {
        return "";
    }

    public static String getKeyPartFour() {
        return "";
    }

    public static String getSecondPublicKeySuffix() {
        return "hGzwVevUaRXb9Xi7CEbSFk+T2QIDAQAB";
    }

    /**
     * Static, so it reads preferences through instance; onCreate must have run for
     * "firstloadtimestamp" to hold the first launch second.
     */
    public static void updateRetentionEvent() {
        PreferenceManager.setDefaultValues(instance, R.xml.preferences, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(instance);

        // Find the time we have known our installations
        DateTime tn = new DateTime();
        DateTime tthen;
        int retentionDay = 0;
        long installTimestamp = prefs.getLong("firstloadtimestamp", 0);
        tthen = new DateTime(installTimestamp * 1000L);

        // Same start-of-day counting as in onCreate, but measured from "firstloadtimestamp"
        // instead of "firstadloadtimestamp".
        Days d = Days.daysBetween(tthen.withTimeAtStartOfDay(), tn.withTimeAtStartOfDay());

        retentionDay = d.getDays();

        // Only a day above the stored one is logged: with LastRetentionDay 3 and today at day 5,
        // Day=5 is sent and stored, day 4 is never sent, and further calls on day 5 do nothing.
        if (retentionDay > prefs.getInt("LastRetentionDay", 0)) {

            Crashlytics.log(android.util.Log.INFO, logTag, "updateRetentionEvent | New Retention Day: " + retentionDay);

            SharedPreferences.Editor editor = prefs.edit();

            // A failure to log the Flurry event is reported to Crashlytics but the day is still
            // stored below, so that day is not retried.
            try {
                Map<String, String> retentionParams = new HashMap<>();
                retentionParams.put("Day", String.valueOf(retentionDay));
                FlurryAgent.logEvent("App_Retention", retentionParams);
            } catch (Exception exception) {
                Crashlytics.logException(exception);
            }

            editor.putInt("LastRetentionDay", retentionDay);
            editor.apply();
        }
    }

    //--------------- Read configuration parameter  -----------------//
    final void readConfig() {
        // Review Reward
        reviewRewardCoins = parseConfig.getInt("ReviewReward_Android", 0);
        Crashlytics.setInt("ReviewReward", reviewRewardCoins);
        Crashlytics.log(android.util.Log.INFO, logTag, "readConfig | Review rewards coins: " + reviewRewardCoins);

        // Video Rewards
        videoRewardCoins = parseConfig.getInt("VideoRewardCoins_Android", 0);
        videoRewardAvailableCount = parseConfig.getInt("VideoRewardAvailableCount_Android", 0);
        videoRewardAvailablePeriodSeconds = parseConfig.getInt("VideoRewardAvailablePeriodSeconds_Android", 86400);
        Crashlytics.setInt("VideoRewardCoins", videoRewardCoins);
        Crashlytics.setInt("VideoRewardAvailableCount", videoRewardAvailableCount);
        Crashlytics.setInt("VideoRewardAvailablePeriodSeconds", videoRewardAvailablePeriodSeconds);
        Crashlytics.log(android.util.Log.INFO, logTag, "readConfig | Video reward coins: " + videoRewardCoins + " | VideoRewardAvailableCount: " + videoRewardAvailableCount + "VideoRewardAvailablePeriodSeconds" + videoRewardAvailablePeriodSeconds);

        // Hint Pricing
        addLetterCoins = parseConfig.getInt("AddLetterCoins_Android", 30);
        deleteLettersCoins = parseConfig.getInt("DeleteLettersCoins_Android", 45);
        Crashlytics.setInt("AddLetterCoins", addLetterCoins);
        Crashlytics.setInt("DeleteLettersCoins", deleteLettersCoins);
        Crashlytics.log(android.util.Log.INFO, logTag, "readConfig | Add Letter Hint Coins: " + addLetterCoins + " | Delete Letters Hint Coins: " + deleteLettersCoins);

        // Invite Rewards
        fbInviteCoins = parseConfig.getInt("FBInviteCoins_Android", 0);
        Crashlytics.setInt("FBInviteCoins", fbInviteCoins);
        Crashlytics.log(android.util.Log.INFO, logTag, "readConfig | Invite reward coins: " + fbInviteCoins);

        // Pack Complete Rewards
        packCompleteCoins = parseConfig.getInt("PackCompleteCoins_Android", 100);
        Crashlytics.setInt("PackCompleteCoins", packCompleteCoins);
        Crashlytics.log(android.util.Log.INFO, logTag, "readConfig | Pack complete coins: " + packCompleteCoins);

        // Hint Prompt Incorrect ...
        hintPromptIncorrectCount = parseConfig.getInt("HintPromptIncorrectCount_Android", 0);
        hintPromptInterval = parseConfig.getInt("HintPromptInterval_Android", 0);
        Crashlytics.setInt("HintPromptIncorrectCount", hintPromptIncorrectCount);
        Crashlytics.setInt("HintPromptInterval", hintPromptInterval);
        Crashlytics.log(android.util.Log.INFO, logTag, "readConfig | Hint Prompt Incorrect Count: " + hintPromptIncorrectCount + " | Hint Prompt Interval: " + hintPromptInterval);

        // Share for Hint Reward
        shareTwHintCoins = parseConfig.getInt("ShareTWHintCoins_Android", 0);
        Crashlytics.setInt("ShareTWHintCoins", shareTwHintCoins);
        Crashlytics.log(android.util.Log.INFO, logTag, "readConfig | TW Share incent coins: " + shareTwHintCoins);
        shareFbHintCoins = parseConfig.getInt("ShareFBHintCoins_Android", 0);
        Crashlytics.setInt("ShareFBHintCoins", shareFbHintCoins);
        Crashlytics.log(android.util.Log.INFO, logTag, "readConfig | FB Share incent coins: " + shareFbHintCoins);

        shareHintMinutes = parseConfig.getInt("ShareHintMinutes_Android", 0);
        Crashlytics.setInt("ShareHintMinutes", shareHintMinutes);
        Crashlytics.log(android.util.Log.INFO, logTag, "readConfig | Share incent minutes: " + shareHintMinutes);

        // Ad display settings
        noAdsPopupInterval = parseConfig.getInt("NoAdsPopupInterval_Android", 0);
        Crashlytics.setInt("NoAdsPopupInterval", noAdsPopupInterval);
        Crashlytics.log(android.util.Log.INFO, logTag, "readConfig | No ads popup interval: " + noAdsPopupInterval);

        noAdsDisabled = parseConfig.getBoolean("NoAdsDisabled_Android", true);
        Crashlytics.setBool("NoAdsDisabled", noAdsDisabled);
        Crashlytics.log(android.util.Log.INFO, logTag, "readConfig | No ads disabled: " + noAdsDisabled);

        adStartSeconds = parseConfig.getInt("AdStartSeconds_Android", 60);
        Crashlytics.setInt("AdStartSeconds", adStartSeconds);
        Crashlytics.log(android.util.Log.INFO, logTag, "readConfig | Ads Start Seconds: " + adStartSeconds);

        // Ogury
        oguryEnable = parseConfig.getBoolean("OguryEnable_Android", false);
        oguryPostEnable = parseConfig.getBoolean("OguryPostEnable_Android", false);
        oguryVideoEnable = parseConfig.getBoolean("OguryVideoEnable_Android", false);

        // The Presage SDK is started only when the server enables it; the post and video flags are
        // only stored.
        if (oguryEnable) {
            Presage.getInstance().setContext(getBaseContext());
            Presage.getInstance().start();
        }

        Crashlytics.setBool("OguryEnable", oguryEnable);
        Crashlytics.setBool("OguryPostEnable", oguryPostEnable);
        Crashlytics.setBool("OguryVideoEnable", oguryVideoEnable);
        Crashlytics.log(android.util.Log.INFO, logTag, "readConfig | Ogury Enable: " + oguryEnable + " | Ogury Post Enable: " + oguryPostEnable + " | Ogury Video Enable: " + oguryVideoEnable);

        // Ads control
        List<Object> adControl = parseConfig.getList("AdControl_Android");
        try {
            Crashlytics.log(android.util.Log.INFO, logTag, "readConfig | Ad config list: " + adControl.toString());

            Crashlytics.log(android.util.Log.INFO, logTag, "readConfig | Day since install [ads update]: " + daysSinceInstall);

            // Overrides
            int adsDayOverride = prefs.getInt("adsdayoverride", 0);
            // The override can only raise the day count, and it changes the shared static
            // daysSinceInstall for every later reader.
            if (adsDayOverride > daysSinceInstall) {
                daysSinceInstall = adsDayOverride;
                Log.d(logTag, "Ads day overridden: " + adsDayOverride);
            }

            // Every entry whose day is at or below daysSinceInstall is applied in list order, so
            // the last matching entry wins: with entries for days 0, 3 and 7 and daysSinceInstall
            // 5, day 0 is applied and then replaced by day 3.
            for (int i=0; i<adControl.size(); i++) {

                String x = adControl.get(i).toString();
                // Each entry must hold 20 comma-separated integers without spaces: day, banners,
                // pic1 to pic11, free and paid pack video, session start, game start, return from
                // game, return from PP, and minimum ad interval in seconds.
                String[] details = x.split(",");

                // Look only at the days that match as less that current days i.e. from history
                int adDay = Integer.valueOf(details[0]);
                if (adDay <= daysSinceInstall) {
                    // Every further column of the entry goes to its own setting
                    adConfig.setDay(adDay);
                    adConfig.setBanners(Integer.valueOf(details[1]));
                    adConfig.setPic1(Integer.valueOf(details[2]));
                    adConfig.setPic2(Integer.valueOf(details[3]));
                    adConfig.setPic3(Integer.valueOf(details[4]));
                    adConfig.setPic4(Integer.valueOf(details[5]));
                    adConfig.setPic5(Integer.valueOf(details[6]));
                    adConfig.setPic6(Integer.valueOf(details[7]));
                    adConfig.setPic7(Integer.valueOf(details[8]));
                    adConfig.setPic8(Integer.valueOf(details[9]));
                    adConfig.setPic9(Integer.valueOf(details[10]));
                    adConfig.setPic10(Integer.valueOf(details[11]));
                    adConfig.setPic11(Integer.valueOf(details[12]));
                    adConfig.setFreePackVideo(Integer.valueOf(details[13]));
                    adConfig.setPaidPackVideo(Integer.valueOf(details[14]));
                    adConfig.setSessionStart(Integer.valueOf(details[15]));
                    adConfig.setGameStart(Integer.valueOf(details[16]));
                    adConfig.setReturnFromGame(Integer.valueOf(details[17]));
                    adConfig.setReturnFromPP(Integer.valueOf(details[18]));
                    adConfig.setMinAdIntervalSeconds(Integer.valueOf(details[19]));
                }
            }
            Crashlytics.log(android.util.Log.INFO, logTag, "readConfig | Current Ad Config: " + adConfig.describe());
        } catch (Exception e) {
            // There was a problem reading the config
        }
    }

    /**
     * Obtain the Advertisment ID
     */
    private void fetchAdvertisingId() {
        // Runs on a separate thread, because getAdvertisingIdInfo performs a blocking lookup;
        // advertisingId stays null until it finishes.
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = null;
                    try {

                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getContext());

                    } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                        // Unrecoverable error connecting to Google Play services (e.g., the old version of the service doesn't support getting AdvertisingId).
                    }

                    // If Play services failed above, adInfo is still null, this call throws, the
                    // outer catch prints it and advertisingId stays null.
                    advertisingId = adInfo.getId();
                    Log.d(logTag, advertisingId);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        thread.start();
    }

    /**
     * Keeps one AES key across launches by serialising it to "pics.dat" in the app's files
     * directory, so data encrypted in an earlier run can still be decrypted.
     */
    private void loadKey() {

        String rootDir = getContext().getFilesDir().getAbsolutePath();
        String fileName = "pics.dat";
        // Built from getFilesDir so the existence check looks at the same file that openFileInput
        // and openFileOutput use by bare name.
        String fullPath = rootDir + "/" + fileName;
        File refFile = new File (fullPath);

        if (refFile.exists()) {

            Log.d(logTag, "loadKey | Key already exists");

            // Read the key here and reassign
            try {
                FileInputStream fis = getContext().openFileInput(fileName);
                ObjectInputStream in = new ObjectInputStream(fis);
                try {
                    // The stored Key object is read back by Java deserialisation, matching the
                    // writeObject call in the else branch.
                    secretKey = (Key)in.readObject();

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                in.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {

            Log.d(logTag, "loadKey | Key does not exist");

            KeyGenerator keyGenerator = null;

            try {
                keyGenerator = KeyGenerator.getInstance("AES");

            } catch (Exception e) {
                Log.d(logTag, e.getMessage());
            }

            // A new random key is generated only when no file exists; it is written out below so
            // the next launch reads it instead.
            SecretKey sKey = keyGenerator.generateKey();
            Log.d(logTag, "loadKey | Key: " + sKey);

            secretKey = sKey;
            // Write the key here
            try {
                // MODE_PRIVATE limits the key file to this app's user ID.
                FileOutputStream fos = getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
                ObjectOutputStream out = new ObjectOutputStream(fos);
                out.writeObject(sKey);
                out.close();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // Two separate Cipher objects keep their own mode state, so one stays in encrypt mode
            // and the other in decrypt mode with the same key.
            encryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            decryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

        } catch (Exception e) {
            Log.d(logTag, e.getMessage());
        }

        try {
            encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey);
            decryptCipher.init(Cipher.DECRYPT_MODE, secretKey);

        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
    }
}
