/*
 * Text appearance read by Gson: font, colours, corner radius, a border with per-side flags, case
 * transform, alignment and line spacing.
 */
package com.allalin.articlelibrary.data.room.models.style

import com.google.gson.annotations.SerializedName

class TWXTextStyle {
    @SerializedName("font")
    var font: TWXFontStyle? = null

    @SerializedName("textColor")
    var textColor: TWXColor? = null

    @SerializedName("backgroundColor")
    var backgroundColor: TWXColor? = null

    @SerializedName("roundedCorners")
    var roundedCorners: Float = 0f

    @SerializedName("borderColor")
    var borderColor: TWXColor? = null

    /**
     * Nullable, so a missing width can be told apart from zero.
     */
    @SerializedName("borderWidth")
    var borderWidth: Double? = null

    /**
     * These four flags choose which sides of the text get the border.
     */
    @SerializedName("hasTopBorder")
    var isHasTopBorder: Boolean = false

    @SerializedName("hasBottomBorder")
    var isHasBottomBorder: Boolean = false

    @SerializedName("hasLeftBorder")
    var isHasLeftBorder: Boolean = false

    @SerializedName("hasRightBorder")
    var isHasRightBorder: Boolean = false

    /**
     * TWXItemStyle.transformString reads this value; the default "none" matches no case there and
     * leaves text unchanged.
     */
    @SerializedName("textTransform")
    var textTransform: String = "none" //none uppercase lowercase titlecase

    @SerializedName("textAlignment")
    var textAlignment: String? = null

    /**
     * Multiplier on normal line height; the default 1.0 keeps the font's own spacing.
     */
    @SerializedName("lineHeightMultiple")
    var lineHeightMultiple = 1.0
}
