/*
 * Gson model of a line layer: it adds a line color, a line position string, a width and padding
 * insets to the position and relative size inherited from TWXBaseLayer.
 */
package com.allalin.articlelibrary.data.room.models.style;

import com.google.gson.annotations.SerializedName;

public final class TWXLineLayer extends TWXBaseLayer{
    @SerializedName("lineColor")
    private TWXColor lineColor;

    @SerializedName("linePosition")
    private String linePosition;

    /**
     * Defaults to 1.0 when the key is absent.
     */
    @SerializedName("lineWidth")
    private double lineWidth = 1.0;

    /**
     * Null if the JSON has no padding object; no key here repeats one in TWXBaseLayer, which Gson
     * requires because it maps inherited fields too.
     */
    @SerializedName("padding")
    private TWXInsets padding;


    public final TWXColor getLineColor() {
        return lineColor;
    }


    public final String getLinePosition() {
        return linePosition;
    }


    public final double getLineWidth() {
        return lineWidth;
    }


    public final TWXInsets getPadding() {
        return padding;
    }

    public final void setLineColor(TWXColor lineColor) {
        this.lineColor = lineColor;
    }

    public final void setLinePosition(String linePosition) {
        this.linePosition = linePosition;
    }

    public final void setLineWidth(double lineWidth) {
        this.lineWidth = lineWidth;
    }

    public final void setPadding(TWXInsets padding) {
        this.padding = padding;
    }
}
