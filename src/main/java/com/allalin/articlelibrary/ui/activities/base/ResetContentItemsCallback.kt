/*
 * Takes a list of content items delivered by an asynchronous task and asks the activity to reload
 * each one in list order.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.room.models.TWXContentItem

internal class ResetContentItemsCallback internal constructor(private val activity: TWXBaseCollectionActivity) : TWXCallbackWithResult<List<TWXContentItem>> {

    override fun callback(response: List<TWXContentItem>?) {
        // A null list does nothing, and an empty list reloads nothing.
        if (response != null) {
            for (item in response) {
                activity.reloadContentItem(item)
            }
        }
    }
}
