/*
 * Holds one user profile record with ids, names, gender and counters for coins, score, active
 * state, pack slots and pack tokens. Gson maps it to and from JSON by the @SerializedName keys.
 * The accessors only read and write the fields and apply no limits.
 */
package com.zalrilor.onehundredpicsquiz;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class UserProfile {

    public UserProfile() { }

    @SerializedName("id")
    int id;
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    /**
     * The JSON key is fid while the field is facebookId. Only the annotation decides which key
     * Gson uses, so renaming the field leaves the JSON unchanged.
     */
    @SerializedName("fid")
    String facebookId;
    public String getFacebookId() {
        return facebookId;
    }
    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    @SerializedName("name")
    String name;
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    @SerializedName("firstname")
    String firstName;
    public String getFirstName() {
        return firstName;
    }
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    @SerializedName("lastname")
    String lastName;
    public String getLastName() {
        return lastName;
    }
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @SerializedName("gender")
    String gender;
    public String getGender() {
        return gender;
    }
    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * coins, score, packslots and packtokens take any int, negatives included, because the setters
     * store values unchecked.
     */
    @SerializedName("coins")
    int coins;
    public int getCoins() {
        return coins;
    }
    public void setCoins(int coins) {
        this.coins = coins;
    }

    @SerializedName("score")
    int score;
    public int getScore() {
        return score;
    }
    public void setScore(int score) {
        this.score = score;
    }

    /**
     * active is an int rather than a boolean, and it stays 0 when the key is missing from the
     * JSON.
     */
    @SerializedName("active")
    int active;
    public int getActive() {
        return active;
    }
    public void setActive(int active) {
        this.active = active;
    }

    @SerializedName("packslots")
    int packSlots;
    public int getPackSlots() {
        return packSlots;
    }
    public void setPackSlots(int packSlots) {
        this.packSlots = packSlots;
    }

    @SerializedName("packtokens")
    int packTokens;
    public int getPackTokens() {
        return packTokens;
    }
    public void setPackTokens(int packTokens) {
        this.packTokens = packTokens;
    }
}
