/*
 * Gson model holding an id, the tocTitleText and tocSubtitleText strings, and a transform string
 * for each, with every field read from the JSON key matching its name.
 */
package com.allalin.articlelibrary.data.room.models.style;

import com.google.gson.annotations.SerializedName;

public final class TWXTocStyle{

    /**
     * All five fields are strings with no default, so any key the JSON omits leaves its field
     * null.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("tocSubtitleText")
    private String tocSubtitleText;

    /**
     * Transform values are kept as raw strings; nothing here checks or applies them, so readers of
     * the getters must handle unknown or null values.
     */
    @SerializedName("tocSubtitleTextTransform")
    private String tocSubtitleTextTransform;

    @SerializedName("tocTitleText")
    private String tocTitleText;

    @SerializedName("tocTitleTextTransform")
    private String  tocTitleTextTransform;


    public final String getId() {
        return id;
    }

    public final String getTocSubtitleText() {
        return tocSubtitleText;
    }

    public final String getTocSubtitleTextTransform() {
        return tocSubtitleTextTransform;
    }


    public final String getTocTitleText() {
        return tocTitleText;
    }


    public final String getTocTitleTextTransform() {
        return tocTitleTextTransform;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setTocSubtitleText(String tocSubtitleText) {
        this.tocSubtitleText = tocSubtitleText;
    }

    public final void setTocSubtitleTextTransform(String tocSubtitleTextTransform) {
        this.tocSubtitleTextTransform = tocSubtitleTextTransform;
    }

    public final void setTocTitleText(String tocTitleText) {
        this.tocTitleText = tocTitleText;
    }

    public final void setTocTitleTextTransform(String tocTitleTextTransform) {
        this.tocTitleTextTransform = tocTitleTextTransform;
    }
}
