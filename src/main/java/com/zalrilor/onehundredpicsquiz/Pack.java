/*
 * Holds one pack record that Gson fills from JSON. Each field is bound by its @SerializedName key
 * rather than its Java name, so renaming a field leaves the JSON keys unchanged. The getters and
 * setters only read and write those fields.
 */
package com.zalrilor.onehundredpicsquiz;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Pack {

    /**
     * Keys missing from the JSON leave the int fields at 0 and the String fields null, since
     * nothing else sets them.
     */
    @SerializedName("id")
    int id;
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    @SerializedName("langid")
    String langId;
    public String getLangId() {
        return langId;
    }
    public void setLangId(String langId) {
        this.langId = langId;
    }

    @SerializedName("name")
    String name;
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    @SerializedName("title")
    String title;
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    @SerializedName("navtitle")
    String navTitle;
    public String getNavTitle() {
        return navTitle;
    }
    public void setNavTitle(String navTitle) {
        this.navTitle = navTitle;
    }

    @SerializedName("version")
    int version;
    public int getVersion() {
        return version;
    }
    public void setVersion(int version) {
        this.version = version;
    }
}
