/*
 * Gson model of a color: a hex string and an alpha value, read from keys of the same name.
 */
package com.allalin.articlelibrary.data.room.models.style;

import com.google.gson.annotations.SerializedName;

public final class TWXColor {
    @SerializedName("hex")
    private String hex;

    @SerializedName("alpha")
    private double alpha = 1.0;


    public final double getAlpha() {
        return alpha;
    }

    public final String getHex() {
        return hex;
    }

    public final void setAlpha(double alpha) {
        this.alpha = alpha;
    }

    public final void setHex(String hex) {
        this.hex = hex;
    }
}
