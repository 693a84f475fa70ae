/*
 * Gson model of a text layer: a list of TWXTextLine entries plus a background color and padding
 * insets, on top of the inherited position and relative size.
 */
package com.allalin.articlelibrary.data.room.models.style;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class TWXTextLayer extends TWXBaseLayer {
    @SerializedName("textLines")
    private List<TWXTextLine> textLines;

    @SerializedName("backgroundColor")
    private TWXColor backgroundColor;

    @SerializedName("padding")
    private TWXInsets padding;

    public final TWXColor getBackgroundColor() {
        return backgroundColor;
    }


    public final TWXInsets getPadding() {
        return padding;
    }


    public final List<TWXTextLine> getTextLines() {
        return textLines;
    }

    public final void setBackgroundColor(TWXColor backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public final void setPadding(TWXInsets padding) {
        this.padding = padding;
    }

    public final void setTextLines(List<TWXTextLine> textLines) {
        this.textLines = textLines;
    }
}
