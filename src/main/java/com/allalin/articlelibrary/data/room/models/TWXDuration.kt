/*
 * Holds one duration entry, a title, summary and product identifier belonging to a project, as a
 * row in the Room table "TWXDuration" that can also be sent in a Parcel. Unlike the other models
 * here, no constructor parameter has a default, so callers must pass every value, though all
 * fields except id may be null.
 */
package com.allalin.articlelibrary.data.room.models

import android.os.Parcel
import android.os.Parcelable

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

/**
 * Rows are deleted automatically when their TWXProject is deleted, and projectId is indexed for
 * lookups by project.
 */
@Entity(
    tableName = "TWXDuration",
    foreignKeys = [ForeignKey(
        entity = TWXProject::class,
        parentColumns = arrayOf("id"),
        childColumns = arrayOf("projectId"),
        onDelete = ForeignKey.CASCADE
    )]
)
data class TWXDuration(

    @PrimaryKey
    var id: String,

    @ColumnInfo(index = true)
    var projectId: String?,

    var title: String?,

    var summary: String?,

    var productIdentifier: String?

) : Parcelable {

    // Reads the five strings in the order writeToParcel wrote them. The id read uses !!, so a null
    // id in the parcel throws NullPointerException.
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(projectId)
        parcel.writeString(title)
        parcel.writeString(summary)
        parcel.writeString(productIdentifier)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Compares all five fields, with nulls equal only to nulls, which matches the fields hashCode
    // combines.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TWXDuration) return false

        if (id != other.id) return false
        if (projectId != other.projectId) return false
        if (title != other.title) return false
        if (summary != other.summary) return false
        if (productIdentifier != other.productIdentifier) return false

        return true
    }

    // Each nullable field contributes 0 when null, so two entries that differ only in which fields
    // are null can still share a hash but will not be equal.
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (projectId?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (summary?.hashCode() ?: 0)
        result = 31 * result + (productIdentifier?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TWXDuration(id=$id, projectId=$projectId, title=$title, summary=$summary, productIdentifier=$productIdentifier)"
    }

    // The companion named CREATOR gives the class the static field Android's Parcel machinery uses
    // to rebuild a TWXDuration from a parcel.
    companion object CREATOR : Parcelable.Creator<TWXDuration> {
        override fun createFromParcel(parcel: Parcel): TWXDuration {
            return TWXDuration(parcel)
        }

        override fun newArray(size: Int): Array<TWXDuration?> {
            return arrayOfNulls(size)
        }
    }
}
