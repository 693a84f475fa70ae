/*
 * A Room callback that sets the activity's collection isOffline flag to newOffline and writes it
 * back with insert inside a transaction. Afterwards it refreshes the options menu and reloads the
 * current content item.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase

class TWXBaseCollectionActivityRenewCollectionOfflineCallback(
    val activity: TWXBaseCollectionActivity,
private val newOffline: Boolean
): RoomCallback<Any?> {
    override fun executeQuery(database: TWXDatabase): Any? {
        val updateCollection = activity.collection!!
        // The in-memory collection is changed before the transaction runs, so the activity sees
        // the new flag even if the write fails.
        updateCollection.isOffline = newOffline
        database.runInTransaction {
            val collectionsDao = database.collectionsDao()!!
            collectionsDao.insert(activity.collection!!)
        }
        return null
    }

    override fun onResult(o: Any?) {
        // Rebuilds the menu so it shows the new offline state.
        activity.invalidateOptionsMenu()
        activity.reloadContentItem(activity.contentItem)
    }
}
