/*
 * Runs one offline download of a project's collections. start() reads each collection's articles
 * from the database, queues content downloads through the job manager and prefetches uncached
 * images with Picasso, recording each pending item as a tag in downloadCount. Updates come back
 * through onDownloadArticleUpdate, filtered by the "offline_<downloadId>_" tag prefix; they fill
 * the progress maps and byte counters and refresh a notification that is shown only while the
 * keyguard is locked. A failed article is retried with a growing delay up to three times and then
 * counted as done. When every tag is done, finish() unsubscribes, marks the collections offline in
 * one transaction and calls the close callback; stopCollectionDownload ends early without marking
 * anything.
 */
package com.allalin.articlelibrary.data.download

import android.app.KeyguardManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.core.TWXLogger
import java.util.concurrent.ConcurrentHashMap

/**
 * The context may be null, in which case start queues nothing and only closes.
 */
class TWXDownloadOfflineJob(private val context: Context?) : TWXDownloadSubscribe.TWXDownloaderSubscriber {

    /**
     * Set by start, this forms every tag prefix and seeds the notification id.
     */
    private var downloadId: String? = null
    /**
     * Invoked once when the job closes, whether it finished or was stopped.
     */
    private var close: TWXCallback? = null
    private var project: TWXProject? = null
    /**
     * These are marked offline and saved only when the job closes after finishing.
     */
    private var collections: Array<TWXCollection> = arrayOf()

    /**
     * Ensures finish and stopCollectionDownload run close at most once; it is checked and set
     * inside synchronized(this).
     */
    @Volatile
    private var isClosed = false

    /**
     * True while start is queuing work, so checkCompleted cannot finish the job before every tag
     * has been registered.
     */
    @Volatile
    private var isRegistering = false

    /**
     * Once set by stopCollectionDownload, incoming updates and pending retries are ignored.
     */
    @Volatile
    private var stop = false

    private var myKM: KeyguardManager? = null
    private var mNotifyManager: NotificationManager? = null
    private var builder: NotificationCompat.Builder? = null
    private var notificationId = 0
    private var toDownload: Long = 0
    private var totalSize: Long = 0
    private var title: String? = null
    /**
     * Lets an unlock cancel the notification only once.
     */
    private var isNotificationShown = false
    /**
     * Holds the elapsedRealtime of the last notify, used for throttling.
     */
    private var lastNotifyTime: Long = 0

    /**
     * Maps each tag to a done flag. Its size is the item total, and all-true triggers finish.
     */
    private val downloadCount: ConcurrentHashMap<String, Boolean> = ConcurrentHashMap()
    /**
     * Tags that reached a completed stage. Its size is the done count shown in the notification,
     * and being keyed by tag, a repeated completion does not count twice.
     */
    private val progressDownload: ConcurrentHashMap<String, String> = ConcurrentHashMap()
    /**
     * Maps article id to content percent, from 0 to 100.
     */
    private val offlineProgressZipFiles: ConcurrentHashMap<String, Int> = ConcurrentHashMap()
    private val offlineProgressImages: ConcurrentHashMap<String, String> = ConcurrentHashMap()
    private val offlineProgressArticles: ConcurrentHashMap<String, String> = ConcurrentHashMap()
    private val filesDownloadSize: ConcurrentHashMap<String, Long> = ConcurrentHashMap()
    private val imagesDownloadSize: ConcurrentHashMap<String, Int> = ConcurrentHashMap()

    /**
     * Lets a retry find the collection its article was queued with.
     */
    private val collectionForTag: ConcurrentHashMap<String, TWXCollection> = ConcurrentHashMap()
    private val retries: ConcurrentHashMap<String, Int> = ConcurrentHashMap()
    /**
     * Retries are posted here, so removeCallbacksAndMessages on close drops any that are still
     * waiting.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    companion object {
        const val OFFLINE_PROGRESS_ZIP_FILES: String = "offlineProgressZipFiles"
        const val OFFLINE_PROGRESS_IMAGES: String = "offlineProgressImages"
        const val OFFLINE_PROGRESS_ARTICLES: String = "offlineProgressArticles"
        const val OFFLINE_ZIP_FILES_SIZE: String = "offlineZipFilesSize"
        const val OFFLINE_IMAGES_SIZE: String = "offlineImagesSize"
        const val OFFLINE_SIZE_DOWNLOADED: String = "sizedownloaded"
        const val OFFLINE_TOTAL_SIZE_TO_DOWNLOAD: String = "totalSizeToDownload"

        private const val CHANNEL_ID: String = "channel-01"
        private const val CHANNEL_NAME: String = "Offline Channel"
        private const val NOTIFY_INTERVAL: Long = 1000L
        private const val MAX_RETRIES: Int = 3
        // Base delay, multiplied by the attempt number: 2000, 4000 and then 6000 ms.
        private const val RETRY_DELAY: Long = 2000L
    }

    fun getDownloadId(): String? {
        return downloadId
    }

    fun getDownloadProgress(): Map<String, Any> {
        val userInfo = HashMap<String, Any>()
        userInfo[OFFLINE_PROGRESS_ARTICLES] = offlineProgressArticles
        userInfo[OFFLINE_PROGRESS_IMAGES] = offlineProgressImages
        userInfo[OFFLINE_PROGRESS_ZIP_FILES] = offlineProgressZipFiles
        userInfo[OFFLINE_ZIP_FILES_SIZE] = filesDownloadSize
        userInfo[OFFLINE_IMAGES_SIZE] = imagesDownloadSize
        userInfo[OFFLINE_TOTAL_SIZE_TO_DOWNLOAD] = totalSize
        userInfo[OFFLINE_SIZE_DOWNLOADED] = totalSize - toDownload
        return userInfo
    }

    /**
     * replace only updates keys that already exist, so percents for article ids not registered by
     * start are dropped.
     */
    private fun controlDownloadProgressStatus(stage: Int, contentItemID: String, tag: String, progress: Int) {
        when (stage) {
            TWXArticleUpdate.STAGE_ARTICLE_PROGRESS -> offlineProgressZipFiles.replace(contentItemID, progress)
            TWXArticleUpdate.STAGE_ARTICLE_COMPLETED -> {
                offlineProgressZipFiles.replace(contentItemID, 100)
                offlineProgressArticles[tag] = stage.toString()
            }
            TWXArticleUpdate.STAGE_IMAGE_COMPLETED -> offlineProgressImages[tag] = stage.toString()
        }
    }

    /**
     * When the screen is locked, this posts at most once per NOTIFY_INTERVAL unless forced; when
     * it is unlocked, a shown notification is cancelled.
     */
    @Synchronized
    private fun displayNotificationOnlyWhenScreenLocked(force: Boolean = false) {
        val notifyManager = mNotifyManager ?: return
        val notificationBuilder = builder ?: return

        val keyguard = myKM
        if (keyguard != null && keyguard.isKeyguardLocked) {
            val now = SystemClock.elapsedRealtime()
            // With lastNotifyTime 1000 and now 1600, the gap of 600 is under 1000, so this update
            // is skipped.
            if (!force && now - lastNotifyTime < NOTIFY_INTERVAL) return
            lastNotifyTime = now
            notifyManager.notify(notificationId, notificationBuilder.build())
            isNotificationShown = true
        } else {
            if (isNotificationShown) {
                notifyManager.cancel(notificationId)
                isNotificationShown = false
            }
        }
    }

    override fun onDownloadArticleUpdate(update: TWXArticleUpdate) {
        if (stop || isClosed) return
        // Updates from other jobs are ignored. Tags are offline_<id>_<articleId>_ followed by the
        // article name or image path.
        if (!update.tag.startsWith("offline_${downloadId}_")) return
        when (update.stage) {
            TWXArticleUpdate.STAGE_ARTICLE_PROGRESS -> {
                displayNotificationOnlyWhenScreenLocked()
            }
            TWXArticleUpdate.STAGE_ARTICLE_COMPLETED,
            TWXArticleUpdate.STAGE_IMAGE_COMPLETED -> {
                progressDownload[update.tag] = update.stage.toString()
                // The atomic false-to-true swap succeeds only on the first completion, so bytes
                // are never subtracted twice, and only article completions subtract bytes.
                if (downloadCount.replace(update.tag, false, true) && update.stage == TWXArticleUpdate.STAGE_ARTICLE_COMPLETED) {
                    toDownload -= filesDownloadSize[update.item.id] ?: 0L
                }
                builder?.let {
                    // With 3 of 5 tags done, the bar shows 3/5 and the subtext reads "3/5".
                    val total = downloadCount.size
                    val done = progressDownload.size
                    it.setProgress(total, done, false)
                    it.setSubText("${progressDownload.size}/${downloadCount.size}")
                }
                displayNotificationOnlyWhenScreenLocked()
                checkCompleted()
            }
            TWXArticleUpdate.STAGE_ARTICLE_ERROR -> {
                onArticleFailed(update)
                // Returning here keeps an error from touching the progress maps.
                return
            }
        }
        // Progress-stage updates also reach this point and update the content percent.
        controlDownloadProgressStatus(update.stage, update.item.id, update.tag, update.progress)
    }

    private fun onArticleFailed(update: TWXArticleUpdate) {
        val tag = update.tag
        // Only pending tags are retried: a tag that is done, or unknown (null), returns here.
        if (downloadCount[tag] != false) return
        // merge counts attempts per tag. Failures 1 to 3 retry, and the 4th marks the tag done so
        // the job can still finish.
        val attempt = retries.merge(tag, 1) { a, b -> a + b }!!
        if (attempt > MAX_RETRIES) {
            TWXLogger.error("Offline download gave up on: $tag -> ${update.throwable?.message}")
            downloadCount[tag] = true
            checkCompleted()
            return
        }
        TWXLogger.info("Offline download retrying ($attempt/$MAX_RETRIES): $tag -> ${update.throwable?.message}")
        val proj = project
        if (proj != null) {
            val collection = collectionForTag[tag]
            val ctx = context
            if (collection != null && ctx != null) {
                mainHandler.postDelayed({
                    // The stop and close checks are repeated because the job may have ended during
                    // the delay.
                    if (!stop && !isClosed) {
                        val jobManager = TWXDownloadManager.getJobManager(ctx)!!
                        jobManager.downloadArticle(tag, proj, collection, update.item, true)
                    }
                }, RETRY_DELAY * attempt)
            }
        }
    }

    /**
     * Completion is decided inside this job by checkCompleted, so this is left empty.
     */
    override fun onDownloadOfflineComplete(downloadId: String) {}

    override fun onDownloadFailed(update: TWXArticleUpdate) {}

    /**
     * Finishes only after registration, while still open, and once every tag is flagged true.
     */
    private fun checkCompleted() {
        if (isRegistering || isClosed || stop || downloadCount.isEmpty()) return
        for (progress in downloadCount.values) {
            if (!progress) return
        }
        finish()
    }

    /**
     * Unsubscribes first so no further updates arrive. Only a started close marks the collections
     * offline and pushes completion, both inside one transaction. The callback always runs.
     */
    private fun close(started: Boolean, collectionId: String?) {
        TWXDownloadSubscribe.remove(this)

        if (started) {
            context?.let { ctx ->
                val database = TWXDatabaseHelper.getDatabase(ctx)!!
                database.runInTransaction {
                    for (collection in collections) {
                        collection.isOffline = true
                        database.collectionsDao()!!.insert(collection)
                    }
                    if (collectionId != null) TWXDownloadSubscribe.pushDownloadOfflineComplete(collectionId)
                }
            }
        }
        close?.callback()
    }

    fun start(
        downloadId: String,
        project: TWXProject,
        collections: Array<TWXCollection>,
        close: TWXCallback?
    ) {
        this.close = close
        this.downloadId = downloadId
        this.project = project
        this.collections = collections

        // Without a context, close skips the database step and only unsubscribes and calls the
        // callback.
        val ctx = context
        if (ctx == null) {
            close(true, downloadId)
            return
        }

        // Progress state is reset so each run starts from zero.
        isRegistering = true
        isClosed = false
        stop = false
        downloadCount.clear()
        progressDownload.clear()
        offlineProgressZipFiles.clear()
        offlineProgressImages.clear()
        offlineProgressArticles.clear()
        totalSize = 0
        toDownload = 0
        filesDownloadSize.clear()
        imagesDownloadSize.clear()
        // The job subscribes before queuing anything so that no early update is missed.
        TWXDownloadSubscribe.subscribe(this)
        setUpNotification(downloadId, project, collections)

        val database = TWXDatabaseHelper.getDatabase(ctx)
        for (collection in collections) {
            val articlesTmp = database!!.itemDao()!!.getAllFromCollectionId(project.id, collection.id)!!
            articlesTmp.forEach { article ->
                if (article != null) {
                    val itemBaseTag = "offline_${downloadId}_${article.id}"
                    val articleSize = database.itemDao()!!.getContentSize(article.id)
                    totalSize += articleSize
                    // Articles that are already downloaded add to totalSize only, so they count as
                    // already downloaded.
                    if (!article.isDownloaded(ctx)) {
                        // Only articles that have content get a content job, but images are
                        // checked for every article not yet downloaded.
                        if (article.hasContent) {
                            val tag = "${itemBaseTag}_${article.name}"
                            toDownload += articleSize
                            filesDownloadSize[article.id] = articleSize
                            offlineProgressZipFiles[article.id] = 0
                            downloadCount[tag] = false
                            collectionForTag[tag] = collection
                            val jobManager = TWXDownloadManager.getJobManager(ctx)!!
                            jobManager.downloadArticle(tag, project, collection, article, true)
                        }
                        val localImages = article.imageLibrary
                        localImages?.values?.forEach { imagePath ->
                            if (!TextUtils.isEmpty(imagePath)) {
                                val imgTag = "${itemBaseTag}_$imagePath"
                                // Images are registered only when they are not cached, so cached
                                // ones never add to the total.
                                if (!isImageCached(imagePath!!)) {
                                    downloadCount[imgTag] = false
                                    imagesDownloadSize[imagePath] = 100
                                    Picasso.get()
                                        .load(imagePath)
                                        .fetch(object : Callback {
                                            // An error is reported as completed so a failed image
                                            // never blocks the job from finishing.
                                            override fun onError(e: Exception) {
                                                onSuccess()
                                            }
                                            override fun onSuccess() {
                                                val u = TWXArticleUpdate(imgTag, article, TWXArticleUpdate.STAGE_IMAGE_COMPLETED)
                                                u.progress = 100
                                                TWXDownloadSubscribe.pushDownloadArticleUpdate(u)
                                            }
                                        })
                                }
                            }
                        }
                    }
                }
            }
        }
        isRegistering = false
        // With nothing to fetch, the job finishes at once.
        if (downloadCount.isEmpty()) {
            finish()
        } else {
            TWXLogger.info("Offline download started: ${downloadCount.size} items")
            builder?.setSubText("0/${downloadCount.size}")
            displayNotificationOnlyWhenScreenLocked(force = true)
            // This catches completions that arrived during registration, when isRegistering made
            // checkCompleted return early.
            checkCompleted()
        }
    }

    /**
     * The check-and-set is shared with finish under the same lock, so close runs only once. This
     * path closes as not started.
     */
    fun stopCollectionDownload(collectionId: String?) {
        synchronized(this) {
            stop = true
            if (isClosed) return
            isClosed = true
        }
        mainHandler.removeCallbacksAndMessages(null)
        close(false, collectionId)
        mNotifyManager?.cancel(notificationId)
        isNotificationShown = false
    }

    /**
     * Closes as started, which marks the collections offline.
     */
    private fun finish() {
        synchronized(this) {
            if (isClosed) return
            isClosed = true
        }
        mainHandler.removeCallbacksAndMessages(null)
        mNotifyManager?.cancel(notificationId)
        TWXLogger.info("Offline download completed: ${downloadCount.size} items")
        close(true, downloadId)
    }

    /**
     * A load under the OFFLINE network policy succeeds only from cache, and any exception reads as
     * not cached.
     */
    private fun isImageCached(imagePath: String): Boolean {
        return try {
            Picasso.get().load(imagePath).networkPolicy(NetworkPolicy.OFFLINE).get()
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * The notification manager is created once, while the keyguard service is fetched on each
     * call.
     */
    private fun setUpNotification(downloadId: String, project: TWXProject, collections: Array<TWXCollection>) {
        val ctx = context ?: return
        if (mNotifyManager == null) {
            mNotifyManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        myKM = ctx.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

        val importance = NotificationManager.IMPORTANCE_HIGH
        val notificationChannel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance)
        mNotifyManager?.createNotificationChannel(notificationChannel)

        // Notification id is the sum of the first 50 bytes of the download id
        val random = downloadId.toByteArray().take(50)
        // Bytes are signed, so "ab" sums to 97+98=195, but bytes outside ASCII lower the sum.
        var sum = 0
        for (b in random) {
            sum += b
        }
        this.notificationId = sum

        // A single collection adds its own title; otherwise only the project title is used.
        this.title = when {
            collections.size == 1 -> "${project.title} - ${collections[0].title}"
            else -> project.title
        }

        builder = NotificationCompat.Builder(ctx, CHANNEL_ID)
        // A placeholder range of 10 is used until the first completion sets the real counts.
        builder?.setProgress(10, 0, false)
        builder?.setOnlyAlertOnce(true)
        builder?.setOngoing(false)
        builder?.setContentTitle(if (title.isNullOrEmpty()) "Download Offline" else "Download Offline (${title})")
        builder?.setContentText("Download in progress")
        builder?.setSmallIcon(ctx.applicationInfo.icon)
    }

}
