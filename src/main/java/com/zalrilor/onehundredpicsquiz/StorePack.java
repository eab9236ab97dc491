/*
 * A Gson-mapped description of a pack offered in the store. It holds identity and display text
 * (id, name, title, navigation title, description, keywords), category, purchase data (purchase
 * type, coins, in-app price and product identifier) and ordering and publishing fields (group,
 * highlight, priority, publish, publishv2, visible, version). Each field is bound to a JSON key by
 * its annotation, so "category_id" fills categoryId. Many fields have only setters here; getters
 * exist for pack id, title, description, purchase type, coins, publishv2 and visible.
 */
package com.zalrilor.onehundredpicsquiz;

import com.google.gson.annotations.SerializedName;

public class StorePack {
   @SerializedName("id")
   int packId;
   @SerializedName("name")
   String name;
   @SerializedName("title")
   String title;
   @SerializedName("navtitle")
   String navTitle;
   @SerializedName("description")
   String description;
   @SerializedName("category_id")
   int categoryId;
   @SerializedName("categoryname")
   String categoryName;
   @SerializedName("purchasetype")
   int purchaseType;
   @SerializedName("coins")
   int coins;
   @SerializedName("group")
   int group;
   @SerializedName("highlight")
   int highlight;
   @SerializedName("iapprice")
   Double iapPrice;
   @SerializedName("iapproductidentifier")
   String iapProductIdentifier;
   @SerializedName("keywords")
   String keywords;
   @SerializedName("priority")
   int priority;
   @SerializedName("publish")
   int publish;
   @SerializedName("publishv2")
   int publishV2;
   @SerializedName("visible")
   int visible;
   @SerializedName("version")
   int version;

   public int getPackId() {
      return this.packId;
   }

   public void setPackId(int packId) {
      this.packId = packId;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getTitle() {
      return this.title;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public void setNavTitle(String navTitle) {
      this.navTitle = navTitle;
   }

   public String getDescription() {
      return this.description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public void setIapPrice(Double iapPrice) {
      this.iapPrice = iapPrice;
   }

   public void setCategoryId(int categoryId) {
      this.categoryId = categoryId;
   }

   public void setCategoryName(String categoryName) {
      this.categoryName = categoryName;
   }

   public int getPurchaseType() {
      return this.purchaseType;
   }

   public void setPurchaseType(int purchaseType) {
      this.purchaseType = purchaseType;
   }

   public int getCoins() {
      return this.coins;
   }

   public void setCoins(int coins) {
      this.coins = coins;
   }

   public void setGroup(int group) {
      this.group = group;
   }

   public void setHighlight(int highlight) {
      this.highlight = highlight;
   }

   public void setIapProductIdentifier(String iapProductIdentifier) {
      this.iapProductIdentifier = iapProductIdentifier;
   }

   public void setKeywords(String keywords) {
      this.keywords = keywords;
   }

   public void setPriority(int priority) {
      this.priority = priority;
   }

   public void setPublish(int publish) {
      this.publish = publish;
   }

   public int getPublishV2() {
      return this.publishV2;
   }

   public void setPublishV2(int publishV2) {
      this.publishV2 = publishV2;
   }

   public int getVisible() {
      return this.visible;
   }

   public void setVisible(int visible) {
      this.visible = visible;
   }

   public void setVersion(int version) {
      this.version = version;
   }
}
