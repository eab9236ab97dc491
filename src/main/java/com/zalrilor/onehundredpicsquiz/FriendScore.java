/*
 * A Gson-mapped record of a friend's score: the serialized keys "fid", "name" and "score" fill the
 * Facebook id, display name and integer score, with plain getters and setters.
 */
package com.zalrilor.onehundredpicsquiz;

import com.google.gson.annotations.SerializedName;

public class FriendScore {
   @SerializedName("fid")
   String facebookId;
   @SerializedName("name")
   String name;
   @SerializedName("score")
   int score;

   public String getFacebookId() {
      return this.facebookId;
   }

   public void setFacebookId(String facebookId) {
      this.facebookId = facebookId;
   }

   public String getName() {
      return this.name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public int getScore() {
      return this.score;
   }

   public void setScore(int score) {
      this.score = score;
   }
}
