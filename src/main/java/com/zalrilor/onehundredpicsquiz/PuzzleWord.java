/*
 * Holds one puzzle word entry with its pack, level, image file name, answer text, grid size,
 * answered value and product link. Gson maps it from JSON by the @SerializedName keys, and the
 * accessors only get and set the fields.
 */
package com.zalrilor.onehundredpicsquiz;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class PuzzleWord {

    public PuzzleWord() { }

    @SerializedName("packid")
    int packId;
    public int getPackId() {
        return packId;
    }
    public void setPackId(int packId) {
        this.packId = packId;
    }

    @SerializedName("wordid")
    int wordId;
    public int getWordId() {
        return wordId;
    }
    public void setWordId(int wordId) {
        this.wordId = wordId;
    }

    @SerializedName("level")
    int level;
    public int getLevel() {
        return level;
    }
    public void setLevel(int level) {
        this.level = level;
    }

    @SerializedName("imagefile")
    String imageFile;
    public String getImageFile() {
        return imageFile;
    }
    public void setImageFile(String imageFile) {
        this.imageFile = imageFile;
    }

    @SerializedName("word")
    String word;
    public String getWord() {
        return word;
    }
    public void setWord(String word) {
        this.word = word;
    }

    /**
     * columns and rows are stored as given. Nothing here checks that they are positive or that
     * their product matches the word's length.
     */
    @SerializedName("columns")
    int columns;
    public int getColumns() {
        return columns;
    }
    public void setColumns(int columns) {
        this.columns = columns;
    }

    @SerializedName("rows")
    int rows;
    public int getRows() {
        return rows;
    }
    public void setRows(int rows) {
        this.rows = rows;
    }

    /**
     * answered is an int rather than a boolean, so any number the JSON carries is kept as is; it
     * stays 0 when the key is absent.
     */
    @SerializedName("answered")
    int answered;
    public int getAnswered() {
        return answered;
    }
    public void setAnswered(int answered) {
        this.answered = answered;
    }

    @SerializedName("productlink")
    String productLink;
    public String getProductLink() {
        return productLink;
    }
    public void setProductLink(String productLink) {
        this.productLink = productLink;
    }

}
