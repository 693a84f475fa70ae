/*
 * Starts making a collection available offline, ending early when there is nothing to fetch.
 * executeQuery reads the collection size; onResult asks the download job manager whether the
 * collection is already downloaded. If it is, or the size is absent or zero, the download is
 * completed at once. Otherwise a second database task picks the item with the lowest sortOrder.
 * Its onResult shows a progress fragment and asks canOfflineDownload for size figures, then stores
 * those figures on the activity. On the UI thread it reports an error, finishes immediately, or
 * starts downloading. downloadId ties the progress fragment and every completion call together.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.download.models.TWXOfflineInfo
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXDiskUsageKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.activities.loading.fragment.TWXDownloadProgressFragment
import com.allalin.articlelibrary.ui.detail.article.util.TWXUtil

/**
 * activity and uiActivity have the same type; uiActivity is used only to post work onto the UI
 * thread.
 */
internal class ToggleCollectionOnlineCallback(private val project: TWXProject, private val collection: TWXCollection, private val activity: TWXBaseCollectionActivity, private val downloadId: String?, private val uiActivity: TWXBaseCollectionActivity) : RoomCallback<Any?> {

    override fun executeQuery(database: TWXDatabase): Long? {
        val collectionsDao = database.collectionsDao()!!
        return collectionsDao.getCollectionSize(project.id, collection.id)
    }

    override fun onResult(result: Any?) {
        // The safe cast turns any non-Long result into null, which is then handled like an empty
        // collection.
        val resultSize = result as? Long
        TWXDownloadManager.getJobManager(activity.context!!)!!.isOfflineDownloaded(project, arrayOf(collection), object : TWXCallbackWithResult<Boolean> {
            override fun callback(isDownloaded: Boolean?) {
                if (isDownloaded!! || resultSize == null || resultSize == 0L) {
                    // Renewal happens only for a non-null, non-zero size. For example, downloaded
                    // with size 5 renews with true and completes, while size 0 only completes.
                    if (resultSize != null && (resultSize == null || resultSize != 0L)) {
                        activity.renewCollectionOffline(true)
                    }
                    activity.onDownloadOfflineComplete(downloadId!!)
                    return
                }

                TWXDatabaseHelper.executeTask(activity.context, object : RoomCallback<Any?> {
                    override fun onResult(result: Any?) {
                        val progressFragment = TWXDownloadProgressFragment().apply {
                            // Arguments are built from the first item by sortOrder returned below;
                            // the safe cast passes null if the result is not a TWXContentItem.
                            arguments = activity.firstBundleProgressFragment(collection, result as? TWXContentItem)
                        }
                        // The fragment is added before the size check runs, so progress is visible
                        // while canOfflineDownload works.
                        activity.addLoadingFragment(R.id.content_frame, progressFragment, downloadId!!)

                        if (activity.context != null) {
                            val jobManager = TWXDownloadManager.getJobManager(activity.context!!)!!
                            jobManager.canOfflineDownload(project, arrayOf(collection), object : TWXCallbackWithResult<TWXOfflineInfo> {
                                override fun callback(offlineInfo: TWXOfflineInfo?) {
                                    activity.totalSizeToDownload = offlineInfo!!.totalSize
                                    activity.sizeDownloaded = offlineInfo.totalSize - offlineInfo.toDownload
                                    activity.offlineZipFiles = offlineInfo.fileSizes
                                    activity.offlineImages = offlineInfo.imageSizes
                                    // The size callback may arrive off the UI thread, so fragment
                                    // and activity updates are posted through runOnUiThread.
                                    uiActivity.runOnUiThread(Runnable {
                                        if (offlineInfo.throwable != null) {
                                            // The exact message "ERROR_NOT_ENOUGH_SPACE" selects
                                            // the no-space text, which shows the readable total
                                            // size on the progress fragment and is logged; every
                                            // other error goes to displayError.
                                            if (offlineInfo.throwable!!.message == "ERROR_NOT_ENOUGH_SPACE") {
                                                val error = activity.resources.getString(R.string.offline_monolithic_no_space, TWXDiskUsageKit.readableFileSize(offlineInfo.totalSize))
                                                progressFragment.noSpaceLeftError = error
                                                TWXLogger.error(error)
                                            } else {
                                                activity.displayError(offlineInfo.throwable!!.message)
                                            }

                                        } else {
                                            // A maxSize of zero or less means nothing can be
                                            // stored offline, so the collection is renewed with
                                            // false and the flow ends.
                                            if (offlineInfo.maxSize <= 0) {
                                                activity.renewCollectionOffline(false)
                                                activity.onDownloadOfflineComplete(downloadId)
                                                return@Runnable
                                            }
                                            // With no bytes and no articles left to fetch, the
                                            // progress fragment is removed and the collection is
                                            // marked offline without starting a download.
                                            if (offlineInfo.toDownload == 0L && offlineInfo.articleCount == 0) {
                                                activity.removeLoadingFragment(downloadId)
                                                activity.renewCollectionOffline(true)
                                                activity.onDownloadOfflineComplete(downloadId)
                                            } else if (!activity.isDownloadCancelled) {
                                                // Orientation is locked so the activity keeps its
                                                // state while the download runs.
                                                TWXUtil.disableScreenOrientation(activity)
                                                // This total is built from activity.contentItem, not
                                                // from the first item used for the fragment's
                                                // initial arguments.
                                                progressFragment.totalToDownload = activity.firstBundleProgressFragment(collection, activity.contentItem)
                                                if (activity.context != null) {
                                                    val jm = TWXDownloadManager.getJobManager(activity.context!!)!!
                                                    jm.startDownloadingCollections(project, arrayOf(collection))
                                                }
                                            }
                                        }
                                    })
                                }
                            })
                        }
                    }

                    override fun executeQuery(database: TWXDatabase): TWXContentItem? {
                        // The cast to ArrayList gives a mutable list so it can be sorted in place.
                        val contentItems = database.itemDao()!!.getAllFromCollectionId(project.id, collection.id) as ArrayList<TWXContentItem>
                        // sortBy orders by ascending sortOrder, and items whose sortOrder is null
                        // sort first.
                        contentItems.sortBy {
                            it?.sortOrder
                        }
                        // The first element after sorting, i.e. the lowest sortOrder, becomes the
                        // result passed to onResult above.
                        return contentItems[0]
                    }
                })
            }
        })
    }

}
