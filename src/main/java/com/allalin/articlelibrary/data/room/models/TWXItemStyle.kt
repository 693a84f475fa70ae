/*
 * Holds one item's layout and drawing style as Gson reads it from JSON: grid spans, row height,
 * background colour, image, text, status and line layers, corner radius and a table-of-contents
 * style. projectId has no SerializedName annotation, so Gson matches it by its field name. equals
 * and hashCode both use the same nine fields. statusLayers, roundedCorners and tocStyle are left
 * out, so two styles that differ only there compare equal and hash alike.
 */
package com.allalin.articlelibrary.data.room.models

import com.google.gson.annotations.SerializedName
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.style.TWXColor
import com.allalin.articlelibrary.data.room.models.style.TWXImageLayer
import com.allalin.articlelibrary.data.room.models.style.TWXLineLayer
import com.allalin.articlelibrary.data.room.models.style.TWXTextLayer
import com.allalin.articlelibrary.data.room.models.style.TWXTocStyle
import com.allalin.articlelibrary.util.categories.TWXString
import java.io.Serializable
import java.util.Locale
import java.util.Objects

class TWXItemStyle : TWXIStyle, Serializable {

    @SerializedName("id") var id: String = ""
    @SerializedName("colSpan") override var colSpan: Double = 0.0
    @SerializedName("rowSpan") override var rowSpan: Double = 0.0
    @SerializedName("rowHeight") override var rowHeight: Double = 0.0

    @SerializedName("backgroundColor")
    var backgroundColor: TWXColor? = null

    @SerializedName("imageLayers")
    var imageLayers: List<TWXImageLayer>? = null

    @SerializedName("textLayers")
    var textLayers: List<TWXTextLayer>? = null

    @SerializedName("statusLayers")
    var statusLayers: List<TWXTextLayer>? = null

    @SerializedName("lineLayers")
    var lineLayers: List<TWXLineLayer>? = null

    @SerializedName("roundedCorners")
    var roundedCorners: Float = 0f

    @SerializedName("tocStyle")
    var tocStyle: TWXTocStyle? = null

    var projectId: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this.javaClass != other.javaClass) return false
        val that: TWXItemStyle = other as TWXItemStyle
        // Double compareTo orders values totally, so NaN matches NaN and 0.0 differs from -0.0,
        // which agrees with the boxed values hashed below.
        return (that.colSpan.compareTo(colSpan) == 0
                && that.rowSpan.compareTo(rowSpan) == 0
                && that.rowHeight.compareTo(rowHeight) == 0
                && id == that.id
                && projectId == that.projectId
                && backgroundColor == that.backgroundColor
                && imageLayers == that.imageLayers
                && textLayers == that.textLayers
                && lineLayers == that.lineLayers)
    }

    override fun hashCode(): Int {
        // Hashes exactly the fields equals compares, so equal styles give equal hashes in sets and
        // maps.
        return Objects.hash(id, colSpan, projectId, rowSpan, rowHeight, backgroundColor, imageLayers, textLayers, lineLayers)
    }

    /**
     * Matches the keyword exactly and case-sensitively; "none" or any unknown value returns the
     * input unchanged, e.g. ("Hello", "uppercase") gives "HELLO". Case mapping follows the
     * device's default locale, and a null from toTitleCase throws.
     */
    fun transformString(remapString: String, textTransform: String): String {
        return when (textTransform) {
            "uppercase" -> remapString.uppercase(Locale.getDefault())
            "lowercase" -> remapString.lowercase(Locale.getDefault())
            "titlecase" -> TWXString.toTitleCase(remapString)!!
            else -> remapString
        }
    }
}
