/*
 * Shows a promotion popup for PromoManager.nextApp and handles its two buttons. It reads
 * PromoManager's static nextApp, prefs, boldTypeface and packageName, so these must be set before
 * the activity starts. Get records the app ID in the "xpromo_clicked" set, schedules the next
 * popup timestamp, sends a "Click" tracking ping and opens the store URL. Close schedules the
 * timestamp with the later backoff and finishes. The icons load asynchronously after the text is
 * in place.
 */
package com.calsaza.popxpromosdk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public class XPromoActivity extends Activity
{
	static String TAG = "XPromoActivity";
	
	ImageView appIcon;
	ImageView rewardIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        // The layout must contain every id looked up below, or the casts return null views.
        setContentView(Layouts.activity_get);
        
        //Set Popup Title
        TextView popupTitle = (TextView)findViewById(ViewIds.popuptitle);
        popupTitle.setTypeface(PromoManager.boldTypeface);
        
        //Set App Name
        TextView appName = (TextView)findViewById(ViewIds.appname);
        appName.setTypeface(PromoManager.boldTypeface);
        appName.setText(PromoManager.nextApp.getAppName());
        
        //Set Reward Value
        TextView rewardValue = (TextView)findViewById(ViewIds.rewardvalue);
        rewardValue.setTypeface(PromoManager.boldTypeface);
        rewardValue.setText(String.valueOf(PromoManager.nextApp.getRewardValue()));
        
        //Set Get Button
        Button getButton = (Button)findViewById(ViewIds.getbutton);
        getButton.setTypeface(PromoManager.boldTypeface);
        getButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View arg0) 
			{
				//Mark App as clicked
				Set<String> clicked = new HashSet<String>(PromoManager.prefs.getStringSet("xpromo_clicked", new HashSet<String>()));				
				// The stored set is copied before it is changed, because the set that getStringSet
				// returns must not be modified. An ID already present skips this block, so repeat
				// clicks keep the first backoff timestamp.
				if (!clicked.contains(PromoManager.nextApp.getAppId())) {
					Log.d(TAG, "onCreate | getButton-onClick | Add " + PromoManager.nextApp.getAppId() + " to list of clicked apps");
					clicked.add(PromoManager.nextApp.getAppId());

					SharedPreferences.Editor editor = PromoManager.prefs.edit();
					// Current time in whole seconds plus the delay: 1,700,000,000,500 ms gives
					// 1,700,000,000 + getGetBackoffSeconds().
					editor.putLong("xpromo_nextpopupts", (System.currentTimeMillis() / 1000L) + PromoManager.nextApp.getGetBackoffSeconds());
					editor.putStringSet("xpromo_clicked", clicked);
					// commit writes synchronously, so the new timestamp is stored before the store
					// screen opens.
					editor.commit();	
				}
				//Send Click Ping
				PromoManager.sendTrackingPing(PromoManager.packageName, PromoManager.nextApp.getAppId(), "Click");
				
				//Open click URL
				Intent intent = new Intent (Intent.ACTION_VIEW , Uri.parse(PromoManager.nextApp.getStoreUrl()));
				// The ping and the store intent run on every click, including repeats.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
        });
        
        //Set App Icon
        appIcon = (ImageView) findViewById(ViewIds.appicon);
        // The image task fills the view when it finishes, after onCreate has returned.
        new ActivityImageTask(this, appIcon).execute(PromoManager.nextApp.getIconUrl());

        //Set Reward Icon
        rewardIcon = (ImageView) findViewById(ViewIds.rewardicon);
        new ActivityImageTask(this, rewardIcon).execute(PromoManager.nextApp.getRewardIconUrl());
        
        //Set Close Button
        Button closeButton = (Button)findViewById(ViewIds.closebutton);
        closeButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View arg0) 
			{
				//Set next popup timestamp
				SharedPreferences.Editor editor = PromoManager.prefs.edit();
				// Closing postpones the next popup by getLaterBackoffSeconds() instead of
				// getGetBackoffSeconds().
				editor.putLong("xpromo_nextpopupts", (System.currentTimeMillis() / 1000L) + PromoManager.nextApp.getLaterBackoffSeconds());
				editor.commit();

				finish();
			}
		});
    }
    
    @Override
    protected void onPause()
    {
    	// Leaving the screen, including for the store link, ends the popup so it is not shown
    	// again on return.
    	finish();
    	super.onPause();
    }
}
