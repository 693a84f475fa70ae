package com.allalin.articlelibrary.data.download

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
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

/**
 * Runs the app's downloads: content items (article zips, PDFs, images, movies), the offline
 * copies of collections, the project resources and the search database. One job manager per
 * application.
 */
object TWXDownloadManager {

    private var jobManager: TWXJobManager? = null

    @Synchronized
    fun getJobManager(context: Context): TWXJobManager? {
        val application = context.applicationContext
        if (jobManager == null || jobManager!!.context !== application) {
            jobManager = TWXJobManager(application)
        }
        return jobManager
    }

    /**
     * Keeps the running jobs by tag: content items by their tag (the item id, or
     * "offline_<downloadId>_..." for offline copies), offline downloads by their download id.
     */
    class TWXJobManager(val context: Context) {

        private val articleExecutor: ExecutorService = Executors.newFixedThreadPool(ARTICLE_THREADS)
        private val projectExecutor: ExecutorService = Executors.newSingleThreadExecutor()
        private val mainHandler = Handler(Looper.getMainLooper())

        private val articleJobs = ConcurrentHashMap<String, TWXDownloadArticleJob>()
        private val offlineJobs = ConcurrentHashMap<String, TWXDownloadOfflineJob>()
        private val offlineProjects = ConcurrentHashMap<String, String>()

        fun downloadArticle(tag: String, project: TWXProject, collection: TWXCollection, item: TWXContentItem?, isDownloadOffline: Boolean) {
            val running = articleJobs[tag]
            if (running != null && !running.isFinished && !running.isPaused) {
                return
            }
            val job = running?.takeIf { !it.isFinished }
                ?: TWXDownloadArticleJob(context, tag, project, collection, item, isDownloadOffline)
            articleJobs[tag] = job
            articleExecutor.execute {
                try {
                    job.run()
                } catch (e: Exception) {
                    TWXLogger.error(e)
                }
            }
        }

        fun isDownloadingArticle(tag: String): Boolean {
            val job = articleJobs[tag] ?: return false
            return !job.isFinished && !job.isPaused
        }

        fun pauseArticle(tag: String) {
            articleJobs[tag]?.pause()
        }

        fun addResourceJob(projectId: String, listener: IProjectResourcesDownloadListener) {
            projectExecutor.execute { TWXDownloadProjectResourceJob(context, listener).run(projectId) }
        }

        fun addSearchDBJob(projectId: String, listener: IProjectResourcesDownloadListener) {
            projectExecutor.execute { TWXSearchDBDownloadJob(context, listener).run(projectId) }
        }

        fun startDownloadingCollections(project: TWXProject, collection: TWXCollection): String {
            return startDownloadingCollections(project, arrayOf(collection))
        }

        /**
         * Downloads every item of these collections for offline use; the returned id tags the
         * download ("offline_<id>") and is the one its completion is pushed with.
         */
        fun startDownloadingCollections(project: TWXProject, collections: Array<TWXCollection>): String {
            val downloadId = if (collections.size == 1) collections[0].id else project.id
            offlineJobs[downloadId]?.stopCollectionDownload(downloadId)
            val job = TWXDownloadOfflineJob(context)
            offlineJobs[downloadId] = job
            offlineProjects[downloadId] = project.id
            projectExecutor.execute {
                job.start(downloadId, project, collections, TWXCallback {
                    if (offlineJobs[downloadId] === job) {
                        offlineJobs.remove(downloadId)
                        offlineProjects.remove(downloadId)
                    }
                })
            }
            return downloadId
        }

        fun stopDownloadingCollections(project: TWXProject, collection: TWXCollection) {
            for (downloadId in listOf(collection.id, project.id)) {
                offlineJobs.remove(downloadId)?.stopCollectionDownload(downloadId)
                offlineProjects.remove(downloadId)
                for ((tag, job) in articleJobs) {
                    if (tag.startsWith("offline_${downloadId}_")) {
                        job.close()
                        articleJobs.remove(tag)
                    }
                }
            }
        }

        fun isDownloadingProject(projectId: String): Boolean {
            return offlineProjects.containsValue(projectId)
        }

        /**
         * Sizes what an offline copy of these collections needs: every item with content that is
         * not downloaded yet and every image not in the cache; too little free space is reported
         * as ERROR_NOT_ENOUGH_SPACE.
         */
        fun canOfflineDownload(project: TWXProject, collections: Array<TWXCollection>, callback: TWXCallbackWithResult<in TWXOfflineInfo>) {
            projectExecutor.execute {
                val info = try {
                    val database = TWXDatabaseHelper.getDatabase(context)!!
                    var articleCount = 0
                    var toDownload = 0L
                    var totalSize = 0L
                    val fileSizes = HashMap<String, Long>()
                    val imageSizes = HashMap<String, Int>()
                    for (collection in collections) {
                        for (article in database.itemDao()!!.getAllFromCollectionId(project.id, collection.id)!!) {
                            if (article == null) continue
                            articleCount++
                            val articleSize = database.itemDao()!!.getContentSize(article.id)
                            totalSize += articleSize
                            if (!article.isDownloaded(context)) {
                                if (article.hasContent) {
                                    toDownload += articleSize
                                    fileSizes[article.id] = articleSize
                                }
                                article.imageLibrary?.values?.forEach { imagePath ->
                                    if (!TextUtils.isEmpty(imagePath)) imageSizes[imagePath!!] = 100
                                }
                            }
                        }
                    }
                    val maxSize = context.filesDir.usableSpace
                    val downloadId = if (collections.size == 1) collections[0].id else project.id
                    val offlineInfo = TWXOfflineInfo(downloadId, articleCount, toDownload, totalSize, maxSize, fileSizes, imageSizes)
                    if (toDownload > maxSize) {
                        offlineInfo.setThrowable(RuntimeException(TWXOfflineInfo.ERROR_NOT_ENOUGH_SPACE))
                    }
                    offlineInfo
                } catch (e: Exception) {
                    TWXOfflineInfo(project.id, 0, 0, 0, 0, emptyMap(), emptyMap()).setThrowable(e)
                }
                mainHandler.post { callback.callback(info) }
            }
        }

        /**
         * True when every item with content of these collections is downloaded.
         */
        fun isOfflineDownloaded(project: TWXProject, collections: Array<TWXCollection>, callback: TWXCallbackWithResult<in Boolean>) {
            projectExecutor.execute {
                val downloaded = try {
                    val database = TWXDatabaseHelper.getDatabase(context)!!
                    collections.all { collection ->
                        database.itemDao()!!.getAllFromCollectionId(project.id, collection.id)!!
                            .all { it == null || !it.hasContent || it.isDownloaded(context) }
                    }
                } catch (e: Exception) {
                    TWXLogger.error(e)
                    false
                }
                mainHandler.post { callback.callback(downloaded) }
            }
        }

        /**
         * After a sync: a collection kept offline whose items are no longer all downloaded (new
         * versions on the server) is no longer offline. The callback gets the items linking to
         * such collections.
         */
        fun resetCollectionOfflineValues(project: TWXProject, contentItems: List<TWXContentItem>, callback: TWXCallbackWithResult<List<TWXContentItem>>) {
            val database = TWXDatabaseHelper.getDatabase(context)!!
            val changed = ArrayList<TWXContentItem>()
            for (item in contentItems) {
                val collection = database.collectionsDao()!!.getById(item.targetCollectionId) ?: continue
                if (!collection.isOffline) continue
                val complete = database.itemDao()!!.getAllFromCollectionId(project.id, collection.id)!!
                    .all { it == null || !it.hasContent || it.isDownloaded(context) }
                if (!complete) {
                    collection.isOffline = false
                    database.collectionsDao()!!.insert(collection)
                    changed.add(item)
                }
            }
            mainHandler.post { callback.callback(changed) }
        }

        companion object {
            private const val ARTICLE_THREADS = 3
        }
    }
}
