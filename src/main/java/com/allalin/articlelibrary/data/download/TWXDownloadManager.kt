package com.allalin.articlelibrary.data.download

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.download.jobs.TWXDownloadArticleJob
import com.allalin.articlelibrary.data.download.jobs.TWXDownloadProjectResourceJob
import com.allalin.articlelibrary.data.download.jobs.TWXSearchDBDownloadJob
import com.allalin.articlelibrary.data.download.models.IProjectResourcesDownloadListener
import com.allalin.articlelibrary.data.download.models.TWXOfflineInfo
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.core.TWXLogger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Holds the app's one job manager, which runs the download jobs (content items, offline
 * collections, project resources, search database) on background threads. Progress reaches the
 * screens through TWXDownloadSubscribe.
 */
object TWXDownloadManager {

    private var jobManager: TWXJobManager? = null

    @JvmStatic
    @Synchronized
    fun getJobManager(context: Context): TWXJobManager? {
        // One manager per application.
        if (jobManager?.context !== context.applicationContext) {
            jobManager = TWXJobManager(context.applicationContext)
        }
        return jobManager
    }

    /**
     * Job queue: content items download three at a time; resources, search database and the start
     * of offline downloads run one after another on their own thread.
     */
    class TWXJobManager(internal val context: Context) {

        private val articleExecutor: ExecutorService = Executors.newFixedThreadPool(3)
        private val projectExecutor: ExecutorService = Executors.newSingleThreadExecutor()
        private val mainHandler = Handler(Looper.getMainLooper())

        private val articleJobs = ConcurrentHashMap<String, TWXDownloadArticleJob>()
        private val articleTasks = ConcurrentHashMap<String, Future<*>>()
        private val offlineJobs = ConcurrentHashMap<String, TWXDownloadOfflineJob>()
        private val offlineProjects = ConcurrentHashMap<String, String>()
        private val offlineStarts = ConcurrentHashMap<String, Future<*>>()

        fun addResourceJob(projectId: String, listener: IProjectResourcesDownloadListener) {
            projectExecutor.execute { TWXDownloadProjectResourceJob(context, listener).run(projectId) }
        }

        fun addSearchDBJob(projectId: String, listener: IProjectResourcesDownloadListener) {
            projectExecutor.execute { TWXSearchDBDownloadJob(context, listener).run(projectId) }
        }

        /**
         * Queues the item's download under tag. A job already queued or running for the tag is
         * kept; a paused one runs again.
         */
        fun downloadArticle(tag: String, project: TWXProject, collection: TWXCollection, item: TWXContentItem?, isDownloadOffline: Boolean) {
            synchronized(articleJobs) {
                var job = articleJobs[tag]
                if (job != null && !job.isFinished && !job.isPaused) return
                if (job == null || job.isFinished) {
                    job = TWXDownloadArticleJob(context, tag, project, collection, item, isDownloadOffline)
                    articleJobs[tag] = job
                }
                val runJob = job
                articleTasks[tag] = articleExecutor.submit {
                    try {
                        runJob.run()
                    } catch (e: Exception) {
                        TWXLogger.error("Download of $tag failed", e)
                    } finally {
                        synchronized(articleJobs) {
                            if (runJob.isFinished && articleJobs.remove(tag, runJob)) articleTasks.remove(tag)
                        }
                    }
                }
            }
        }

        fun isDownloadingArticle(tag: String): Boolean {
            val job = articleJobs[tag] ?: return false
            return !job.isFinished && !job.isPaused
        }

        fun pauseArticle(tag: String) {
            // A job still waiting in the queue does not start; downloadArticle queues it again.
            articleTasks[tag]?.cancel(false)
            articleJobs[tag]?.pause()
        }

        fun isDownloadingProject(projectId: String): Boolean {
            return offlineProjects.containsValue(projectId)
        }

        /**
         * Starts the offline download of the collections and returns its download id: the
         * collection id for one collection, else the project id.
         */
        fun startDownloadingCollections(project: TWXProject, collections: Array<TWXCollection>): String {
            val downloadId = if (collections.size == 1) collections[0].id else project.id
            val job = TWXDownloadOfflineJob(context)
            if (offlineJobs.putIfAbsent(downloadId, job) != null) return downloadId
            offlineProjects[downloadId] = project.id
            offlineStarts[downloadId] = projectExecutor.submit {
                try {
                    job.start(downloadId, project, collections, TWXCallback { removeOfflineJob(downloadId, job) })
                } catch (e: Exception) {
                    TWXLogger.error("Offline download of $downloadId failed", e)
                    job.stopCollectionDownload(downloadId)
                }
            }
            return downloadId
        }

        fun startDownloadingCollections(project: TWXProject, collection: TWXCollection): String {
            return startDownloadingCollections(project, arrayOf(collection))
        }

        /**
         * Stops the offline download that holds the collection and cancels its item downloads.
         */
        fun stopDownloadingCollections(project: TWXProject, collection: TWXCollection) {
            val downloadId = if (offlineJobs.containsKey(collection.id)) collection.id else project.id
            val job = offlineJobs[downloadId] ?: return
            // A job whose start has not run yet must not start after this.
            offlineStarts.remove(downloadId)?.cancel(false)
            job.stopCollectionDownload(downloadId)
            // a stopped download no longer counts as running, even before its job has wound down
            removeOfflineJob(downloadId, job)
            synchronized(articleJobs) {
                for (tag in articleJobs.keys.filter { it.startsWith("offline_${downloadId}_") }) {
                    articleTasks.remove(tag)?.cancel(false)
                    articleJobs.remove(tag)?.close()
                }
            }
        }

        private fun removeOfflineJob(downloadId: String, job: TWXDownloadOfflineJob) {
            if (offlineJobs.remove(downloadId, job)) {
                offlineProjects.remove(downloadId)
                offlineStarts.remove(downloadId)
            }
        }

        /**
         * True when every collection is marked offline and each of its items with content that the
         * user may open is on disk; an item not bought stays locked and is not waited for.
         */
        fun isOfflineDownloaded(project: TWXProject, collections: Array<TWXCollection>, callback: TWXCallbackWithResult<in Boolean>) {
            projectExecutor.execute {
                val database = TWXDatabaseHelper.getDatabase(context)!!
                val downloaded = collections.all { collection ->
                    database.collectionsDao().getById(collection.id)?.isOffline == true &&
                        database.itemDao().getAllFromCollectionId(project.id, collection.id)
                            .all { !it.hasContent || !it.isPurchased(context) || it.isDownloaded(context) }
                }
                mainHandler.post { callback.callback(downloaded) }
            }
        }

        /**
         * Sizes up an offline download of the collections: what is left to fetch against the free
         * space (maxSize); not enough space gives ERROR_NOT_ENOUGH_SPACE.
         */
        fun canOfflineDownload(project: TWXProject, collections: Array<TWXCollection>, callback: TWXCallbackWithResult<TWXOfflineInfo>) {
            projectExecutor.execute {
                val downloadId = if (collections.size == 1) collections[0].id else project.id
                var articleCount = 0
                var toDownload = 0L
                var totalSize = 0L
                val fileSizes = HashMap<String, Long>()
                val imageSizes = HashMap<String, Int>()
                val maxSize = context.filesDir.usableSpace
                val info = try {
                    val database = TWXDatabaseHelper.getDatabase(context)!!
                    for (collection in collections) {
                        for (item in database.itemDao().getAllFromCollectionId(project.id, collection.id)) {
                            val size = database.itemDao().getContentSize(item.id)
                            totalSize += size
                            if (item.isDownloaded(context)) continue
                            if (item.hasContent) {
                                articleCount++
                                toDownload += size
                                fileSizes[item.id] = size
                            }
                            item.imageLibrary.values.filter { it.isNotEmpty() }.forEach { imageSizes[it] = 100 }
                        }
                    }
                    val offlineInfo = TWXOfflineInfo(downloadId, articleCount, toDownload, totalSize, maxSize, fileSizes, imageSizes)
                    if (toDownload > maxSize) offlineInfo.setThrowable(RuntimeException(TWXOfflineInfo.ERROR_NOT_ENOUGH_SPACE)) else offlineInfo
                } catch (e: Exception) {
                    TWXOfflineInfo(downloadId, articleCount, toDownload, totalSize, maxSize, fileSizes, imageSizes).setThrowable(e)
                }
                mainHandler.post { callback.callback(info) }
            }
        }

        /**
         * After a project update: a collection marked offline that no longer has all its content on
         * disk loses the mark. Hands on the items that lead to such collections, for a redraw.
         */
        fun resetCollectionOfflineValues(project: TWXProject, contentItems: List<TWXContentItem>, callback: TWXCallbackWithResult<List<TWXContentItem>>) {
            projectExecutor.execute {
                val database = TWXDatabaseHelper.getDatabase(context)!!
                val changed = ArrayList<TWXContentItem>()
                val resetIds = HashSet<String>()
                for (item in contentItems) {
                    val collection = database.collectionsDao().getById(item.targetCollectionId) ?: continue
                    if (collection.id in resetIds) {
                        changed.add(item)
                        continue
                    }
                    if (!collection.isOffline || isDownloadingProject(project.id)) continue
                    val complete = database.itemDao().getAllFromCollectionId(project.id, collection.id)
                        .all { !it.hasContent || !it.isPurchased(context) || it.isDownloaded(context) }
                    if (!complete) {
                        collection.isOffline = false
                        database.collectionsDao().insert(collection)
                        resetIds.add(collection.id)
                        changed.add(item)
                    }
                }
                mainHandler.post { callback.callback(changed) }
            }
        }
    }
}
