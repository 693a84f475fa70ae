/*
 * Makes the same size check as the dialog variants but acts without asking the user. For a
 * non-zero stored size, a non-root collection reports true to the optional callback, while the
 * root collection toggles its offline option with the activity's download id.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject

internal class ToggleOnDemandWithoutDialogCallback(
    private val project: TWXProject,
    private val collection: TWXCollection,
    private val callback: TWXCallbackWithResult<Boolean>?,
    private val activity: TWXBaseCollectionActivity
) : RoomCallback<Long?> {

    override fun executeQuery(database: TWXDatabase): Long? {
        return database.collectionsDao()!!.getCollectionSize(project.id, collection.id)
    }

    // Callback with the stored collection size
    override fun onResult(response: Long?) {
        // A null or zero size ends here, and no callback is made.
        if (response != null && response != 0L) {
            if (!collection.isRoot) {
                callback?.callback(true)
            } else {
                activity.toggleOfflineOptionCollectionOnline(project, collection, activity.downloadId)
            }
        }
    }
}
