package com.calsaza.popxpromosdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.calsaza.popxpromosdk.PromoManager;
import com.calsaza.popxpromosdk.RewardListener;

/**
 * The host app's part of the cross-promotion library: init, a RewardListener that credits the
 * reward to the player's coins, fetchApps, showPopup, and onActivityResult handed on.
 */
public class PromoExampleActivity extends Activity
{
	int coins;
	TextView coinsView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		coinsView = new TextView(this);
		coinsView.setText("Coins: 0");
		setContentView(coinsView);

		// init comes first; the listener and fetchApps calls follow it in this order.
		PromoManager.init(this, "gp");
		PromoManager.setRewardListener(new RewardListener()
		{
			@Override
			public void onReward(String rewardName, int rewardValue)
			{
				// coins starts at 0 and is only a field, so rewards credited here are lost when
				// the activity is recreated.
				coins += rewardValue;
				coinsView.setText("Coins: " + coins);
			}
		});
		PromoManager.fetchApps(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Each return to the host counts as a new session; the library applies its backoff.
		if (PromoManager.isPendingPromo()) {
			PromoManager.showPopup(this, true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on after super, whatever its requestCode.
		PromoManager.handleOnActivityResult(requestCode, resultCode, data);
	}
}
