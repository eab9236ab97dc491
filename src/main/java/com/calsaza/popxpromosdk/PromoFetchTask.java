/*
 * Queries a Parse REST class for the apps this app should promote, on a background thread, and
 * turns the JSON results into PromoManager's shared static state. requestApps rebuilds
 * PromoManager.apps and picks as nextApp the first result that is not installed; that choice sets
 * the pending flag. For installed results it compares the stored clicked and install id sets to
 * decide among three outcomes: open the collect screen, do nothing, or record the app as installed
 * without a reward. PromoManager.init must already have set prefs, platform, appContext and
 * activity.
 */
package com.calsaza.popxpromosdk;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PromoFetchTask extends AsyncTask<String, Void, String>
{    		
	@Override
	protected String doInBackground(String... params) {
		return requestApps(params);
	}
	
	@Override
	protected void onPostExecute(String result) {
		onPromoResult(result);
	}
	
	/**
	 * Empty hook that runs on the UI thread with the raw response body, which may be null.
	 * Override it to react when a fetch ends.
	 */
	protected void onPromoResult(String result) { }
	
	/**
	 * params must hold the endpoint URL, the source app id and the platform, in that order. A
	 * shorter array throws before any request is sent.
	 */
	protected String requestApps(String... params) {
		
		// The flag is cleared first so that it stays false if the request fails or every app is
		// installed. The next fetchApps call then queries the server again.
		PromoManager.setPendingPromo(false);
		
		// Builds the Parse where filter, for example {"SourceAppID":"com.a","Platform":"amz"}. It
		// limits the results to rows for this source app and platform.
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("SourceAppID", params[1]);
			jsonParams.put("Platform", params[2]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d(PromoManager.logTag, jsonParams.toString());
		
		String url = params[0];
		
		RestClient client = new RestClient(url);

		client.addParam("where", jsonParams.toString());
		// Parse returns rows sorted ascending by Priority. That order decides which uninstalled
		// app becomes nextApp.
		client.addParam("order", "Priority");
		client.addHeader("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
		client.addHeader("X-Parse-REST-API-Key", "YOUR_PARSE_REST_API_KEY");

		// A failure here is only printed. The null check on the body decides whether parsing runs.
		try {
			client.execute(RestClient.RequestMethod.GET);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String responseBody = client.getResponseBody();
		
		if(responseBody != null) {
			
			Log.d(PromoManager.logTag, responseBody);
			
			// The sets returned by getStringSet are copied, because SharedPreferences does not
			// allow changes to the returned instance.
			Set<String> click_items = new HashSet<String>(PromoManager.prefs.getStringSet("xpromo_clicked", new HashSet<String>()));
			Set<String> install_items = new HashSet<String>(PromoManager.prefs.getStringSet("xpromo_install", new HashSet<String>()));
			
			Log.d(PromoManager.logTag, "Clicked List: " + click_items);
			Log.d(PromoManager.logTag, "Installed List: " + install_items);
			
			// The list is replaced before parsing. A JSON error partway through leaves only the
			// apps parsed up to that point.
			PromoManager.apps = new ArrayList<PromoApp>();
			
			try {
				JSONObject jObject = new JSONObject(responseBody);
				JSONArray jArray = jObject.getJSONArray("results");
	            
	            if(jArray.length() > 0) {
	
	            	// Each flag makes its branch run once per fetch: the first uninstalled app
	            	// becomes nextApp, and the first pending reward opens the collect screen.
	            	boolean found_first_preinstall = false;
	            	boolean found_first_collect = false;
					
					for(int i = 0; i < jArray.length(); i++) {
						
						JSONObject crsr = jArray.getJSONObject(i);
						
						String appId = crsr.getString("DestinationAppID");
						String appName = crsr.getString("DestinationAppName");
						String storeUrl = crsr.getString("DestinationAppURL_GP");
						
						// Only "amz" switches to the Amazon URL. Every other platform value keeps
						// the Google Play URL.
						if(PromoManager.platform.equals("amz")) {
							storeUrl = crsr.getString("DestinationAppURL_Amz");
						}
						
						// A missing key throws JSONException, which ends the whole loop at this
						// row.
						JSONObject iconObject = crsr.getJSONObject("DestinationAppIcon");
						String iconUrl = iconObject.getString("url");
						
						String rewardName = crsr.getString("RewardName");
						int rewardValue = crsr.getInt("RewardValue");
						String rewardText = crsr.getString("RewardText");
						int getBackoffSeconds = crsr.getInt("GetBackoffSeconds");
						int laterBackoffSeconds = crsr.getInt("LaterBackoffSeconds");
						
						JSONObject rewardIconObject = crsr.getJSONObject("RewardIcon");
						String rewardIconUrl = rewardIconObject.getString("url");
						
						Log.d(PromoManager.logTag, appId + " | " + appName + " | " + storeUrl + " | " + iconUrl + " | " + rewardName + " | " + rewardValue + " | " + rewardText + " | " + rewardIconUrl);
						
						PromoApp app = new PromoApp();
						
						app.setAppId(appId);
						app.setAppName(appName);
						app.setStoreUrl(storeUrl);
						app.setIconUrl(iconUrl);
						app.setRewardName(rewardName);
						app.setRewardValue(rewardValue);
						app.setRewardText(rewardText);
						app.setRewardIconUrl(rewardIconUrl);
						app.setGetBackoffSeconds(getBackoffSeconds);
						app.setLaterBackoffSeconds(laterBackoffSeconds);
						
						if(!PromoManager.isAppInstalled(PromoManager.appContext, appId)) {
							Log.d(PromoManager.logTag, "App Not Installed! [" + appId + "]");
							app.setInstalled(false);

							// The first app not yet installed becomes the one to promote
							if(!found_first_preinstall) {
								// nextApp gets its own PromoApp with the same values, so it is a
								// different object from the one added to apps.
								PromoManager.nextApp = new PromoApp(); 
								PromoManager.nextApp.setAppId(appId);
								PromoManager.nextApp.setAppName(appName);
								PromoManager.nextApp.setStoreUrl(storeUrl);
								PromoManager.nextApp.setIconUrl(iconUrl);
								PromoManager.nextApp.setRewardName(rewardName);
								PromoManager.nextApp.setRewardValue(rewardValue);
								PromoManager.nextApp.setRewardText(rewardText);
								PromoManager.nextApp.setRewardIconUrl(rewardIconUrl);
								PromoManager.nextApp.setGetBackoffSeconds(getBackoffSeconds);
								PromoManager.nextApp.setLaterBackoffSeconds(laterBackoffSeconds);
								
								Log.d(PromoManager.logTag, PromoManager.nextApp.describe());
								
								// While the flag is true, fetchApps skips the network request
								// until showPopup clears it.
								PromoManager.setPendingPromo(true);
								found_first_preinstall = true;
							}
						}
						else {
							Log.d(PromoManager.logTag, "App Installed! [" + appId + "]");
							app.setInstalled(true);

				        	
				        	// The collect screen shows collectApp, so one fetch starts it for the
				        	// first such app only; the next fetch offers the others.
				        	if (found_first_collect && click_items.contains(appId) && !install_items.contains(appId)) {
				            	Log.d(PromoManager.logTag, "App Installed! [" + appId + "] - After incent, collected on a later fetch");

				        	} else if (click_items.contains(appId) && !install_items.contains(appId)) {
				            	Log.d(PromoManager.logTag, "App Installed! [" + appId + "] - After incent!");
				            	
				            	// Clicked but not yet recorded as installed, so the user earned a
				            	// reward. collectApp is what the collect screen and
				            	// handleOnActivityResult read.
				            	PromoManager.collectApp = new PromoApp();
				            	PromoManager.collectApp.setAppId(appId);
				            	PromoManager.collectApp.setAppName(appName);
				            	PromoManager.collectApp.setStoreUrl(storeUrl);
				            	PromoManager.collectApp.setIconUrl(iconUrl);
				            	PromoManager.collectApp.setRewardName(rewardName);
				            	PromoManager.collectApp.setRewardValue(rewardValue);
				            	PromoManager.collectApp.setRewardText(rewardText);
				            	PromoManager.collectApp.setRewardIconUrl(rewardIconUrl);
				            	PromoManager.collectApp.setGetBackoffSeconds(getBackoffSeconds);
				            	PromoManager.collectApp.setLaterBackoffSeconds(laterBackoffSeconds);
				            	
								Log.d(PromoManager.logTag, PromoManager.collectApp.describe());
				            	
				            	Intent popup1 = new Intent(PromoManager.appContext, XPromoCollectActivity.class);
				                // Request code 2000 is the code that handleOnActivityResult checks
				                // before paying the reward.
				                PromoManager.activity.startActivityForResult(popup1, 2000);
				                found_first_collect = true;
				        		
				            } else if (click_items.contains(appId) && install_items.contains(appId)) {
				            	// The id is in both sets, so the reward was already paid or the
				            	// install was recorded earlier. Nothing changes.
				            	Log.d(PromoManager.logTag, "App Installed! [" + appId + "] - Incent collected or previously installed without incent");

				            } else {
				            	Log.d(PromoManager.logTag, "App Installed! [" + appId + "] - Without incent!");
				            	
				            	// The set is read again from prefs instead of using install_items,
				            	// so ids committed earlier in this loop are kept. The app was
				            	// never clicked, so it is recorded as installed and will never
				            	// offer a reward.
				            	Set<String> items = new HashSet<String>(PromoManager.prefs.getStringSet("xpromo_install", new HashSet<String>()));
				                items.add(appId);
				                SharedPreferences.Editor editor = PromoManager.prefs.edit();
				                editor.putStringSet("xpromo_install", items);
				                editor.commit();
				            }   
						}
						
						Log.d(PromoManager.logTag, "Add: " + app.describe());
						// Every parsed app is added, installed or not, in server order.
						PromoManager.apps.add(app);
					}					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		// The raw body, or null, goes to onPostExecute and then to onPromoResult.
		return responseBody;
	}
}
