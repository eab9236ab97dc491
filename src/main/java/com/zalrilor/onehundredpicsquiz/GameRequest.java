/*
 * A Gson-mapped record of a request between players. It pairs the sender's and receiving player's
 * Facebook ids with a pack, a message, a coin amount, a type and a status. The annotations fix the
 * JSON keys, so "fromfid" fills fromFacebookId and "playerfid" fills playerFacebookId. Only some
 * fields have getters, and the rest are set-only here.
 */
package com.zalrilor.onehundredpicsquiz;

import com.google.gson.annotations.SerializedName;

public class GameRequest {
   @SerializedName("id")
   int rowId;
   @SerializedName("type")
   int type;
   @SerializedName("requestid")
   String requestId;
   @SerializedName("playerfid")
   String playerFacebookId;
   @SerializedName("fromfid")
   String fromFacebookId;
   @SerializedName("fromname")
   String fromName;
   @SerializedName("timestamp")
   int timestamp;
   @SerializedName("packid")
   int packId;
   @SerializedName("packtitle")
   String packTitle;
   @SerializedName("message")
   String message;
   @SerializedName("coins")
   int coins;
   @SerializedName("status")
   int status;

   public int getRowId() {
      return this.rowId;
   }

   public void setRowId(int rowId) {
      this.rowId = rowId;
   }

   public void setType(int type) {
      this.type = type;
   }

   public void setPlayerFacebookId(String playerFacebookId) {
      this.playerFacebookId = playerFacebookId;
   }

   public String getFromFacebookId() {
      return this.fromFacebookId;
   }

   public void setFromFacebookId(String fromFacebookId) {
      this.fromFacebookId = fromFacebookId;
   }

   public void setFromName(String fromName) {
      this.fromName = fromName;
   }

   public void setTimestamp(int timestamp) {
      this.timestamp = timestamp;
   }

   public int getPackId() {
      return this.packId;
   }

   public void setPackId(int packId) {
      this.packId = packId;
   }

   public void setPackTitle(String packTitle) {
      this.packTitle = packTitle;
   }

   public String getMessage() {
      return this.message;
   }

   public void setMessage(String message) {
      this.message = message;
   }

   public void setCoins(int coins) {
      this.coins = coins;
   }

   public int getStatus() {
      return this.status;
   }

   public void setStatus(int status) {
      this.status = status;
   }

   public void setRequestId(String requestId) {
      this.requestId = requestId;
   }
}
