/*
 * A style layer that draws an image, with optional background colour, padding, content mode and
 * corner radius.
 */
package com.allalin.articlelibrary.data.room.models.style

import com.google.gson.annotations.SerializedName

class TWXImageLayer : TWXBaseLayer() {

    @SerializedName("image")
    var image: String? = null

    @SerializedName("backgroundColor")
    var backgroundColor: TWXColor? = null

    @SerializedName("padding")
    var padding: TWXInsets? = null

    /**
     * Gson keeps this default when the JSON omits the key.
     */
    @SerializedName("contentMode")
    var contentMode: String = "scaleToFill"

    @SerializedName("roundedCorners")
    var roundedCorners: Float = 0f
}
