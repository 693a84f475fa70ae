/*
 * Reads the stored size of one collection in a project on a database task, then decides whether to
 * ask the user about downloading. The query result reaches onResult. A non-zero size opens an
 * OK/Cancel dialog, whose answer ToggleOfflineDownloadConfirmation handles with the same project,
 * collection, activity and callback.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.ui.TWXAlerter

internal class ToggleOfflineIconDemandCallback(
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
        // A null or zero size means nothing is stored, so no dialog opens and the callback is not
        // invoked.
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
                ToggleOfflineDownloadConfirmation(project, collection, activity, callback)
            )
        }
    }
}
