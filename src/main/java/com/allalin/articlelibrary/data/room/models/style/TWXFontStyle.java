/*
 * Gson model of a font choice: a string id and a numeric size, read from keys of the same name.
 */
package com.allalin.articlelibrary.data.room.models.style;

import com.google.gson.annotations.SerializedName;

public final class TWXFontStyle {

    @SerializedName("id")
    private String id;

    @SerializedName("size")
    private double size = 16.0;


    public final String getId() {
        return id;
    }


    public final double getSize() {
        return size;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setSize(double size) {
        this.size = size;
    }
}
