/*
 * Gson model of four edge values (bottom, left, right and top), used as padding and margins by the
 * layer and layout models.
 */
package com.allalin.articlelibrary.data.room.models.style;

import com.google.gson.annotations.SerializedName;

public final class TWXInsets {
    /**
     * Boxed Double fields stay null for any side the JSON omits, so each getter can return null,
     * and unboxing that into a double would throw.
     */
    @SerializedName("bottom")
    private Double bottom;

    @SerializedName("left")
    private Double left;

    @SerializedName("right")
    private Double right;

    @SerializedName("top")
    private Double top;


    public final Double getBottom() {
        return bottom;
    }


    public final Double getLeft() {
        return left;
    }

    public final Double getRight() {
        return right;
    }

    public final Double getTop() {
        return top;
    }

    public final void setBottom(Double bottom) {
        this.bottom = bottom;
    }

    public final void setLeft(Double left) {
        this.left = left;
    }

    public final void setRight(Double right) {
        this.right = right;
    }

    public final void setTop(Double top) {
        this.top = top;
    }
}
