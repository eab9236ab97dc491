/*
 * Holds one progress record for a player and a pack, which Gson maps to and from JSON through the
 * @SerializedName keys. Gson reads and writes the fields directly, so the getters and setters are
 * plain accessors with no checks or side effects.
 */
package com.zalrilor.onehundredpicsquiz;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class PackProgress2 {

    /**
     * Gson can build the object through this no-argument constructor before filling its fields;
     * any key the JSON lacks leaves its field at 0 or null.
     */
    public PackProgress2() { }

    /**
     * playerid and packid are separate ints with no combined key or check in this class, so this
     * class does not stop two records from sharing the same pair.
     */
    @SerializedName("playerid")
    int playerId;
    public int getPlayerId() {
        return playerId;
    }
    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    @SerializedName("packid")
    int packId;
    public int getPackId() {
        return packId;
    }
    public void setPackId(int packId) {
        this.packId = packId;
    }

    @SerializedName("level")
    int level;
    public int getLevel() {
        return level;
    }
    public void setLevel(int level) {
        this.level = level;
    }

    @SerializedName("sublevel")
    int subLevel;
    public int getSubLevel() {
        return subLevel;
    }
    public void setSubLevel(int subLevel) {
        this.subLevel = subLevel;
    }

    /**
     * previouslevel is stored beside level and sublevel as its own value; nothing here keeps the
     * three consistent with each other.
     */
    @SerializedName("previouslevel")
    int previousLevel;
    public int getPreviousLevel() {
        return previousLevel;
    }
    public void setPreviousLevel(int previousLevel) {
        this.previousLevel = previousLevel;
    }

    @SerializedName("lastwordid")
    int lastWordId;
    public int getLastWordId() {
        return lastWordId;
    }
    public void setLastWordId(int lastWordId) {
        this.lastWordId = lastWordId;
    }

    @SerializedName("lastrevealed")
    String lastRevealed;
    public String getLastRevealed() {
        return lastRevealed;
    }
    public void setLastRevealed(String lastRevealed) {
        this.lastRevealed = lastRevealed;
    }

    /**
     * The last-word fields are raw strings stored as received, with no parsing or length check in
     * this class.
     */
    @SerializedName("lastwordletters")
    String lastWordLetters;
    public String getLastWordLetters() {
        return lastWordLetters;
    }
    public void setLastWordLetters(String lastWordLetters) {
        this.lastWordLetters = lastWordLetters;
    }

    @SerializedName("lastwordchoices")
    String lastWordChoices;
    public String getLastWordChoices() {
        return lastWordChoices;
    }
    public void setLastWordChoices(String lastWordChoices) {
        this.lastWordChoices = lastWordChoices;
    }

    @SerializedName("lastwordallchoices")
    String lastWordAllChoices;
    public String getLastWordAllChoices() {
        return lastWordAllChoices;
    }
    public void setLastWordAllChoices(String lastWordAllChoices) {
        this.lastWordAllChoices = lastWordAllChoices;
    }

    @SerializedName("parseobjectid")
    String parseObjectId;
    public String getParseObjectId() {
        return parseObjectId;
    }
    public void setParseObjectId(String parseObjectId) {
        this.parseObjectId = parseObjectId;
    }

    /**
     * A long holds values past the int limit of 2,147,483,647, such as millisecond clock readings,
     * without wrapping.
     */
    @SerializedName("lastplaytimestamp")
    long lastPlayTimestamp;
    public long getLastPlayTimestamp() {
        return lastPlayTimestamp;
    }
    public void setLastPlayTimestamp(long lastPlayTimestamp) {
        this.lastPlayTimestamp = lastPlayTimestamp;
    }
}
