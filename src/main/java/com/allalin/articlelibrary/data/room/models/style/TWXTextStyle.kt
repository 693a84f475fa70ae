package com.allalin.articlelibrary.data.room.models.style

import ca.b_2

class TWXTextStyle {
    @b_2("font")
    var font: TWXFontStyle? = null

    @b_2("textColor")
    var textColor: TWXColor? = null

    @b_2("backgroundColor")
    var backgroundColor: TWXColor? = null

    @b_2("roundedCorners")
    var roundedCorners: Float = 0f

    @b_2("borderColor")
    var borderColor: TWXColor? = null

    /**
     * Nullable, unlike roundedCorners, so an unset width stays distinct from zero.
     */
    @b_2("borderWidth")
    var borderWidth: Double? = null

    @b_2("hasTopBorder")
    var isHasTopBorder: Boolean = false

    @b_2("hasBottomBorder")
    var isHasBottomBorder: Boolean = false

    @b_2("hasLeftBorder")
    var isHasLeftBorder: Boolean = false

    @b_2("hasRightBorder")
    var isHasRightBorder: Boolean = false

    /**
     * These are the modes TWXItemStyle.transformString handles. "none" or any unlisted value
     * leaves text unchanged.
     */
    @b_2("textTransform")
    var textTransform: String = "none" //none uppercase lowercase titlecase

    @b_2("textAlignment")
    var textAlignment: String? = null

    @b_2("lineHeightMultiple")
    var lineHeightMultiple = 1.0
}
