/*
 * Callback that PromoManager.handleOnActivityResult calls with the collected app's reward name and
 * value.
 */
package com.calsaza.popxpromosdk;

public interface RewardListener {

	void onReward(String rewardName, int rewardValue);

}
