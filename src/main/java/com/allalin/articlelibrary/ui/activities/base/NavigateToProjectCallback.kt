/*
 * Handles the result of an offline-download check and sends the activity to its current project
 * only when that check reports false.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.ui.TWXNavigator

internal class NavigateToProjectCallback(private val activity: TWXBaseCollectionActivity) : TWXCallbackWithResult<Boolean> {

    override fun callback(response: Boolean?) {
        // A null response is treated like true, so no navigation happens.
        if (response == false) // When the offline check returns false
        {
            TWXNavigator.navigateToProject(activity.project?.id, "", true, activity, activity.launcher)
        }
    }
}
