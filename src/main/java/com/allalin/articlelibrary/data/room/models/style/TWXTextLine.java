/*
 * Gson model of one line of a text layer, pairing the text string with a TWXTextStyle and a
 * TWXTextLayout read from the style and layout keys.
 */
package com.allalin.articlelibrary.data.room.models.style;

import com.google.gson.annotations.SerializedName;

public final class TWXTextLine {
    /**
     * Each of the three fields is null when its key is missing from the JSON.
     */
    @SerializedName("layout")
    private TWXTextLayout layout;

    @SerializedName("style")
    private TWXTextStyle style;

    @SerializedName("text")
    private String text;


    public final TWXTextLayout getLayout() {
        return layout;
    }


    public final TWXTextStyle getStyle() {
        return style;
    }


    public final String getText() {
        return text;
    }

    public final void setLayout(TWXTextLayout layout) {
        this.layout = layout;
    }

    public final void setStyle(TWXTextStyle style) {
        this.style = style;
    }

    public final void setText(String text) {
        this.text = text;
    }
}
