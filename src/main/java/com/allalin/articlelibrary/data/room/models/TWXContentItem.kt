package com.allalin.articlelibrary.data.room.models

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXInAppPurchasesKit
import java.io.File
import java.util.Date

/**
 * One content item of a collection (table content_items): an article, PDF, image, movie, web
 * link, placeholder or collection link, with the place of its downloaded files under
 * TWXFileKit.localPath/<id>.
 */
data class TWXContentItem(
    var id: String,
    var projectId: String?,
    var collectionId: String?,
    var cellStyleId: String?,
    var targetContentItemId: String?,
    var targetCollectionId: String?,
    var name: String?,
    var title: String?,
    var articleUrl: String?,
    var sharingText: String?,
    var isFree: Boolean,
    var isMostRecent: Boolean,
    var productIdentifier: String?,
    var contentSize: Long,
    var contentVersion: Long,
    var lastVisit: Date?,
    var isShowInToc: Boolean,
    var isShowInBrowse: Boolean,
    var isShowInDetail: Boolean,
    var hasContent: Boolean,
    var contentData: String?,
    var contentUrlString: String?,
    var contentType: String?,
    var contentTemplate: String?,
    @get:JvmName("textLibraryMap")
    var textLibrary: Map<String, String>,
    var imageLibrary: Map<String, String>,
    var previewImageLibrary: Map<String, String>,
    var diskUsage: Long,
    var sortOrder: Long,
    var purchaseTitle: String?,
    var purchaseInfo: String?,
    var publishedOn: Int?,
    var createdOn: Int?,
    var updatedOn: Int?
) : Parcelable {

    /**
     * An item with only its id set: texts null, flags false, numbers 0, libraries empty.
     */
    constructor(id: String) : this(
        id, null, null, null, null, null, null, null, null, null, false, false, null, 0, 0, null, false, false,
        false, false, null, null, null, null, HashMap(), HashMap(), HashMap(), 0, 0, null, null, null, null, null
    )

    /** Placeholders are shown but do not react to a tap. */
    val isHighlightable: Boolean
        get() = contentType != "placeholder"

    /** Content that is fetched as a file (a zip to unpack, or the PDF or image itself). */
    @get:JvmName("isPackagedValue")
    val isPackaged: Boolean
        get() = isPackaged()

    fun isPackaged(): Boolean {
        return contentType in listOf("article", "indesign-article", "embedded-webviewer", "pdf", "image")
    }

    fun getTextLibrary(): Map<String, String> {
        return textLibrary
    }

    /** Same rule as TWXCollection.isPurchased: free, bought in the app or registered as bought. */
    fun isPurchased(context: Context?): Boolean {
        return when {
            isFree -> true
            productIdentifier.isNullOrEmpty() -> false
            TWXInAppPurchasesKit.productIdentiferIsPurchased(productIdentifier!!) -> true
            else -> TWXPreferences.isRegisteredAsPurchase(productIdentifier, context!!)
        }
    }

    fun hasImage(key: String?): Boolean {
        return !imageLibrary[key].isNullOrEmpty() || !previewImageLibrary[key].isNullOrEmpty()
    }

    /**
     * The URL of the image stored under key; the preview library's image when preview is set and
     * it has one. Online, the wanted size goes along as the size parameter.
     */
    fun getImage(key: String?, online: Boolean, width: Int, height: Int, preview: Boolean): String? {
        val url = (if (preview) previewImageLibrary[key] else null) ?: imageLibrary[key] ?: return null
        if (!online || width <= 0 || height <= 0) {
            return url
        }
        return url + (if (url.contains("?")) "&" else "?") + "size=" + width + "x" + height
    }

    fun getCoverImageUrl(online: Boolean, width: Int, height: Int): String? {
        return getImage("cover", online, width, height, false)
    }

    /** The folder that holds this item's files. */
    fun localFolder(context: Context): String {
        return TWXFileKit.localPath(context) + File.separator + id
    }

    /** Where a download is written until it is complete. */
    fun localTempPath(context: Context): String {
        return localFolder(context) + File.separator + id + ".download"
    }

    /** Where a PDF, image or movie is kept once downloaded. */
    fun zipPath(context: Context): String {
        return localFolder(context) + File.separator + id + "." + contentType
    }

    /** The downloaded content: the file itself for a PDF, image or movie, else the unpacked folder. */
    fun localPath(context: Context): String {
        return if (contentType == "pdf" || contentType == "image" || contentType == "movie") {
            zipPath(context)
        } else {
            localFolder(context) + File.separator + id
        }
    }

    fun localURL(context: Context): String {
        return localPath(context)
    }

    fun isDownloaded(context: Context): Boolean {
        return TWXFileKit.fileExists(localPath(context))
    }

    fun updateDiskUsage(context: Context) {
        diskUsage = TWXFileKit.fileSize(localFolder(context))
    }

    fun clearDiskCache(context: Context) {
        TWXFileKit.deleteRecursive(localFolder(context))
    }

    /** Files may go unless the item's collection is kept offline or the project keeps everything offline. */
    fun mayBeDeleted(database: TWXDatabase): Boolean {
        val collection = database.collectionsDao().getById(collectionId)
        val project = database.projectsDao().getProjectById(projectId)
        return collection?.isOffline != true && project?.keepAllDataOffline != true
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(projectId)
        dest.writeString(collectionId)
        dest.writeString(cellStyleId)
        dest.writeString(targetContentItemId)
        dest.writeString(targetCollectionId)
        dest.writeString(name)
        dest.writeString(title)
        dest.writeString(articleUrl)
        dest.writeString(sharingText)
        dest.writeInt(if (isFree) 1 else 0)
        dest.writeInt(if (isMostRecent) 1 else 0)
        dest.writeString(productIdentifier)
        dest.writeLong(contentSize)
        dest.writeLong(contentVersion)
        dest.writeSerializable(lastVisit)
        dest.writeInt(if (isShowInToc) 1 else 0)
        dest.writeInt(if (isShowInBrowse) 1 else 0)
        dest.writeInt(if (isShowInDetail) 1 else 0)
        dest.writeInt(if (hasContent) 1 else 0)
        dest.writeString(contentData)
        dest.writeString(contentUrlString)
        dest.writeString(contentType)
        dest.writeString(contentTemplate)
        dest.writeSerializable(HashMap(textLibrary))
        dest.writeSerializable(HashMap(imageLibrary))
        dest.writeSerializable(HashMap(previewImageLibrary))
        dest.writeLong(diskUsage)
        dest.writeLong(sortOrder)
        dest.writeString(purchaseTitle)
        dest.writeString(purchaseInfo)
        dest.writeValue(publishedOn)
        dest.writeValue(createdOn)
        dest.writeValue(updatedOn)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TWXContentItem> = object : Parcelable.Creator<TWXContentItem> {
            @Suppress("UNCHECKED_CAST", "DEPRECATION")
            override fun createFromParcel(source: Parcel): TWXContentItem {
                val loader = TWXContentItem::class.java.classLoader
                return TWXContentItem(
                    source.readString()!!, source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString(), source.readInt() != 0, source.readInt() != 0,
                    source.readString(), source.readLong(), source.readLong(), source.readSerializable() as Date?,
                    source.readInt() != 0, source.readInt() != 0, source.readInt() != 0, source.readInt() != 0,
                    source.readString(), source.readString(), source.readString(), source.readString(),
                    source.readSerializable() as Map<String, String>, source.readSerializable() as Map<String, String>,
                    source.readSerializable() as Map<String, String>, source.readLong(), source.readLong(),
                    source.readString(), source.readString(), source.readValue(loader) as Int?,
                    source.readValue(loader) as Int?, source.readValue(loader) as Int?
                )
            }

            override fun newArray(size: Int): Array<TWXContentItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
