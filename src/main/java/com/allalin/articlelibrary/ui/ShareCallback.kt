/*
 * Opens the share flow for one content item: executeQuery loads the item by itemId and stores its
 * target collection in the shared collection reference. onResult then reads that reference to
 * navigate to sharing.
 */
package com.allalin.articlelibrary.ui

import android.app.Activity
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import kotlin.jvm.internal.Ref

class ShareCallback(
        private val itemId: String?,
        private val collection: Ref.ObjectRef<TWXCollection?>,
        private val project: TWXProject?,
        private val activity: Activity?,
        private val urlCallback: TWXUrlNavigator.UrlCallback?)
    : RoomCallback<TWXContentItem?> {

    override fun executeQuery(database: TWXDatabase): TWXContentItem? {
        val item = database.itemDao()?.getById(itemId)

        // Without an item, the reference keeps its previous value.
        if (item != null) {
            collection.element = database.collectionsDao()?.getById(item.targetCollectionId)
        }

        return database.itemDao()?.getById(itemId)
    }

    override fun onResult(result: TWXContentItem?) {
        // A null result leaves the screen as it is and skips the finish call.
        if (result != null) {
            TWXNavigator.navigateToShare(project!!, collection.element!!, result, activity!!)

            TWXUrlNavigator.finish(urlCallback)
        }
    }

}
