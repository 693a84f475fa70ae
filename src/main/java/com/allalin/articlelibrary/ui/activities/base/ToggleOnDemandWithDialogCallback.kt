/*
 * Runs the same stored-size query and dialog as ToggleOfflineIconDemandCallback. Here the dialog
 * answer goes to ToggleOnDemandWithDialogConfirmation instead. On OK, that class reports true for
 * a non-root collection, or toggles the offline option when the collection is the root.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.ui.TWXAlerter

internal class ToggleOnDemandWithDialogCallback(
    private val project: TWXProject,
    private val collection: TWXCollection,
    private val activity: TWXBaseCollectionActivity,
    private val callback: TWXCallbackWithResult<Boolean>?
) : RoomCallback<Long?> {

    // Check if there is local/offline data available
    // If there is data, show confirmation dialog
    override fun executeQuery(database: TWXDatabase): Long? {
        return database.collectionsDao()!!.getCollectionSize(project.id, collection.id)
    }

    // Callback with the stored collection size
    override fun onResult(response: Long?) {
        // A null or zero size opens no dialog, so neither the callback nor the confirmation runs
        // and the static isOnDemand flag keeps its value.
        if (response != null && response != 0L) {
            val message = activity.resources.getString(R.string.offline_dialog_download_text)
            TWXAlerter.showOkCancel(
                "",
                message,
                activity.context!!,
                activity.resources.getString(
                    R.string.offline_button_download
                ),
                activity.resources.getString(
                    R.string.cancel
                ),
                ToggleOnDemandWithDialogConfirmation(
                    collection,
                    callback,
                    activity,
                    project
                )
            )
        }
    }
}
