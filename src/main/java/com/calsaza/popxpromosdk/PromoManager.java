/*
 * Static entry point for the cross-promotion flow. All of its members are static. init must run
 * first with an Activity context to set the package name, prefs and platform. fetchApps then
 * starts PromoFetchTask, which fills apps, nextApp and collectApp. showPopup reads nextApp and
 * either opens the collect screen, clears the pending promo, or opens the promo popup once the
 * backoff timestamp has passed. The host activity must forward onActivityResult to
 * handleOnActivityResult so a collected reward reaches the RewardListener.
 */
package com.calsaza.popxpromosdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PromoManager extends Activity {

	/**
	 * Every app from the last fetch, in server order.
	 */
	public static ArrayList<PromoApp> apps;
	/**
	 * The first uninstalled app from the last fetch. showPopup calls methods on it directly, so a
	 * fetch must have found one first.
	 */
	public static PromoApp nextApp;
	/**
	 * The app whose reward is offered. handleOnActivityResult reads it when the collect screen
	 * returns RESULT_OK.
	 */
	public static PromoApp collectApp;
	
	static Context appContext;
	static Activity activity;
	public static String packageName;
	public static String platform;
	public static SharedPreferences prefs;
	
	/**
	 * True while nextApp holds a promo that has not been resolved. While it is set, fetchApps does
	 * not query the server.
	 */
	static boolean pendingPromo = false;
    public static Typeface boldTypeface;
    
    static String logTag = "XPromo";
    
    // Base address of the Parse REST server that fetchApps and sendTrackingPing call.
    public static String serverUrl = "https://api.parse.com/1/";
    
    /**
     * Only one listener is kept. A later setRewardListener call replaces it.
     */
    private static RewardListener listener;
    
    public static void setRewardListener(RewardListener listener) {
		PromoManager.listener = listener;
	} 
    
    
    /**
     * The reward is paid and the app id added to xpromo_install only when a listener is set. With
     * no listener the id stays unrecorded, so a later fetch or showPopup offers the same reward
     * again.
     */
    public static void handleOnActivityResult (int requestCode, int resultCode, Intent intent) { 
        // 2000 is the request code used when starting XPromoCollectActivity
        if (requestCode == 2000) {
            if(resultCode == Activity.RESULT_OK){ 
                Log.d(logTag, "handleOnActivityResult | User Collected Reward");
                
                if(listener != null) {
        			listener.onReward(collectApp.getRewardName(), collectApp.getRewardValue());
        			Set<String> items = new HashSet<String>(prefs.getStringSet("xpromo_install", new HashSet<String>()));
                    items.add(collectApp.getAppId());
                	SharedPreferences.Editor editor = prefs.edit();
                	editor.putStringSet("xpromo_install", items);
                	editor.commit();
                }
            }
        }
    }
	
    /**
     * context is cast to Activity, so passing any other Context throws ClassCastException. The
     * fetch task and showPopup rely on the fields set here.
     */
    public static void init(Context context, String p_platform) {
    	appContext = context;
    	activity = (Activity) context;
    	packageName = appContext.getPackageName(); 	
    	prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
    	platform = p_platform;
    }
    
	/**
	 * Replaces appContext with the given context but leaves activity as init set it.
	 */
	public static void fetchApps(Context context) {
		
		appContext = context;
		
		boldTypeface = Typeface.DEFAULT_BOLD;
		
		if(!isPendingPromo()) {
			Log.d(logTag, "getXPromoApps | Request data from web service...");
			// The arguments are the URL, then this package as the source app id, then the
			// platform, in the order PromoFetchTask.requestApps reads them.
			new PromoFetchTask().execute(serverUrl + "classes/XPromoApps", packageName, platform);
		} else {
			Log.d(logTag, "getXPromoApps | XPromo App Already Cached");
		}
	}
	
	/**
	 * getApplicationInfo throws NameNotFoundException for an unknown package, and that exception
	 * is how a missing app is detected.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		    
		    boolean app_installed = false;
		    
		    try {
		        PackageManager packageManager = context.getPackageManager();
		        packageManager.getApplicationInfo(packageName, 0);
		        app_installed = true;
		    }
		    catch (PackageManager.NameNotFoundException e) {
		        app_installed = false;
		    }
		    return app_installed ;
	}
	
	public static boolean isPendingPromo() {
		return pendingPromo;
	}
	
	public static void setPendingPromo(Boolean isPending) {
		PromoManager.pendingPromo = isPending;
	}
	
	/**
	 * If nextApp is now installed, the clicked and install sets choose among three cases, which
	 * cover every combination. Otherwise the promo popup opens only on a new session and after the
	 * stored backoff time.
	 */
	public static void showPopup(Context context, Boolean isNewSession) {
		
		Log.d(logTag, "showXPromoPopup | New Session: " + isNewSession);
		
		if(isAppInstalled(appContext, nextApp.getAppId())) {
			
			Log.d(logTag, "showXPromoPopup | App Installed [" + nextApp.getAppId() + "]");
			
			Set<String> click_items = new HashSet<String>(prefs.getStringSet("xpromo_clicked", new HashSet<String>()));
        	Set<String> install_items = new HashSet<String>(prefs.getStringSet("xpromo_install", new HashSet<String>()));
            
            if (click_items.contains(nextApp.getAppId()) && !install_items.contains(nextApp.getAppId())) {
            	
            	Log.d(logTag, "App Installed! [" + nextApp.getAppId() + "] - After incent!");
            	
            	sendTrackingPing(packageName, nextApp.getAppId(), "Install");
            	
            	// collectApp points to the same object as nextApp, not a copy.
            	collectApp = nextApp;
            	
            	// Marks the matching entry in apps so the list shows it as installed.
            	for(int p = 0; p < apps.size(); p++) {
        			PromoApp app = apps.get(p);
            		if(app.getAppId().equals(nextApp.getAppId())) {
            			app.setInstalled(true);
            		}
            	}
            	
            	Log.d(logTag, collectApp.describe());
            	
            	Intent popup1 = new Intent(appContext, XPromoCollectActivity.class);
                activity.startActivityForResult(popup1, 2000);
            	
            } else if (click_items.contains(nextApp.getAppId()) && install_items.contains(nextApp.getAppId())) {
            	Log.d(logTag, "App Installed! [" + nextApp.getAppId() + "] - Incent collected");
            	
            	// Clearing the flag lets the next fetchApps call query the server for a new
            	// nextApp.
            	setPendingPromo(false);
            	
            } else if (!click_items.contains(nextApp.getAppId())) {
            	Log.d(logTag, "App Installed! [" + nextApp.getAppId() + "] - Without incent!");
            	
            	// Never clicked, so the app is recorded as installed with no reward and the promo
            	// is cleared.
            	Set<String> items = new HashSet<String>(prefs.getStringSet("xpromo_install", new HashSet<String>()));
                items.add(nextApp.getAppId());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putStringSet("xpromo_install", items);
                editor.commit();
                
                setPendingPromo(false);
            }
			
		}
		else if (((System.currentTimeMillis() / 1000L) > prefs.getLong("xpromo_nextpopupts", 0)) && isNewSession) {
			// The impression ping is sent before the popup is opened.
			sendTrackingPing(packageName, nextApp.getAppId(), "Impression");
			Intent popup1 = new Intent(context, XPromoActivity.class);
			context.startActivity(popup1);
			
		} else {
			Log.d(logTag, "showXPromoPopup | No Get Popup - Backoff still active");
		}
	}
	
	public static void sendTrackingPing(String pSourceApp, String pDestinationApp, String pEvent) {
		Log.d(logTag, "sendTrackingPing | Send data web service...");
		// Posts to serverUrl plus "events/" plus the event name, for example "events/Install". The
		// arguments follow PromoTrackTask.sendPing's order.
		new PromoTrackTask().execute(serverUrl + "events/"+pEvent, pSourceApp, pDestinationApp, PromoManager.platform);
	}
	
}
