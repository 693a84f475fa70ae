/*
 * Gson model of how one text line is placed: centering flags, a line count, and separate margin
 * and padding insets.
 */
package com.allalin.articlelibrary.data.room.models.style;

import com.google.gson.annotations.SerializedName;

public final class TWXTextLayout {
    /**
     * Primitive flags read as false when the JSON omits them.
     */
    @SerializedName("centerHorizontally")
    private boolean centerHorizontally;

    @SerializedName("centerVertically")
    private boolean centerVertically;

    /**
     * Margins and padding come from different keys and may each be null.
     */
    @SerializedName("margins")
    private TWXInsets margins;

    /**
     * A primitive int, so an absent numberOfLines reads as 0 and cannot be told apart from an
     * explicit 0.
     */
    @SerializedName("numberOfLines")
    private int numberOfLines;

    @SerializedName("padding")
    private TWXInsets padding;


    public final boolean getCenterHorizontally() {
        return centerHorizontally;
    }

    public final boolean getCenterVertically() {
        return centerVertically;
    }

    public final TWXInsets getMargins() {
        return margins;
    }

    public final int getNumberOfLines() {
        return numberOfLines;
    }

    public final TWXInsets getPadding() {
        return padding;
    }

    public final void setCenterHorizontally(boolean centerHorizontally) {
        this.centerHorizontally = centerHorizontally;
    }

    public final void setCenterVertically(boolean centerVertically) {
        this.centerVertically = centerVertically;
    }

    public final void setMargins(TWXInsets margins) {
        this.margins = margins;
    }

    public final void setNumberOfLines(int numberOfLines) {
        this.numberOfLines = numberOfLines;
    }

    public final void setPadding(TWXInsets padding) {
        this.padding = padding;
    }
}
