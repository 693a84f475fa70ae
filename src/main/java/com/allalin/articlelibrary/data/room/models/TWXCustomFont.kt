/*
 * Describes a downloadable custom font owned by a project, stored in the Room table
 * "TWXCustomFont" and passable between components as a Parcelable. getFontPath builds the local
 * file path from the id and fontType. getTypeface loads that path through TWXFontKit, and
 * isDownloaded checks whether a file exists there, so both read the same file.
 */
package com.allalin.articlelibrary.data.room.models

import android.content.Context
import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXFontKit

/**
 * Removing the parent TWXProject deletes its fonts through the cascade.
 */
@Entity(
    tableName = "TWXCustomFont",
    foreignKeys = [ForeignKey(entity = TWXProject::class, parentColumns = ["id"], childColumns = ["projectId"], onDelete = ForeignKey.CASCADE)]
)
data class TWXCustomFont(

    @PrimaryKey
    var id: String,

    var fontType: String? = null,

    var checksum: String? = null,

    @ColumnInfo(index = true)
    var projectId: String? = null

) : Parcelable {

    /**
     * Field order must match writeToParcel. A null id in the parcel throws NullPointerException at
     * the !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(fontType)
        parcel.writeString(checksum)
        parcel.writeString(projectId)
    }

    // Two fonts are equal when all their fields are equal.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TWXCustomFont) return false
        return id == other.id && fontType == other.fontType && checksum == other.checksum && projectId == other.projectId
    }

    /**
     * Uses the usual 31-multiplier chain, with each null field adding 0, and covers the same four
     * fields that equals compares.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (fontType?.hashCode() ?: 0)
        result = 31 * result + (checksum?.hashCode() ?: 0)
        result = 31 * result + (projectId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TWXCustomFont(id=$id, fontType=$fontType, checksum=$checksum, projectId=$projectId)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Appends "/<id>.<fontType>" to the fonts directory, so id "abc" with fontType "ttf" gives
     * "<fontsPath>/abc.ttf". A null context throws NullPointerException at the !!.
     */
    fun getFontPath(context: Context?): String {
        return TWXFileKit.fontsPath(context!!) + "/$id.$fontType"
    }

    fun getTypeface(context: Context?): Typeface? {
        return TWXFontKit.getFontFromPath(getFontPath(context))
    }

    /**
     * Only checks that a file exists at the computed path; it does not compare the checksum.
     */
    fun isDownloaded(context: Context?): Boolean {
        val path = getFontPath(context)
        return TWXFileKit.fileExists(path)
    }

    companion object CREATOR : Parcelable.Creator<TWXCustomFont> {
        override fun createFromParcel(parcel: Parcel): TWXCustomFont {
            return TWXCustomFont(parcel)
        }

        override fun newArray(size: Int): Array<TWXCustomFont?> {
            return arrayOfNulls(size)
        }
    }
}
