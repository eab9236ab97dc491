/*
 * A Gson-mapped record of a player's progress in one pack, keyed by Facebook id ("fid") and pack
 * id, with the reached level and sublevel as integers under "level" and "sublevel".
 */
package com.zalrilor.onehundredpicsquiz;

import com.google.gson.annotations.SerializedName;

public class PackProgress {
   @SerializedName("fid")
   String facebookId;
   @SerializedName("packid")
   int packId;
   @SerializedName("level")
   int level;
   @SerializedName("sublevel")
   int subLevel;

   public String getFacebookId() {
      return this.facebookId;
   }

   public void setFacebookId(String facebookId) {
      this.facebookId = facebookId;
   }

   public int getPackId() {
      return this.packId;
   }

   public void setPackId(int packId) {
      this.packId = packId;
   }

   public int getLevel() {
      return this.level;
   }

   public void setLevel(int level) {
      this.level = level;
   }

   public int getSubLevel() {
      return this.subLevel;
   }

   public void setSubLevel(int subLevel) {
      this.subLevel = subLevel;
   }
}
