/*
 * Frees disk space used by downloaded content. cleanupCache works on an IO coroutine and, unless
 * any project keeps all data offline, resets the cache folders and then may start a low-priority
 * background thread. That thread deletes repository entries with no matching database item and,
 * while the tallied size stays at or over the configured limit, clears items in the order returned
 * by getItemsByLastVisited. A thread field and a 15-minute interval limit how often that thread
 * starts. cleanupProjectDirectory does the same orphan removal without any time or size condition
 * and then clears every item of one project in a transaction, while fullCleanupCache deletes the
 * database file and rebuilds all cache folders, and clearWebCache removes WebView cookies.
 */
package com.allalin.articlelibrary.kits

import android.content.Context
import android.os.Process
import android.webkit.CookieManager
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.core.TWXLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

object TWXCacheKit {
    /**
     * Holds the cleanup thread; it is checked and set inside synchronized(TWXCacheKit), and the
     * thread sets it back to null when it finishes or fails.
     */
    @Volatile
    private var cleanUpThread: Thread? = null
    /**
     * Wall-clock millis of the last finished run; it stays 0 until a run completes, so the first
     * call always passes the 15-minute check.
     */
    private var lastRun: Long = 0

    /**
     * Returns at once; the work happens on Dispatchers.IO and then on a separate thread.
     * completionCallback is called only after the thread body finishes; skipped or failed runs
     * never call it.
     */
    fun cleanupCache(context: Context?, completionCallback: TWXCallback?) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val database: TWXDatabase? = TWXDatabaseHelper.getDatabase(context)

                val projectsDao = database!!.projectsDao()!!
                val projects = projectsDao.getAll()
                // A single project with keepAllDataOffline is enough to skip the whole cleanup,
                // including the folder reset below.
                val isOffline = projects.any { it.keepAllDataOffline }
                if (isOffline) {
                    TWXLogger.info("Cache cleanup skipped (keepAllDataOffline enabled)", context)
                    return@launch
                }

                // These folder steps and the memory cache clear run on every call that gets past
                // the offline check, even when no thread is started below.
                TWXFileKit.recreateDirectory(TWXFileKit.cachePath(context!!))

                val repositoryPath = TWXFileKit.localPath(context)
                TWXFileKit.createDirectory(repositoryPath)
                TWXFileKit.createDirectory(TWXFileKit.fontsPath(context))
                TWXFileKit.createDirectory(TWXFileKit.backgroundImagesPath(context))
                TWXPicassoKit.memoryCache.clear()

                val maxCacheSize = TWXReaderSettings.maxCacheSize(context)
                // The one-element array is shared with the thread lambda, which subtracts each
                // cleared item's diskUsage from it, so it is an estimate built from diskUsage
                // values rather than a fresh measurement.
                val tmpSize = longArrayOf(TWXFileKit.fileSize(repositoryPath))
                val startSize = tmpSize[0]

                synchronized(TWXCacheKit) {
                if (cleanUpThread == null || !cleanUpThread!!.isAlive) {
                    // A run starts when 15 minutes (900000 ms) have passed since lastRun, or at
                    // any time when the size is already at or over the limit; for example, a call
                    // 5 minutes after a run, with size 600 and limit 500, still starts.
                    if (lastRun + (1000 * 60 * 15) < System.currentTimeMillis() || tmpSize[0] >= maxCacheSize) {
                        cleanUpThread = Thread({
                            try {
                                Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST)

                                val clDatabase: TWXDatabase? = TWXDatabaseHelper.getDatabase(context)

                                // Each entry name in the repository folder is looked up as an item
                                // id, and entries with no database row are deleted.
                                val orphanDirs = TWXFileKit.listContentsOfPath(repositoryPath)
                                var freedOrphans = 0
                                for (orphan in orphanDirs) {
                                    val itemsDao = clDatabase!!.itemDao()!!
                                    if (itemsDao.getById(orphan) == null) {
                                        val dir =
                                            repositoryPath + File.separator + orphan
                                        TWXFileKit.deleteItem(dir)
                                        freedOrphans++
                                    }
                                }

                                val evictedItems =
                                    clDatabase!!.itemDao()!!.getItemsByLastVisited()
                                var evictedItemAmount = 0
                                // Eviction happens only when the estimate is at or over the limit,
                                // so a run started by the time rule alone on a small repository
                                // only removes orphans.
                                if (!evictedItems.isEmpty() && tmpSize[0] >= maxCacheSize) { //do clearing

                                    for (item in evictedItems) {
                                        if (tmpSize[0] < maxCacheSize) break //we can stop as we are low enough

                                        // Reloading uses the row as it is now, so a diskUsage
                                        // saved since the list was read is the one subtracted, and
                                        // a row deleted in the meantime is skipped.
                                        val dbItem = clDatabase.itemDao()!!
                                            .getById(item.id) // reload the item from the database
                                        dbItem?.let {
                                            it.clearDiskCache(context)
                                            // Example: an estimate of 600, a limit of 500 and an
                                            // item usage of 120 leave 480, so the next iteration
                                            // stops the loop.
                                            tmpSize[0] -= it.diskUsage
                                            it.diskUsage = 0
                                            // The item is written back with diskUsage 0, so the
                                            // stored row reflects the cleared data.
                                            clDatabase.itemDao()!!.insert(it)
                                            evictedItemAmount++
                                        }
                                    }
                                }

                                // The final size is measured from disk again, so the log shows the
                                // real result next to the estimate that drove eviction.
                                val finalSize = TWXFileKit.fileSize(repositoryPath)
                                TWXLogger.info(
                                    "Cache cleanup done: " +
                                            TWXFileKit.formattedFileSize(startSize) + " -> " +
                                            TWXFileKit.formattedFileSize(finalSize) +
                                            " (limit " + TWXFileKit.formattedFileSize(
                                        maxCacheSize
                                    ) + ")" +
                                            ", orphans removed: " + freedOrphans + ", items evicted: " + evictedItemAmount,
                                    context
                                )

                                // Clearing the field and stamping lastRun here let a later call
                                // start a new run once 15 minutes have passed.
                                cleanUpThread = null
                                lastRun = System.currentTimeMillis()

                                // The callback runs on a new IO coroutine, not on the cleanup
                                // thread.
                                CoroutineScope(Dispatchers.IO).launch {
                                    completionCallback?.callback()
                                }
                            } catch (e: Exception) {
                                TWXLogger.error("Cache cleanup failed", e)
                                // On failure lastRun is not updated, so the interval rule does not
                                // delay the next attempt.
                                cleanUpThread = null
                            }
                        }, "cache-cleanup-thread")
                        cleanUpThread!!.start()
                    } else {
                        TWXLogger.info(
                            "Cache cleanup skipped (already running or ran less than 15 minutes ago)",
                            context
                        )
                    }
                } else {
                    TWXLogger.info(
                        "Cache cleanup skipped (already running or ran less than 15 minutes ago)",
                        context
                    )
                }
                }
            } catch (e: Exception) {
                // Catches failures before the thread starts, such as a null database, DAO or
                // context hitting the !! checks.
                TWXLogger.error("Cache cleanup failed to start", e)
                cleanUpThread = null
            }
        }
    }


    /**
     * Resets the folders on the caller's thread, then runs the database work through
     * TWXDatabaseHelper.executeTask; completionCallback is called from onResult. Unlike
     * cleanupCache, it neither checks keepAllDataOffline nor applies the interval.
     */
    fun cleanupProjectDirectory(
        context: Context?,
        project: TWXProject,
        completionCallback: TWXCallback?
    ) {
        TWXLogger.info("Cleaning up the cache..")

        TWXFileKit.recreateDirectory(TWXFileKit.cachePath(context!!))

        val repositoryPath = TWXFileKit.localPath(context)
        TWXFileKit.createDirectory(repositoryPath)
        TWXFileKit.createDirectory(TWXFileKit.fontsPath(context))
        TWXFileKit.createDirectory(TWXFileKit.backgroundImagesPath(context))
        TWXPicassoKit.memoryCache.clear()

        TWXDatabaseHelper.executeTask(
            context, object : RoomCallback<Any?> {
                override fun executeQuery(database: TWXDatabase): Any? {
                    val directories: MutableList<String> =
                        TWXFileKit.listContentsOfPath(repositoryPath)
                    // Same orphan removal as the cleanup thread, with no time or size condition.
                    if (directories.size > 0) {
                        for (directory in directories) {
                            val itemsDAO =
                                database.itemDao()!!
                            val item = itemsDAO.getById(directory)
                            if (item == null) {
                                val dir =
                                    repositoryPath + File.separator + directory
                                TWXFileKit.deleteItem(dir)
                            }
                        }
                    }

                    // tmpSize is lowered for each cleared item, but only the size before and the
                    // size measured afterwards are logged.
                    val tmpSize = longArrayOf(TWXFileKit.fileSize(repositoryPath))
                    TWXLogger.info("Cache size before project cleanup: ${tmpSize[0]}", context)

                    val projectItems: List<TWXContentItem?>? =
                        database.itemDao()!!.getAllFromProjectId(project.id)
                    // All updates for the project's items are written in one transaction; items
                    // with diskUsage of 0 or less are left untouched.
                    database.runInTransaction {
                        for (contentItem in projectItems!!) {
                            contentItem!!
                            if (contentItem.diskUsage > 0) {
                                contentItem.clearDiskCache(context)
                                tmpSize[0] -= contentItem.diskUsage
                                contentItem.diskUsage = 0

                                database.itemDao()!!.insert(contentItem)
                            }
                        }
                    }

                    val finalSize = TWXFileKit.fileSize(repositoryPath)
                    TWXLogger.info("Cache size after project cleanup: $finalSize", context)

                    return null
                }

                override fun onResult(data: Any?) {
                    if (completionCallback != null) {
                        completionCallback.callback()
                    }
                }
            }
        )
    }

    /**
     * Removes all WebView cookies; the null argument means no result is reported, and flush
     * persists the removal.
     */
    fun clearWebCache() {
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }

    /**
     * Runs synchronously on the caller's thread and does not check keepAllDataOffline. The
     * database file is deleted as a plain file, and each folder is deleted recursively and then
     * created again empty.
     */
    fun fullCleanupCache(context: Context?, callback: TWXCallback?) {
        TWXLogger.info("Full Cleaning up the cache after change settings file")

        val file = File(TWXDatabaseHelper.getDatabasePath(context))
        file.delete()

        val cachesPathDirectory = TWXFileKit.cachePath(context!!)
        TWXFileKit.deleteRecursive(cachesPathDirectory)
        TWXFileKit.createDirectory(cachesPathDirectory)

        val repositoryPath = TWXFileKit.localPath(context)
        TWXFileKit.deleteRecursive(repositoryPath)
        TWXFileKit.createDirectory(repositoryPath)

        val fontsPathDirectory = TWXFileKit.fontsPath(context)
        TWXFileKit.deleteRecursive(fontsPathDirectory)
        TWXFileKit.createDirectory(fontsPathDirectory)

        val bgPathDirectory = TWXFileKit.backgroundImagesPath(context)
        TWXFileKit.deleteRecursive(bgPathDirectory)
        TWXFileKit.createDirectory(bgPathDirectory)
        TWXPicassoKit.memoryCache.clear()

        callback?.callback()
    }
}
