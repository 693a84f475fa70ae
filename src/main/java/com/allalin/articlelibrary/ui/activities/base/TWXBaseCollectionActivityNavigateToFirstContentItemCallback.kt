/*
 * A Room callback that picks the content item with the lowest sortOrder in a collection and opens
 * it. Weblinks go to activity.navigateToWebLink. Other items go through TWXNavigator, unless the
 * collection opens as "detail".
 */
package com.allalin.articlelibrary.ui.activities.base

import android.app.Activity

import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.ui.TWXNavigator

class TWXBaseCollectionActivityNavigateToFirstContentItemCallback(
    val project: TWXProject,
    val collection: TWXCollection?,
    val activity: TWXBaseCollectionActivity
) : RoomCallback<Any?> {
    override fun executeQuery(database: TWXDatabase): TWXContentItem? {
        val dao = database.itemDao()!!
        // The collection must be non-null here, and the DAO result must be an ArrayList, or the
        // cast throws.
        val contentItems = dao.getAllFromCollectionId(project.id, collection!!.id) as ArrayList<TWXContentItem>
        // The sort is ascending: for sortOrders 3, 1 and 2, the item with 1 comes first.
        val sortedByDescending = contentItems.sortedBy { it.sortOrder }

        // An empty collection gives null, and onResult then does nothing.
        return sortedByDescending.firstOrNull()
    }

    override fun onResult(o: Any?) {
        val contentItem = o as TWXContentItem?
        contentItem?.let {
            // Data is reloaded before any navigation, with an empty completion block.
            activity.reloadData { }

            if (contentItem.contentType == "weblink") {
                activity.navigateToWebLink(contentItem)
                return
            }
            // The comparison ignores case, so "Detail" also skips navigation.
            if (!collection!!.openCollectionAs.equals(
                    "detail",
                    true
                )
            ) {
                TWXNavigator.navigateToContentItem(
                    contentItem,
                    collection,
                    project,
                    activity.itemPageNumber,
                    activity.context as Activity,
                    activity.launcher
                )
            }
        }
    }
}
