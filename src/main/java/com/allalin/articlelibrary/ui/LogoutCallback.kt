/*
 * Logs the user out of a project: executeQuery clears the project's entitlementToken and saves the
 * project through projectsDao. onResult then returns the screen to the root collection and ends
 * the URL handling.
 */
package com.allalin.articlelibrary.ui

import android.app.Activity
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity

class LogoutCallback(
    private val projectModel: TWXProject,
    private val targetCollection: TWXCollection?,
    private val context: Activity,
    private val urlCallback: TWXUrlNavigator.UrlCallback?) : RoomCallback<Any> {

    override fun executeQuery(database: TWXDatabase): Any? {
        projectModel.entitlementToken = ""
        database.projectsDao()?.insert(projectModel)

        return null
    }

    override fun onResult(result: Any?) {
        // On a root collection, the current activity resets itself; activities of any other type
        // do nothing here.
        if (targetCollection != null && targetCollection.isRoot) {
            when (context) {
                is TWXBrowseCollectionActivity -> context.logoutDone()
                is TWXDetailCollectionActivity -> context.logoutDone()
            }
        } else {
            // Away from the root, including when targetCollection is null, the activity finishes
            // with the go-to-root message.
            TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_GO_TO_ROOT, context)
        }
        TWXUrlNavigator.finish(urlCallback)
    }
}
