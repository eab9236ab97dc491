/*
 * Holds the data for one promoted app. PromoFetchTask fills it through the setters from one server
 * result, and PromoManager reads it when it decides which popup to show and which reward to pay.
 * The class does no validation, so a field keeps its default (null, 0 or false) until its setter
 * is called.
 */
package com.calsaza.popxpromosdk;

public class PromoApp {

	/**
	 * Treated as a package name: PromoManager.isAppInstalled looks it up in the package manager,
	 * and it is the id stored in the clicked and install preference sets.
	 */
	String appId;
	String appName;
	/**
	 * Set to the Google Play or the Amazon store URL, depending on PromoManager.platform at fetch
	 * time.
	 */
	String storeUrl;
	String iconUrl;
	String rewardName;
	int rewardValue;
	String rewardText;
	String rewardIconUrl;
	int getBackoffSeconds;
	int laterBackoffSeconds;
	/**
	 * True when the package manager found the app during the fetch; showPopup also sets it after
	 * an incentivized install.
	 */
	boolean installed;
	
	public PromoApp(){}
	
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public int getGetBackoffSeconds() {
		return getBackoffSeconds;
	}
	public void setGetBackoffSeconds(int getBackoffSeconds) {
		this.getBackoffSeconds = getBackoffSeconds;
	}
	public String getStoreUrl() {
		return storeUrl;
	}
	public void setStoreUrl(String storeUrl) {
		this.storeUrl = storeUrl;
	}
	public void setLaterBackoffSeconds(int laterBackoffSeconds) {
		this.laterBackoffSeconds = laterBackoffSeconds;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getRewardName() {
		return rewardName;
	}

	public void setRewardName(String rewardName) {
		this.rewardName = rewardName;
	}

	public int getRewardValue() {
		return rewardValue;
	}

	public void setRewardValue(int rewardValue) {
		this.rewardValue = rewardValue;
	}

	public void setRewardText(String rewardText) {
		this.rewardText = rewardText;
	}

	public String getRewardIconUrl() {
		return rewardIconUrl;
	}

	public void setRewardIconUrl(String rewardIconUrl) {
		this.rewardIconUrl = rewardIconUrl;
	}

	public int getLaterBackoffSeconds() {
		return laterBackoffSeconds;
	}
	
	public void setInstalled(boolean installed) {
		this.installed = installed;
	}
	
	/**
	 * Joins the fields with " | " into one line that the fetch and popup code write to the debug
	 * log.
	 */
	public String describe() {
		return "XPromo Object: " + this.appId + " | " + this.appName + " | " + this.storeUrl + " | " + this.iconUrl + " | " + 
				this.rewardName + " | " + this.rewardValue + " | " + this.rewardText + " | " + 
				this.rewardIconUrl + " | " + this.getLaterBackoffSeconds() + " | " + this.getLaterBackoffSeconds();
	}
}
