/*
 * A Room callback for a download-icon click on an item. executeQuery loads the collection the item
 * targets, or the item's own collection when it has no target, and caches that collection's items
 * in contentItems. onResult reads that cache, so the same instance must run both steps in order. A
 * non-root, non-offline collection-link that has items is switched to online-on-demand without a
 * dialog.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem

class TWXBaseCollectionActivityToggleDownloadIconClickedOfflineCollectionOptionCallback(
    private val item: TWXContentItem,
    private val activity: TWXBaseCollectionActivity,
    private val callback: TWXCallbackWithResult<Boolean>?
): RoomCallback<Any?> {
    /**
     * Written in executeQuery and read in onResult.
     */
    var contentItems: List<TWXContentItem>? = null

    override fun executeQuery(database: TWXDatabase): Any? {
        // With no target, the item's own collection is returned without loading items, so
        // contentItems stays null and onResult returns early.
        if (item.targetCollectionId == null) {
            val collectionsDao = database.collectionsDao()!!
            return collectionsDao.getById(item.collectionId)
        }

        val collectionsDao = database.collectionsDao()!!
        val collection = collectionsDao.getById(item.targetCollectionId)

        collection?.let {
            val contentItemDao = database.itemDao()
            contentItems = contentItemDao?.getAllFromCollectionId(
                collection.projectId,
                collection.id
            )
        }

        return collection
    }

    override fun onResult(o: Any?) {
        val collection = o as? TWXCollection?
        collection?.let {
            // The "collection-link" comparison is case-sensitive.
            if (it.isRoot || !item.contentType.equals("collection-link", false)) return
            if (contentItems.isNullOrEmpty() || it.isOffline) return

            // The static on-demand flag is set before the toggle starts.
            TWXBaseCollectionActivity.isOnDemand = true
            activity.toggleOfflineOptionCollectionOnlineOnDemandWithoutDialog(
                activity.project!!,
                it,
                callback
            )

        }
    }

}
