package com.allalin.articlelibrary.ui

import android.content.Intent
import android.app.Activity
import android.net.Uri
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import androidx.activity.result.ActivityResultLauncher

class NavigateTpCollectionItemCallback(
        private val collectionName: String,
        private val project: TWXProject,
        private val contentItemName: String?,
        private val urlCallback: TWXUrlNavigator.UrlCallback?,
        private val uri: Uri?,
        private val tpCollectionCallback: TWXUrlNavigator.TpCollectionCallback?,
        private val contentItemId: String?,
        private val pageNumber: Int,
        private val collection: TWXCollection?,
        private val openInNewTab: Boolean,
        private val activity: Activity?,
        private val launcher: ActivityResultLauncher<Intent>):
    RoomCallback<TWXContentItem?> {

    private var myCollection: TWXCollection? = null
    private var myContentItem: TWXContentItem? = null

    /**
     * The resolved collection and any single PDF item are kept in fields for onResult. The return
     * value is the item matching contentItemName in that collection.
     */
    override fun executeQuery(database: TWXDatabase): TWXContentItem? {
        myCollection = database.collectionsDao()?.find(collectionName)

        // A collection that is not free is replaced by its preview collection, if it has one
        if (myCollection != null && myCollection!!.isFree == false) {
            if (myCollection?.previewCollectionId != null && !myCollection?.previewCollectionId.isNullOrEmpty()) {
                myCollection = database.collectionsDao()?.getById(myCollection?.previewCollectionId!!)
            }
        }

        // A collection holding exactly one PDF item that opens as "detail" keeps that item. In
        // onResult it takes precedence over the item found by name.
        if (myCollection != null && database.itemDao()!!.getCount(project.id, myCollection!!.id) == 1) {
            val item = database.itemDao()?.getAll(project.id, myCollection?.id)!!.get(0)

            if (item?.contentType == "pdf" && myCollection!!.openCollectionAs == "detail") {
                myContentItem = item
            }
        }

        return if (myCollection != null) {
            database.itemDao()?.findByCollection(project.id, myCollection!!.id, contentItemName)
        } else {
            null
        }
    }

    override fun onResult(foundItem: TWXContentItem?) {
        // With no collection found, the URI is reported through isNotUrl and the URL callback is
        // not finished.
        if (myCollection == null) {
            urlCallback?.isNotUrl(uri)
            return
        }

        // The item is already open, so only the page changes.
        if (tpCollectionCallback != null && foundItem != null && foundItem.id == contentItemId) {
            tpCollectionCallback.onUrlLoadIsSameContentItem(pageNumber)

            TWXUrlNavigator.finish(urlCallback)
            return
        }

        // The same collection is already shown and the link is not external, so the current screen
        // loads foundItem, which may be null.
        if (tpCollectionCallback != null && collection != null && collection.id == myCollection!!.id && !openInNewTab) {
            tpCollectionCallback.onUrlLoadIsSameCollection(foundItem, pageNumber)

            TWXUrlNavigator.finish(urlCallback)
            return
        }

        // Free items open directly, except in an atomic collection that is not offline
        if (foundItem != null && foundItem.contentType.equals("pdf", true) && myCollection!!.isFree == true && !(myCollection!!.isAtomic && !myCollection!!.isOffline)) {
            // PDFs open with the caller's collection, which may be null.
            TWXNavigator.navigateToContentItem(foundItem, collection, project, pageNumber, activity!!, launcher)
            TWXUrlNavigator.finish(urlCallback)
            return
        }

        // Other free items open with the resolved collection instead.
        if (foundItem != null && myCollection!!.isFree == true && !(myCollection!!.isAtomic && !myCollection!!.isOffline)) {
            TWXNavigator.navigateToContentItem(foundItem, myCollection, project, pageNumber, activity!!, launcher)
            TWXUrlNavigator.finish(urlCallback)
            return
        }

        if (myContentItem == null) {
            myContentItem = foundItem
        }

        // Otherwise the collection view opens, focused on the single PDF item or else on foundItem.
        TWXNavigator.navigateToViewControllerForCollection(myCollection, myContentItem, project, activity!!, true, false, pageNumber, launcher)
        TWXUrlNavigator.finish(urlCallback)
    }
}
