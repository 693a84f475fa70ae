/*
 * A Room callback that finds content items whose target collection is the given collection of the
 * given project and stores the first one on the activity as clickedContentItem. The value that
 * executeQuery returns is passed to onResult.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject

class TWXBaseCollectionActivityGetContentItemFromCollectionCallback(
    private val project: TWXProject,
    private val collection: TWXCollection,
    val activity: TWXBaseCollectionActivity
) : RoomCallback<Any?> {
    override fun executeQuery(database: TWXDatabase): List<TWXContentItem>? {
        // With no DAO the query returns null, and onResult then leaves clickedContentItem
        // unchanged.
        val contentItemDao = database.itemDao() ?: return null
        return contentItemDao.getByTargetCollectionId(
            project.id,
            collection.id
        )
    }

    override fun onResult(o: Any?) {
        val contentItems = o as? List<*>
        // A null or empty result keeps whatever clickedContentItem already held.
        if (contentItems.isNullOrEmpty()) return
        // If the first element is not a TWXContentItem, null is stored.
        val contentItem = contentItems[0] as? TWXContentItem
        activity.clickedContentItem = contentItem
    }
}
