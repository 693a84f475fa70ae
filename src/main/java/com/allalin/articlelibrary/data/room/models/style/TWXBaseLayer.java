/*
 * Gson model for settings shared by style layers, a position string and a relative size read from
 * keys of the same name; TWXLineLayer and TWXTextLayer extend it.
 */
package com.allalin.articlelibrary.data.room.models.style;

import com.google.gson.annotations.SerializedName;

public class TWXBaseLayer {
    @SerializedName("position")
    private String position;
    @SerializedName("relativeSize")
    private double relativeSize = 1.0;


    public final String getPosition() {
        return position;
    }


    public final double getRelativeSize() {
        return relativeSize;
    }

    public final void setPosition(String position) {
        this.position = position;
    }

    public final void setRelativeSize(double relativeSize) {
        this.relativeSize = relativeSize;
    }
}
