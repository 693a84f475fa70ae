/*
 * Holds one project's settings (colors, fonts, entitlement server and token, list and search
 * styles, offline and PDF flags) as a Parcelable data class, plus helpers for the entitlement
 * token and for a cached advanced filter log. writeToParcel and CREATOR.createFromParcel must
 * handle the same fields in the same order with the same encodings, or every field after the first
 * mismatch is read wrongly. setEntitlementToken turns the expired marker into an empty token, and
 * hasEntitlementToken then reports false. saveAdvancedFilterLog and hasAdvancedFilterLog share one
 * file path under the caches folder.
 */
package com.allalin.articlelibrary.data.room.models

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.allalin.articlelibrary.kits.TWXFileKit
import java.util.Date

/**
 * Being a data class, equals, hashCode, toString and copy use only these constructor properties,
 * so advancedFilterLog in the body takes no part in them.
 */
data class TWXProject(
    var id: String,
    var titleFontId: String?,
    var tabBarFontId: String?,
    var isFavourite: Boolean,
    var lastVisit: Date? = null,
    var lastRecievedUri: String?,

    var name: String?,
    var mode: String?,
    var jsonEtag: String?,
    var resourceEtag: String?,
    var title: String?,
    var subscriptionType: String?,
    var summary: String?,
    var logoUrl: String?,
    var navBarForegroundColor: String?,
    var navBarBackgroundColor: String?,
    var navBarTintColor: String?,
    var tabBarBackgroundColor: String?,
    var tabBarForegroundColor: String?,
    var appTintColor: String?,
    var supportEmail: String?,
    var promptForAppStoreRating: Boolean,
    var promptForAppUpdates: Boolean,
    var allowSocialSharing: Boolean,
    var googleAnalyticsKey: String?,
    var nextFullReload: Date?,
    var supportedOrientations: String?,
    var entitlementsUrl: String?,
    var entitlementsUrlStyle: String?,
    var entitlementsAutoLogout: Boolean,
    var entitlementsLoginTitle: String?,
    var entitlementsLogoutTitle: String?,
    // Public for the screens that read and write it as a property; the JVM accessor names leave
    // getEntitlementToken/setEntitlementToken below to the functions.
    @get:JvmName("entitlementTokenStored") @set:JvmName("entitlementTokenStored")
    var entitlementToken: String?,
    var titleFontSize: Float,
    var offlineMode: Boolean,
    var privacyPolicyButtonTitle: String?,
    var privacyPolicyUrl: String?,
    var keepAllDataOffline: Boolean,
    var entitlementsLoginDescription: String?,
    var entitlementsLogoutDescription: String?,
    var searchCellStyleId: String?,
    var searchCollectionStyleId: String?,
    var downloadsCellStyleId: String?,
    var downloadsCollectionStyleId: String?,
    var libraryCellStyleId: String?,
    var libraryCollectionStyleId: String?,
    var useHamburgerMenu: Boolean = false,
    var useTabBar: Boolean = false,
    var hamburgerMenuWidth: Float,
    var hamburgerMenuHeight: Float,
    var owner: String?,
    var showUnpublished: Boolean,
    var blurWhenInBackground: Boolean,
    var savePdfReadPosition: Boolean,
    var sendFullPdf: Boolean,
    var searchSortBy: String?,
    var sidebarIconUrl: String?
) : Parcelable {


    // Not written to the parcel and not a constructor property, so a parcel round trip or copy()
    // leaves it null; only saveAdvancedFilterLog reads it.
    private var advancedFilterLog: String? = null

    // Arguments are positional and follow the primary constructor's order: empty id, null for
    // every nullable field, false for every Boolean and 0f for every Float, including the ones
    // that have defaults.
    constructor() : this(
        "", null, null, false, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
        null, null, null, false, false, false, null, null, null, null, null, false, null, null, null, 0f,
        false, null, null, false, null, null, null, null, null, null, null, null, false, false, 0f, 0f,
        null, false, false, false, false, null, null
    )

    // Same defaults as the no-argument constructor, but with the given id.
    constructor(id: String) : this(
        id, null, null, false, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
        null, null, null, false, false, false, null, null, null, null, null, false, null, null, null, 0f,
        false, null, null, false, null, null, null, null, null, null, null, null, false, false, 0f, 0f,
        null, false, false, false, false, null, null
    )

    // The relative path is fixed, so every project resolves to the same file; a null context
    // throws NullPointerException at the !! below.
    fun getAdvancedFilterLogPath(context: Context?): String {
        return TWXFileKit.cachesPath(
            "AllalinContentRepository/advanced_filter_log.html",
            context!!
        )
    }

    fun getEntitlementToken(): String? {
        return entitlementToken
    }

    // The expired-token marker is stored as an empty token.
    fun setEntitlementToken(token: String?) {
        // For example, setEntitlementToken("__token_expired__") stores "", so getEntitlementToken
        // returns "" rather than null and hasEntitlementToken returns false.
        entitlementToken = if (token == ENTITLEMENT_TOKEN_EXPIRED) "" else token
    }

    fun hasEntitlementToken(): Boolean {
        // False for both null and "", so an expired token and a missing one look the same here.
        return !TextUtils.isEmpty(getEntitlementToken())
    }

    fun getEntitlementTokenValue(): String {
        // Null becomes "", so callers always get a non-null string; a missing token and an expired
        // one both give "".
        var token = getEntitlementToken();
        if (token == null) {
            token = ""
        }
        return token
    }

    // The entitlement pages read the value as a property.
    val entitlementTokenValue: String
        // Without the renamed getter, this property's JVM getter would have the same name and
        // signature as getEntitlementTokenValue() and the class would not compile.
        @JvmName("entitlementTokenValueProperty") get() = getEntitlementTokenValue()

    // Entitlements are offered only when the project names an entitlements server.
    fun supportsEntitlements(): Boolean {
        // A null or empty entitlementsUrl gives false.
        return !TextUtils.isEmpty(entitlementsUrl)
    }


    /**
     * Check whether the advanced filter log file exists in the caches folder.
     *
     * @return True if the file was found, false otherwise.
     */
    fun hasAdvancedFilterLog(context: Context?): Boolean {
        // Uses the same path that saveAdvancedFilterLog writes, so after a save with an empty log
        // this returns false.
        val path = getAdvancedFilterLogPath(context)
        return TWXFileKit.fileExists(path)
    }

    fun saveAdvancedFilterLog(context: Context?) {
        val path = getAdvancedFilterLogPath(context)
        // Deleting first means a null or empty log leaves no file from an earlier save behind.
        TWXFileKit.deleteItem(path)
        if (!TextUtils.isEmpty(advancedFilterLog)) {
            try {
                // The log is written as UTF-8 bytes; any exception is rethrown as
                // IllegalStateException that carries only the original exception's text, not the
                // exception itself as its cause.
                TWXFileKit.writeBytesToFile(
                    path,
                    advancedFilterLog!!.toByteArray(Charsets.UTF_8)
                )
            } catch (e: Exception) {
                throw IllegalStateException(e.toString())
            }
        }
    }


    companion object {
        /**
         * Compared by value in setEntitlementToken; passing this string there stores an empty
         * token instead.
         */
        const val ENTITLEMENT_TOKEN_EXPIRED = "__token_expired__"

        @JvmField
        val CREATOR: Parcelable.Creator<TWXProject> =
            object : Parcelable.Creator<TWXProject> {
                // Reads must mirror writeToParcel exactly: Booleans come back from ints (any
                // nonzero is true), Dates through readSerializable (null stays null), and the id
                // uses !!, so a null id in the parcel throws.
                override fun createFromParcel(source: Parcel): TWXProject {
                    return TWXProject(
                        source.readString()!!, source.readString(), source.readString(),
                        source.readInt() != 0, source.readSerializable() as Date?, source.readString(),
                        source.readString(), source.readString(), source.readString(), source.readString(),
                        source.readString(), source.readString(), source.readString(), source.readString(),
                        source.readString(), source.readString(), source.readString(), source.readString(),
                        source.readString(), source.readString(), source.readString(), source.readInt() != 0,
                        source.readInt() != 0, source.readInt() != 0, source.readString(), source.readSerializable() as Date?,
                        source.readString(), source.readString(), source.readString(), source.readInt() != 0,
                        source.readString(), source.readString(), source.readString(), source.readFloat(),
                        source.readInt() != 0, source.readString(), source.readString(), source.readInt() != 0,
                        source.readString(), source.readString(), source.readString(), source.readString(),
                        source.readString(), source.readString(), source.readString(), source.readString(),
                        source.readInt() != 0, source.readInt() != 0, source.readFloat(), source.readFloat(),
                        source.readString(), source.readInt() != 0, source.readInt() != 0, source.readInt() != 0,
                        source.readInt() != 0, source.readString(), source.readString()
                    )
                }

                override fun newArray(size: Int): Array<TWXProject?> {
                    return arrayOfNulls(size)
                }
            }
    }


    // This is an overload, not an override of equals(Any?): it runs only when the argument's
    // static type is TWXProject and compares just id, isFavourite and title, while collections and
    // == use the generated equality over all constructor fields.
    fun equals(project: TWXProject): Boolean {
        return this.id == project.id && this.isFavourite == project.isFavourite && this.title ==
            project.title
    }


    // No file descriptors are written, so no content flags are reported.
    override fun describeContents() = 0
    // Adding or reordering a field means changing this method, createFromParcel and both secondary
    // constructors together.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(titleFontId)
        dest.writeString(tabBarFontId)
        // Booleans go out as 1 or 0, matching the readInt() != 0 checks in createFromParcel.
        dest.writeInt((if (isFavourite) 1 else 0))
        dest.writeSerializable(lastVisit)
        dest.writeString(lastRecievedUri)
        dest.writeString(name)
        dest.writeString(mode)
        dest.writeString(jsonEtag)
        dest.writeString(resourceEtag)
        dest.writeString(title)
        dest.writeString(subscriptionType)
        dest.writeString(summary)
        dest.writeString(logoUrl)
        dest.writeString(navBarForegroundColor)
        dest.writeString(navBarBackgroundColor)
        dest.writeString(navBarTintColor)
        dest.writeString(tabBarBackgroundColor)
        dest.writeString(tabBarForegroundColor)
        dest.writeString(appTintColor)
        dest.writeString(supportEmail)
        dest.writeInt((if (promptForAppStoreRating) 1 else 0))
        dest.writeInt((if (promptForAppUpdates) 1 else 0))
        dest.writeInt((if (allowSocialSharing) 1 else 0))
        dest.writeString(googleAnalyticsKey)
        dest.writeSerializable(nextFullReload)
        dest.writeString(supportedOrientations)
        dest.writeString(entitlementsUrl)
        dest.writeString(entitlementsUrlStyle)
        dest.writeInt((if (entitlementsAutoLogout) 1 else 0))
        dest.writeString(entitlementsLoginTitle)
        dest.writeString(entitlementsLogoutTitle)
        // Writes the stored value directly, so a marker assigned through the property rather than
        // setEntitlementToken travels through the parcel unchanged.
        dest.writeString(entitlementToken)
        dest.writeFloat(titleFontSize)
        dest.writeInt((if (offlineMode) 1 else 0))
        dest.writeString(privacyPolicyButtonTitle)
        dest.writeString(privacyPolicyUrl)
        dest.writeInt((if (keepAllDataOffline) 1 else 0))
        dest.writeString(entitlementsLoginDescription)
        dest.writeString(entitlementsLogoutDescription)
        dest.writeString(searchCellStyleId)
        dest.writeString(searchCollectionStyleId)
        dest.writeString(downloadsCellStyleId)
        dest.writeString(downloadsCollectionStyleId)
        dest.writeString(libraryCellStyleId)
        dest.writeString(libraryCollectionStyleId)
        dest.writeInt((if (useHamburgerMenu) 1 else 0))
        dest.writeInt((if (useTabBar) 1 else 0))
        dest.writeFloat(hamburgerMenuWidth)
        dest.writeFloat(hamburgerMenuHeight)
        dest.writeString(owner)
        dest.writeInt((if (showUnpublished) 1 else 0))
        dest.writeInt((if (blurWhenInBackground) 1 else 0))
        dest.writeInt((if (savePdfReadPosition) 1 else 0))
        dest.writeInt((if (sendFullPdf) 1 else 0))
        dest.writeString(searchSortBy)
        dest.writeString(sidebarIconUrl)
    }

}
