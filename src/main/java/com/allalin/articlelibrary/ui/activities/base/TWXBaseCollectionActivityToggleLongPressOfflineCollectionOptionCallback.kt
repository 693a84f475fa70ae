/*
 * A Room callback for a long press on an item. It resolves a collection from the item: a
 * collection-link uses its target id, or its own collection id when there is no target, and a
 * weblink uses TWXUrlNavigator.getCollectionInWeblink. It then loads that collection's items into
 * contentItems. In onResult, a non-root collection with items is switched back from offline or,
 * when online, is set to on-demand after a dialog.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.ui.TWXUrlNavigator

class TWXBaseCollectionActivityToggleLongPressOfflineCollectionOptionCallback(
    private val item: TWXContentItem,
    private val activity: TWXBaseCollectionActivity,
    private val callback: TWXCallbackWithResult<Boolean>?
): RoomCallback<Any?> {
    /**
     * Filled during executeQuery and read in onResult on the same instance.
     */
    var contentItems: List<TWXContentItem>? = null

    override fun executeQuery(database: TWXDatabase): Any? {
        val isCollectionLink =
            item.contentType.equals("collection-link", false)
        var collection: TWXCollection? = null
        // Any other content type leaves collection null, so onResult does nothing.
        if (isCollectionLink) {
            val collectionsDao = database.collectionsDao()!!
            // Unlike the download-icon path, items are also loaded when the item's own collection
            // is used.
            collection = if (item.targetCollectionId == null) {
                collectionsDao.getById(item.collectionId)
            } else {
                collectionsDao.getById(item.targetCollectionId)
            }
        } else if (item.contentType.equals("weblink", false)) {
            collection = TWXUrlNavigator.getCollectionInWeblink(item, database)
        }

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
            // Root collections are never toggled.
            if (it.isRoot) return
            // When there are no items, or the type is neither collection-link nor weblink
            // (compared case-sensitively), this branch does nothing.
            if (contentItems.isNullOrEmpty() || (!item.contentType.equals("collection-link", false) &&
                        !item.contentType.equals("weblink", false))
            ) ; else if (it.isOffline) {
                // An offline collection is handed to toggleOfflineOptionCollectionOffline,
                // together with the pressed item.
                activity.toggleOfflineOptionCollectionOffline(
                    activity.project!!,
                    collection,
                    item,
                    callback
                )
            } else {
                // The static on-demand flag is set before the dialog is shown.
                TWXBaseCollectionActivity.isOnDemand = true
                activity.toggleOfflineOptionCollectionOnlineOnDemandWithDialog(
                    activity.project!!,
                    it,
                    callback
                )
            }
        }
    }

}
