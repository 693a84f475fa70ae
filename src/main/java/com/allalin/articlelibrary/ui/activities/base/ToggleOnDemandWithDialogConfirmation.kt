/*
 * Acts on the answer to the on-demand download dialog.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject

internal class ToggleOnDemandWithDialogConfirmation(
    private val collection: TWXCollection,
    private val callback: TWXCallbackWithResult<Boolean>?,
    private val activity: TWXBaseCollectionActivity,
    private val project: TWXProject
) : TWXCallbackCompletion {

    override fun complete(response: String?) {
        if (response == "OK") {
            // A non-root collection hands the decision back to the caller as true. Only the root
            // collection toggles its offline option here.
            if (!collection.isRoot) {
                callback?.callback(true)
            } else {
                activity.toggleOfflineOptionCollectionOnline(project, collection, activity.downloadId)
            }
        } else {
            // Any answer other than "OK", including null, clears the shared static isOnDemand
            // flag.
            TWXBaseCollectionActivity.isOnDemand = false
        }
    }
}
