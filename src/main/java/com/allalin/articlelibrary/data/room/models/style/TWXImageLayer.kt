package com.allalin.articlelibrary.data.room.models.style

import ca.b_2

class TWXImageLayer : TWXBaseLayer() {

    @b_2("image")
    var image: String? = null

    @b_2("backgroundColor")
    var backgroundColor: TWXColor? = null

    @b_2("padding")
    var padding: TWXInsets? = null

    /**
     * Stays "scaleToFill" unless another content mode is assigned.
     */
    @b_2("contentMode")
    var contentMode: String = "scaleToFill"

    @b_2("roundedCorners")
    var roundedCorners: Float = 0f
}
