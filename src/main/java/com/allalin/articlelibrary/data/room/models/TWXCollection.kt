/*
 * Stores one collection as a Room entity and lets it pass between Android components as a
 * Parcelable. writeToParcel fixes the parcel layout and Creator.createFromParcel reads it back
 * field by field, so the two must change together, matching the count and kind of every write.
 * Nullable Boolean and Int fields go out as a presence flag, followed by the value only when there
 * is one. isPurchased grants access by checking the free flag first, then the in-app purchase kit,
 * then saved preferences.
 */
package com.allalin.articlelibrary.data.room.models

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.kits.TWXInAppPurchasesKit

@Entity
data class TWXCollection(
        @PrimaryKey var id: String,
        var paidCollectionId: String?,
        var previewCollectionId: String?,
        var collectionStyleId: String?,
        var projectId : String?,
        var name : String?,
        var title : String?,
        var isFree : Boolean?,
        var isMostRecent : Boolean,
        var isRoot : Boolean,
        var requiresEntitlements : Boolean,
        var productIdentifier : String?,
        var sortMode : String?,
        var openCollectionAs : String?,
        var previousOpenCollectionAs : String?,
        var sortOrder: Long,
        var purchaseTitle: String?,
        var purchaseInfo: String?,
        var isOffline: Boolean,
        var isAtomic: Boolean,
        var publishedOn: Int?,
        var createdOn: Int?,
        var isHamburgerMenu: Boolean,
        var isTabBar: Boolean) : Parcelable {


    /**
     * Builds a collection known only by its id: every nullable field is null, every Boolean is
     * false and sortOrder is 0.
     */
    constructor(id: String) : this(id, null, null, null, null, null, null, null, false, false, false, null, null, null, null, 0, null, null, false, false, null, null, false, false)

    /**
     * Returns at the first check that passes, so a later check runs only when the earlier ones
     * fail. productIdentifier must be non-null unless isFree is true, and context must be non-null
     * once the purchase kit does not report the product, since both are forced with !!.
     */
    fun isPurchased(context: Context?): Boolean {

        when {
            isFree == true -> return true
            TWXInAppPurchasesKit.productIdentiferIsPurchased(productIdentifier!!) -> return true
            TWXPreferences.isRegisteredAsPurchase(productIdentifier, context!!) -> return true
            else -> return false
        }

    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(paidCollectionId)
        dest.writeString(previewCollectionId)
        dest.writeString(collectionStyleId)
        dest.writeString(projectId)
        dest.writeString(name)
        dest.writeString(title)
        // A null isFree writes a single 0, while a value writes 1 and then the value, so false
        // becomes the pair 1, 0 and true the pair 1, 1.
        if (isFree == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (isFree == true) 1 else 0)
        }
        dest.writeInt(if (isMostRecent) 1 else 0)
        dest.writeInt(if (isRoot) 1 else 0)
        dest.writeInt(if (requiresEntitlements) 1 else 0)
        dest.writeString(productIdentifier)
        dest.writeString(sortMode)
        dest.writeString(openCollectionAs)
        dest.writeString(previousOpenCollectionAs)
        dest.writeLong(sortOrder)
        dest.writeString(purchaseTitle)
        dest.writeString(purchaseInfo)
        dest.writeInt(if (isOffline) 1 else 0)
        dest.writeInt(if (isAtomic) 1 else 0)
        // The timestamps use the same presence scheme: a publishedOn of 42 writes 1 then 42, while
        // null writes only 0, so the reader must check the flag before reading a second int.
        if (publishedOn == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(publishedOn!!)
        }

        if (createdOn == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(createdOn!!)
        }

        dest.writeInt(if (isHamburgerMenu) 1 else 0)
        dest.writeInt(if (isTabBar) 1 else 0)
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    // Reads the fields in the same order as writeToParcel writes them
    class Creator : Parcelable.Creator<TWXCollection> {
        /**
         * The id is read with !! because writeToParcel always writes the non-null primary key
         * first.
         */
        override fun createFromParcel(parcel: Parcel): TWXCollection {
            return TWXCollection(
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt().let { if (it == 0) null else parcel.readInt() },
                    parcel.readInt().let { if (it == 0) null else parcel.readInt() },
                    parcel.readInt() != 0,
                    parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<TWXCollection?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TWXCollection> = Creator()
    }
}
