/*
 * Completes a project reload in two steps. executeQuery re-reads the project, its root items and,
 * when everything is kept offline, all collections; it also resets offline values, schedules the
 * next full reload and refreshes the style. onResult then either relaunches the screen for a
 * changed open style or reloads in place. The collections field and the projectReloadDone array
 * are shared with UpdateProjectResponseCallback.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXNavigator
import java.util.Date
import java.util.Locale

internal class UpdateProjectRoomCallback(
    private val activity: TWXBaseCollectionActivity,
    private val parent: UpdateProjectResponseCallback,
    private val projectReloadDone: BooleanArray,
    private val callback: TWXCallback?
) : RoomCallback<TWXCollection?> {

    /**
     * Writes the activity's project and style fields while querying. The returned collection is
     * the current one re-read by id and may be null.
     */
    override fun executeQuery(database: TWXDatabase): TWXCollection? {
        // Same collection?
        val collection = database.collectionsDao()!!.find(activity.collection?.id)

        // Refresh project
        activity.project = database.projectsDao()!!.getProjectById(activity.project!!.id)

        val mainCollection = database.collectionsDao()!!.getRoot(activity.project!!.id)

        // Get all content items (root collection)
        val allItems = database.itemDao()!!.getAll(activity.project!!.id, mainCollection!!.id)
        var contentItems = allItems?.filterIsInstance<TWXContentItem>()
        // The filtered list is kept only when every element is a TWXContentItem. For example, 5
        // entries with one other type give 4 against 5, so the list becomes null.
        if (contentItems?.size != allItems?.size)
            contentItems = null

        // Update list of collections
        if (activity.project?.keepAllDataOffline == true) {
            val allCollections = database.collectionsDao()!!.getByProjectId(activity.project!!.id)
            // Uses the same all-or-nothing check as the items. The result is kept on the parent
            // for onResult.
            var collections = allCollections?.filterIsInstance<TWXCollection>()
            if (collections?.size != allCollections?.size)
                collections = null
            parent.collections = collections!!
        }

        // Update offline
        TWXDownloadManager.getJobManager(activity.context!!)!!
            .resetCollectionOfflineValues(activity.project!!, contentItems!!, ResetContentItemsCallback(activity))

        // Reload the current content item
        activity.reloadContentItem(activity.contentItem)

        // Schedule the next full reload in five minutes
        if (activity.project != null) {
            // 1000 * 60 * 5 is 300,000 ms added to the current epoch time. The insert on the next
            // line stores it.
            activity.project!!.nextFullReload = Date(Date().time + 1000 * 60 * 5)
            database.projectsDao()!!.insert(activity.project!!)
        }

        // Reload style
        if (activity.project != null && activity.collection != null) {
            // Uses the collectionStyleId of the activity's existing collection, because
            // activity.collection is replaced only later in onResult.
            activity.style = database.collectionStyleDao()!!.getFromCollectionStyleId(
                activity.project!!.id,
                activity.collection!!.collectionStyleId
            )
        }

        return collection
    }

    override fun onResult(response: TWXCollection?) {
        // Checks parent.collections, which is filled under this same condition.
        // NavigateToProjectCallback navigates only if the check answers false.
        if (activity.project?.keepAllDataOffline == true) {
            TWXDownloadManager.getJobManager(activity.context!!)!!.isOfflineDownloaded(
                activity.project!!,
                parent.collections.toTypedArray(),
                NavigateToProjectCallback(activity)
            )
        }
        // A NullPointerException in this block is logged and skipped, and the completion callback
        // still runs.
        try {
            // Reset fullReload
            projectReloadDone[0] = true

            // Update Style & Path
            val oldStyle = activity.collection?.openCollectionAs
            val newStyle = response?.openCollectionAs?.lowercase(Locale.getDefault())
            // Values that differ only in letter case count as equal. A null on just one side
            // counts as a change.
            if (!oldStyle.equals(newStyle, ignoreCase = true)) {
                TWXNavigator.navigateToViewControllerForCollection(
                    response,
                    null,
                    activity.project!!,
                    activity,
                    true,
                    false,
                    0,
                    activity.launcher
                )
                activity.finish()
            } else {
                activity.collection = response
                activity.isFullReloadNeeded = true
                activity.reloadData { }
            }
            // Ends false on both branches, after any reloadData call.
            activity.isFullReloadNeeded = false
        } catch (exception: NullPointerException) {
            TWXLogger.error(exception)
        }
        // Runs even after finish() or a caught exception.
        callback?.callback()
    }
}
