/*
 * Holds one translated word, identified by its word id, pack id and language id, which Gson maps
 * from JSON through the @SerializedName keys. The accessors only get and set the fields.
 */
package com.zalrilor.onehundredpicsquiz;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class WordTranslation {

    public WordTranslation() { }

    @SerializedName("wordid")
    int wordId;
    public int getWordId() {
        return wordId;
    }
    public void setWordId(int wordId) {
        this.wordId = wordId;
    }

    @SerializedName("packid")
    int packId;
    public int getPackId() {
        return packId;
    }
    public void setPackId(int packId) {
        this.packId = packId;
    }

    /**
     * Unlike the two int ids, languageid is a String, so it stays null rather than 0 when the JSON
     * lacks it.
     */
    @SerializedName("languageid")
    String languageId;
    public String getLanguageId() {
        return languageId;
    }
    public void setLanguageId(String languageId) {
        this.languageId = languageId;
    }

    @SerializedName("word")
    String word;
    public String getWord() {
        return word;
    }
    public void setWord(String word) {
        this.word = word;
    }

}
