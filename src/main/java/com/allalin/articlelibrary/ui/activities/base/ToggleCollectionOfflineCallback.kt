/*
 * Turns a collection back into an online-only one, deleting its offline files after the user
 * confirms. executeQuery reads the collection's stored size, and onResult reads it back as a Long.
 * An absent or zero size renews the collection at once with no dialog. A positive size shows an
 * OK/Cancel dialog. On OK a second database task saves the collection as not offline and clears
 * the disk cache of every item that may be deleted. Its onResult then reloads the activity's data
 * and reports false to the optional callback.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.ui.TWXAlerter

/**
 * contentItem may be null and is passed straight to reloadContentItem; callback may be null, in
 * which case nothing is notified after deletion.
 */
internal class ToggleCollectionOfflineCallback(private val project: TWXProject, private val collection: TWXCollection, private val activity: TWXBaseCollectionActivity, private val contentItem: TWXContentItem?, private val callback: TWXCallbackWithResult<Boolean>?) : RoomCallback<Any?> {
    override fun executeQuery(database: TWXDatabase): Long? {
        val collectionsDao = database.collectionsDao()!!
        // This size decides the branch in onResult: null or 0 means there is nothing stored
        // offline to delete.
        return collectionsDao.getCollectionSize(project.id, collection.id)
    }

    override fun onResult(result: Any?) {
        val cSize = result as Long?
        if (cSize == null || cSize == 0L) {
            // There is nothing on disk to remove, so no confirmation is asked and the collection
            // is renewed with false directly.
            activity.renewCollectionOffline(false)

        } else {
            // The dialog has an empty title; the message and both button labels come from string
            // resources.
            TWXAlerter.showOkCancel("", activity.resources.getString(R.string.offline_dialog_delete_text),
                    activity.context!!,
                    activity.resources.getString(R.string.offline_button_delete),
                    activity.resources.getString(R.string.cancel),
                    object : TWXCallbackCompletion {
                        override fun complete(button: String?) {
                            // Only the exact string "OK" starts the deletion; any other value,
                            // including null, leaves the collection and its files untouched.
                            if (button == "OK") {
                                TWXDatabaseHelper.executeTask(activity.context, object : RoomCallback<Any?> {
                                    // This runs after executeQuery below and ignores its null
                                    // result; it only refreshes the screen and reports false.
                                    override fun onResult(result: Any?) {
                                        activity.reloadData { }
                                        callback?.callback(false)
                                    }

                                    override fun executeQuery(database: TWXDatabase): List<TWXContentItem>? {
                                        // The flag is set on the in-memory collection before the
                                        // insert, so the stored row carries isOffline = false.
                                        collection.isOffline = false
                                        database.runInTransaction(Runnable {
                                            database.collectionsDao()!!.insert(collection)
                                        })
                                        activity.reloadContentItem(contentItem)
                                        // The activity is flagged here, before the item files are
                                        // cleared, so it can tell that a download was removed.
                                        activity.isDownloadRemoved = true
                                        val contentItems = database.itemDao()!!.getAllFromCollectionId(project.id, collection.id)
                                        // Clear the cached files of every item that may be deleted
                                        database.runInTransaction(Runnable {
                                            // An empty item list skips the loop, so the
                                            // transaction writes nothing.
                                            if (contentItems!!.isNotEmpty()) {
                                                for (item in contentItems) {
                                                    if (item!!.mayBeDeleted(database)) {
                                                        // Without a context the files cannot be cleared. The
                                                        // item's diskUsage is still reset to 0 and saved.
                                                        if (activity.context != null) {
                                                            item.clearDiskCache(activity.context!!)
                                                        }
                                                        item.diskUsage = 0L
                                                        database.itemDao()!!.insert(item)
                                                    }
                                                }
                                            }
                                        })

                                        // There is no payload to hand on; onResult above does not
                                        // read the result.
                                        return null
                                    }
                                })
                            }
                        }
                    })
        }
    }

}
