/*
 * Handles the server reply to a project update. A 200 code flags a reload and starts
 * UpdateProjectRoomCallback, passing this object so that step can store collections. Other codes
 * and failures finish at once.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection

internal class UpdateProjectResponseCallback(
    private val activity: TWXBaseCollectionActivity,
    private val projectReloadDone: BooleanArray,
    private val callback: TWXCallback?
) : TWXRetroCallback<Void?>() {
    /**
     * Filled by UpdateProjectRoomCallback only when the project keeps all data offline, and read
     * again in its onResult.
     */
    var collections: List<TWXCollection> = mutableListOf()

    override fun onResponse(code: Int, response: Void?) {
        if (code == 200) {
            activity.isReloadNeeded = true
            TWXDatabaseHelper.executeTask(activity.context, UpdateProjectRoomCallback(activity, this, projectReloadDone, callback))
        } else {
            // Slot 0 of the shared array is the reload-done flag; it is set here before the
            // completion callback runs.
            projectReloadDone[0] = true
            callback?.callback()
        }
    }

    override fun onFailure(throwable: Throwable?) {
        val errorMsg = throwable!!.message
        if (errorMsg != null && !activity.isInvalidAppKeyException(errorMsg)) {
            activity.displayError(errorMsg)
        }
        projectReloadDone[0] = true
        activity.reloadData { }
    }
}
