/*
 * Shows the reward for PromoManager.collectApp and lets the user claim it. Collect adds the app ID
 * to the "xpromo_install" set in PromoManager.prefs, commits, returns RESULT_OK to the caller and
 * finishes. The icons load asynchronously through CollectImageTask.
 */
package com.calsaza.popxpromosdk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public class XPromoCollectActivity extends Activity
{
	static String TAG = "XPromoCollectActivity";
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        setContentView(Layouts.activity_collect);
        
        //Set App Name
        TextView appName = (TextView)findViewById(ViewIds.appname);
        appName.setTypeface(PromoManager.boldTypeface);
        appName.setText(PromoManager.collectApp.getAppName());
        
        //Set Reward Value
        TextView rewardValue = (TextView)findViewById(ViewIds.rewardvalue);
        rewardValue.setTypeface(PromoManager.boldTypeface);
        rewardValue.setText(String.valueOf(PromoManager.collectApp.getRewardValue()));
        
        Button collectButton = (Button)findViewById(ViewIds.collectbutton);
        collectButton.setTypeface(PromoManager.boldTypeface);
        collectButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View arg0) 
			{
				Log.d(TAG, "onCreate | collectButton-onClick | Add " + PromoManager.collectApp.getAppId() + " to list of credited apps");
				// Copy first, because the set that getStringSet returns must not be changed;
				// adding an ID already present changes nothing.
				Set<String> installed = new HashSet<String>(PromoManager.prefs.getStringSet("xpromo_install", new HashSet<String>()));
				Log.d(TAG, "Pre Installed List: " + installed);
				installed.add(PromoManager.collectApp.getAppId());
				Log.d(TAG, "sendCollectEvent | Add AppID to installed list: " + PromoManager.collectApp.getAppId());
				SharedPreferences.Editor editor = PromoManager.prefs.edit();
				editor.putStringSet("xpromo_install", installed);
				// Committing synchronously before the re-read lets the "Post" log show what was
				// actually stored.
				editor.commit();
				Set<String> postinstalled = new HashSet<String>(PromoManager.prefs.getStringSet("xpromo_install", new HashSet<String>()));
				Log.d(TAG, "Post Installed List: " + postinstalled);
				Intent data = new Intent();
				// A caller that used startActivityForResult receives RESULT_OK with an empty
				// Intent.
				setResult(RESULT_OK, data);
				finish();
			}
		});
        
      //Set App Icon
        new CollectImageTask(this, (ImageView)findViewById(ViewIds.appicon)).execute(PromoManager.collectApp.getIconUrl());
        
        //Set Reward Icon
        new CollectImageTask(this, (ImageView)findViewById(ViewIds.rewardicon)).execute(PromoManager.collectApp.getRewardIconUrl());
    }

}
