/*
 * Handles the answer to an OK/Cancel dialog. Only the exact response "OK" toggles the collection's
 * offline option, using the activity's current download id, and then reports true to the optional
 * callback.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject

internal class ToggleOfflineDownloadConfirmation(
    private val project: TWXProject,
    private val collection: TWXCollection,
    private val activity: TWXBaseCollectionActivity,
    private val callback: TWXCallbackWithResult<Boolean>?
) : TWXCallbackCompletion {

    override fun complete(response: String?) {
        // Cancel or null changes nothing, and the callback is never called.
        if (response == "OK") {
            activity.toggleOfflineOptionCollectionOnline(project, collection, activity.downloadId)
            callback?.callback(true)
        }
    }
}
