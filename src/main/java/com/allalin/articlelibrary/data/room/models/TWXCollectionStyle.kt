/*
 * Stores one collection-view style per row in the Room table "TWXCollectionStyle", tied to a
 * project by projectId, and lets that style travel between Android components as a Parcelable. The
 * Parcel constructor and writeToParcel read and write the sixteen fields in one fixed order, so
 * both must change together. equals, hashCode and toString are written out by hand and cover the
 * same sixteen fields that the data class constructor declares. Booleans travel through the parcel
 * as ints, with 1 meaning true.
 */
package com.allalin.articlelibrary.data.room.models

import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

import java.util.Objects

/**
 * Deleting a TWXProject row cascades to its styles, and the index on projectId lets Room find a
 * project's styles without scanning the table.
 */
@Entity(
    tableName = "TWXCollectionStyle",
    foreignKeys = [ForeignKey(entity = TWXProject::class, parentColumns = ["id"], childColumns = ["projectId"], onDelete = ForeignKey.CASCADE)]
)
data class TWXCollectionStyle(

    @PrimaryKey
    var id: String,

    @ColumnInfo(index = true)
    var projectId: String? = "",

    var numberOfColumns: Int = 0,

    var allowSwipingInDetailView: Boolean = true,

    var showScrollbars: Boolean = true,

    var paddingTop: Float = 0f,

    var paddingRight: Float = 0f,

    var paddingBottom: Float = 0f,

    var paddingLeft: Float = 0f,

    var spacingHorizontal: Int = 0,

    var spacingVertical: Int = 0,

    var scrollDirection: String? = null,

    var backgroundColor: String? = null,

    var textColor: String? = null,

    var backgroundImage: String? = null,
    var hamburgerMenuWidth: Int = 300

) : Parcelable {

    /**
     * Reads values in exactly the order writeToParcel wrote them, so any change in order shifts
     * every later field. A boolean is true for any nonzero int. The id read uses !!, so a null
     * string there throws NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    )

    /**
     * The write order here is the parcel format that the Parcel constructor expects. A new field
     * must go in the same position in both places, for example after hamburgerMenuWidth in each.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(projectId)
        parcel.writeInt(numberOfColumns)
        parcel.writeInt(if (allowSwipingInDetailView) 1 else 0)
        parcel.writeInt(if (showScrollbars) 1 else 0)
        parcel.writeFloat(paddingTop)
        parcel.writeFloat(paddingRight)
        parcel.writeFloat(paddingBottom)
        parcel.writeFloat(paddingLeft)
        parcel.writeInt(spacingHorizontal)
        parcel.writeInt(spacingVertical)
        parcel.writeString(scrollDirection)
        parcel.writeString(backgroundColor)
        parcel.writeString(textColor)
        parcel.writeString(backgroundImage)
        parcel.writeInt(hamburgerMenuWidth)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Floats are compared with compareTo rather than ==, so two NaN paddings count as equal while
     * 0.0f and -0.0f do not. This agrees with the boxed Float hash codes that Objects.hash uses,
     * so equal objects get equal hashes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as TWXCollectionStyle

        if (numberOfColumns != other.numberOfColumns) {
            return false
        }

        if (allowSwipingInDetailView != other.allowSwipingInDetailView) {
            return false
        }

        if (showScrollbars != other.showScrollbars) {
            return false
        }

        if (other.paddingTop.compareTo(paddingTop) != 0) {
            return false
        }

        if (other.paddingRight.compareTo(paddingRight) != 0) {
            return false
        }

        if (other.paddingBottom.compareTo(paddingBottom) != 0) {
            return false
        }

        if (other.paddingLeft.compareTo(paddingLeft) != 0) {
            return false
        }

        if (spacingHorizontal != other.spacingHorizontal) {
            return false
        }

        if (spacingVertical != other.spacingVertical) {
            return false
        }

        if (id != other.id) {
            return false
        }

        if (projectId != other.projectId) {
            return false
        }

        if (scrollDirection != other.scrollDirection) {
            return false
        }

        if (backgroundColor != other.backgroundColor) {
            return false
        }

        if (textColor != other.textColor) {
            return false
        }

        if (backgroundImage != other.backgroundImage) {
            return false
        }

        if (hamburgerMenuWidth != other.hamburgerMenuWidth) {
            return false
        }

        return true
    }

    /**
     * Objects.hash boxes every field into a varargs array and combines the hashes in argument
     * order, and a null String contributes 0.
     */
    override fun hashCode(): Int {
        return Objects.hash(
            id,
            projectId,
            numberOfColumns,
            allowSwipingInDetailView,
            showScrollbars,
            paddingTop,
            paddingRight,
            paddingBottom,
            paddingLeft,
            spacingHorizontal,
            spacingVertical,
            scrollDirection,
            backgroundColor,
            textColor,
            backgroundImage,
            hamburgerMenuWidth
        )
    }

    override fun toString(): String {
        return "TWXCollectionStyle(id=$id, projectId=$projectId, numberOfColumns=$numberOfColumns, allowSwipingInDetailView=$allowSwipingInDetailView, showScrollbars=$showScrollbars, paddingTop=$paddingTop, paddingRight=$paddingRight, paddingBottom=$paddingBottom, paddingLeft=$paddingLeft, spacingHorizontal=$spacingHorizontal, spacingVertical=$spacingVertical, scrollDirection=$scrollDirection, backgroundColor=$backgroundColor, textColor=$textColor, backgroundImage=$backgroundImage, hamburgerMenuWidth=$hamburgerMenuWidth)"
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android's Parcel
     * machinery looks up when it unparcels a TWXCollectionStyle.
     */
    companion object CREATOR : Parcelable.Creator<TWXCollectionStyle> {
        override fun createFromParcel(parcel: Parcel): TWXCollectionStyle {
            return TWXCollectionStyle(parcel)
        }

        /**
         * Returns an array of nulls of the requested size for the caller to fill.
         */
        override fun newArray(size: Int): Array<TWXCollectionStyle?> {
            return arrayOfNulls(size)
        }
    }
}
