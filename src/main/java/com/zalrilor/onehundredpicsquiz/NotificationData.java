/*
 * A Gson-mapped record of one notification: type, friend id, pack id, timestamp, coin amount, an
 * integer value and three free-text extra values, each bound to its JSON key by the annotations.
 * Every field except friend id and coins has a setter here.
 */
package com.zalrilor.onehundredpicsquiz;

import com.google.gson.annotations.SerializedName;

public class NotificationData {
   @SerializedName("type")
   int type;
   @SerializedName("fid")
   int friendId;
   @SerializedName("packid")
   int packId;
   @SerializedName("timestamp")
   long timestamp;
   @SerializedName("coins")
   int coins;
   @SerializedName("value")
   int value;
   @SerializedName("extravalue")
   String extraValue;
   @SerializedName("extravalue2")
   String extraValue2;
   @SerializedName("extravalue3")
   String extraValue3;

   public int getType() {
      return this.type;
   }

   public void setType(int type) {
      this.type = type;
   }

   public int getFriendId() {
      return this.friendId;
   }

   public int getPackId() {
      return this.packId;
   }

   public void setPackId(int packId) {
      this.packId = packId;
   }

   public long getTimestamp() {
      return this.timestamp;
   }

   public void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
   }

   public int getCoins() {
      return this.coins;
   }

   public int getValue() {
      return this.value;
   }

   public void setValue(int value) {
      this.value = value;
   }

   public String getExtraValue() {
      return this.extraValue;
   }

   public void setExtraValue(String extraValue) {
      this.extraValue = extraValue;
   }

   public String getExtraValue2() {
      return this.extraValue2;
   }

   public void setExtraValue2(String extraValue2) {
      this.extraValue2 = extraValue2;
   }

   public String getExtraValue3() {
      return this.extraValue3;
   }

   public void setExtraValue3(String extraValue3) {
      this.extraValue3 = extraValue3;
   }
}
