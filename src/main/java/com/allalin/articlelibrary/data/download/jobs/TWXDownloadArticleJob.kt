/*
 * Downloads one content item of a project and reports its progress to TWXDownloadSubscribe through
 * one shared TWXArticleUpdate. run first asks the server for a download URL, then either completes
 * at once with that URL or streams the file to a temp path, and finishes with process, which moves
 * or unzips the file and saves the item to the Room database. Progress is split into a 5% URL
 * step, a download share and, for article-like types, a 50% unzip share. pause and close cancel
 * the live OkHttp call and set isPaused, which the read loop checks; a later run reuses the stored
 * contentUri.
 */
package com.allalin.articlelibrary.data.download.jobs

import android.content.Context
import com.allalin.articlelibrary.data.download.TWXDownloadSubscribe
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.allalin.ZipArchive
import okhttp3.Call
import okhttp3.Response
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InterruptedIOException
import java.net.SocketException
import java.util.Date
import java.util.HashMap
import org.json.JSONObject

/**
 * tag and item must be non-null, because init dereferences both with !! and throws otherwise.
 */
class TWXDownloadArticleJob(
        private val context: Context, tag: String?,
        val project: TWXProject, val collection: TWXCollection, val item: TWXContentItem?,
        private val isDownloadOffline: Boolean
    ){

    companion object {
        const val ERROR_FAILED_NO_DOWNLOAD_URI = "FAILED_NO_DOWNLOAD_URI"
        const val ERROR_CONTENT_ITEM_FAILED = "CONTENT_ITEM_FAILED"

        //SECTION RETRY
        private var retryArticles: MutableMap<String, Int> = HashMap()
    }

    var isPaused = false
        private set
    var isFinished = false
        private set
    var lastPauseTime: Date? = null
        private set

    /**
     * Progress budget out of 100: 5 for fetching the URL, 50 for unzipping, and the remaining 45
     * for the download itself; without processing the download gets 95.
     */
    private val progressDownloadChunk = 5
    private val progressProcessChunk = 50
    private var progressDownloadContentItemChunk: Int = 100 - progressDownloadChunk - progressProcessChunk
    private val update: TWXArticleUpdate
    private var downloadCall: Call? = null
    private var initialContentLengthDownload: Long = -1
    private var contentUri: String? = null

    init {
        if (!needsProcessing()) {
            progressDownloadContentItemChunk = 100 - progressDownloadChunk
        }
        // The update is created before update(0), so subscribers hear of the job as soon as it is
        // constructed.
        update = TWXArticleUpdate(tag!!, item!!, TWXArticleUpdate.STAGE_ARTICLE_CREATED)
        update(0)
    }

    /**
     * Download article
     */

    private fun download(context: Context, url: String?, isResumableDownload: Boolean, getUriAllowed: Boolean) {
        if (isPaused) return

        if (url == null) {
            throw RuntimeException(ERROR_FAILED_NO_DOWNLOAD_URI)
        }

        TWXFileKit.createDirectory(item!!.localFolder(context))

        val file = File(item.localTempPath(context))
        // When isResumableDownload is true an existing temp file is deleted, so the request starts
        // from byte 0; only a false value with a leftover file leads to the Range header below.
        if (isResumableDownload && file.exists()) {
            file.delete()
        }

        val client = TWXHttpKit.getOkHttpClient(context, true, true).build()
        val requestBuilder = TWXRetrofitBase.getRequest(url, null)
        if (file.exists()) {
            requestBuilder.addHeader("Range", "bytes=" + file.length() + "-")
        }
        val request = requestBuilder.build()
        val call = client.newCall(request)
        // Stored so that pause and close can cancel this call from another thread.
        downloadCall = call
        var response: Response? = null
        try {
            response = call.execute()
            if (response.isSuccessful) {

                /**
                 * File downloading
                 */

                val body = response.body!!

                //set length
                if (initialContentLengthDownload < 0) {
                    // Kept from the first response of this job, so later requests compute percent
                    // against that same length. A resumed (206) body holds only the rest of the file.
                    initialContentLengthDownload = body.contentLength() + file.length()
                }

                val source = body.source()
                // Bytes already on disk, added to this response's bytes so the percent covers the
                // whole file.
                val previousProgress = file.length()
                var progress: Long = 0
                var lastProgressPublish = 0.0

                val buf = ByteArray(1024)
                var len = 0

                val bi = BufferedInputStream(body.source().inputStream())
                bi.use {
                    // Appends only to a partial (206) response, matching the Range offset requested above.
                    FileOutputStream(file, file.exists() && response.code == 206).use { out ->
                        while (true) {
                            // A pause stops the loop with a partial temp file and len not -1,
                            // which skips post-download handling below.
                            if (isPaused) break
                            len = bi.read(buf)
                            if (len == -1) {
                                break
                            }
                            out.write(buf, 0, len)
                            progress += len
                            // Example: with an initial length of 1000 and 500 bytes written, the
                            // percent is 50; the % 100 makes a complete file read as 0.
                            val currentProgressPercent = ((progress + previousProgress).toDouble() / initialContentLengthDownload.toDouble() * 100) % 100
                            // lastProgressPublish rises by 5 per publish no matter how far the
                            // percent jumped, so a fast stream can publish on every buffer until
                            // the threshold catches up.
                            if (lastProgressPublish == 0.0 || currentProgressPercent > lastProgressPublish) {
                                // Maps the file percent into the download share, e.g. 50% of a 45
                                // share gives 5 + 22 = 27.
                                update(progressDownloadChunk + (progressDownloadContentItemChunk*(currentProgressPercent/100)).toInt())
                                lastProgressPublish += 5
                            }
                        }
                    }
                }

                source.close()
                body.close()

                /**
                 * Post download handling
                 */

                if (!isPaused && len == -1) {
                    // Reports 50 for types that need unzipping and 100 otherwise, since the share
                    // is 45 or 95.
                    update(progressDownloadChunk + progressDownloadContentItemChunk)
                    try {
                        process(context, url)
                    } catch (e: Exception) {
                        // Out-of-space errors are rethrown. Other processing errors restart the
                        // whole download once, with getUriAllowed false, so a second failure is
                        // rethrown.
                        if (e.cause?.message?.contains("no space left") == true) {
                            throw e
                        } else if (e.message?.contains("no space left") == true) {
                            throw e
                        } else if (getUriAllowed) {
                            // Retries from scratch: isResumableDownload true deletes the temp
                            // file, and getUriAllowed false makes a second failure fall to the
                            // rethrow.
                            download(context, url, true, false)
                        } else {
                            throw e
                        }
                    }
                }
                return
            } else if (response.code == 404 || response.code == 500) {
                // This throws, and the catch below notifies subscribers once.
                TWXLogger.error(item.id + " FAILED TO DOWNLOAD WITH CODE: " + response.code + " - " + response.message)
                throw RuntimeException(ERROR_CONTENT_ITEM_FAILED)
            } else if (response.body != null) {
                throw RuntimeException(response.body!!.string())
            }
            TWXLogger.error(item.id + " FAILED TO DOWNLOAD WITH CODE: " + response.code + " - " + response.message)
            throw RuntimeException(ERROR_CONTENT_ITEM_FAILED)
        } catch (e: Exception) {
            // A cancelled call while paused fails quietly, with no failure push.
            if (isPaused) return
            TWXLogger.error("Error in download. Url: $url with exception: $e")
            pushDownloadArticleFailed(update)
        } finally {
            response?.close()
        }
    }

    /**
     * Retrieves download url
     */

    private fun getUriForDownload(applicationContext: Context) {
        //check reachability
        if (!TWXHttpKit.isReachable(applicationContext)) {
            // With no network the job reports an error stage at progress 0 and returns without
            // throwing, so run does not call onError and isFinished stays false.
            update.stage = TWXArticleUpdate.STAGE_ARTICLE_ERROR
            update(0)
            return
        }
        //if already downloaded
        if (item!!.isDownloaded(applicationContext)) {
            // Packaged items complete with their local URL, others with their stored remote URL.
            if (item.isPackaged()) {
                processDownloadComplete(applicationContext, item.localURL(applicationContext))
            } else {
                processDownloadComplete(applicationContext, item.contentUrlString)
            }
            return
        }
        //if item has no content
        else if (!item.hasContent) {
            TWXLogger.error("Item " + item.id + " with name " + item.name + " and content type " + item.contentType + " doesnt have content so it cannot be downloaded")
            throw RuntimeException(ERROR_CONTENT_ITEM_FAILED)
        }
        val values = TWXRetrofitBase.getBaseValues(applicationContext)
        try {
            val uriForDownload = ApplicationCalls.uriForDownload(applicationContext, item.projectId, item.id, values)
            val response = uriForDownload.raw()
            val body = uriForDownload.body()

            if (response.code == 404 || response.code == 500) {
                // pushDownloadArticleFailed throws, and the catch at the end rethrows it as a
                // RuntimeException.
                pushDownloadArticleFailed(update)
                TWXLogger.error(item.id + " FAILED TO DOWNLOAD WITH CODE: " + response.code + " - " + response.message)
                return
            }

            // The JSON comes from the body on success and from the error body otherwise, so a
            // server error message can be read.
            val responseString = (body ?: uriForDownload.errorBody())!!.string()
            val responseJSON = JSONObject(responseString)
            update(progressDownloadChunk)
            if (response.isSuccessful) {
                val url = responseJSON.getString("url")
                contentUri = url
                // Items that are not packaged complete with the remote URL and no download, unless
                // this is an offline download of a movie; packaged items are always downloaded.
                if (!item.isPackaged() && (!isDownloadOffline || item.contentType != "movie")) {
                    processDownloadComplete(applicationContext, url)
                } else {
                    download(applicationContext, url, false, true)
                }
                body?.close()
                return
            } else if (responseJSON.has("error")) {
                val error = responseJSON.getString("error")
                throw RuntimeException(error)
            }
            throw RuntimeException(body.toString())
        } catch (ie: InterruptedIOException) {
            pushDownloadArticleFailed(update)
        } catch (e: Exception) {
            // A rename failure restarts the whole URL request, with no limit on attempts.
            if (e.message?.contains("failed to rename") == true) {
                getUriForDownload(applicationContext)
            } else {
                // Only the message is kept, so the original exception type and cause are lost.
                throw RuntimeException(e.message)
            }
        }
    }


    /**
     * Process downloaded item
     */

    private fun needsProcessing(): Boolean {
        return item!!.contentType == "article" || item.contentType == "indesign-article" || item.contentType == "embedded-webviewer"
    }

    /**
     * Marks the job as finished with an error, pushes progress 0, then rethrows, so run always
     * ends by throwing when it reaches this.
     */
    @Throws(Exception::class)
    private fun onError(t: Exception?) {
        update.throwable = t
        update.stage = TWXArticleUpdate.STAGE_ARTICLE_ERROR
        update(0)
        isFinished = true
        t?.let {
            throw it
        }
    }

    /**
     * pdf, image and movie files are moved to the zip path as they are, the three article-like
     * types are unzipped, and any other type returns without completing.
     */
    private fun process(context: Context, url: String) {

        val tempPath = item!!.localTempPath(context)
        val localPath = item.localPath(context)
        val zipPath = item.zipPath(context)

        if (item.contentType == "pdf"
                || item.contentType == "image"
                || item.contentType == "movie") {
            TWXFileKit.moveItemFromPath(tempPath, zipPath)
            processDownloadComplete(context, url)
            return
        }


        if (needsProcessing()) {
            try {
                val zipfile = ZipArchive(tempPath)
                // Extraction goes to a _preload folder first, so the existing content is only
                // replaced once every file has been extracted.
                zipfile.extractAll("${localPath}_preload", true, "", { progress ->
                    val initial: Double = progressDownloadContentItemChunk + progressDownloadChunk.toDouble()
                    // Maps unzip progress into the last 50%, e.g. 40% extracted gives 50 + 20 =
                    // 70.
                    update((initial + ((progress.toDouble() / 100) * progressProcessChunk.toDouble())).toInt())
                })
                TWXFileKit.deleteRecursive(localPath)
                TWXFileKit.moveItemFromPath("${localPath}_preload", localPath)
                TWXFileKit.deleteRecursive(File(tempPath))
                processDownloadComplete(context, url)
            } catch (e: Exception) {
                // The temp file is removed before rethrowing, so the download's retry path starts
                // from an empty file.
                TWXFileKit.deleteRecursive(File(tempPath))
                throw e
            }
        }
    }

    /**
     * Process download completed and update item
     */

    private fun processDownloadComplete(context: Context, url: String?) {
        // Stage is set first so that the update(100) below goes out as completed.
        update.stage = TWXArticleUpdate.STAGE_ARTICLE_COMPLETED

        if (item != null) {
            item.contentUrlString = url
            item.updateDiskUsage(context)
            // Saves the item with its new URL and disk usage; this runs before isFinished is set
            // and the final push.
            TWXDatabaseHelper.getDatabase(context)!!.itemDao()!!.insert(item)
        }
        isFinished = true
        update(100)
    }

    /**
     * Download failed
     */

    private fun pushDownloadArticleFailed(update: TWXArticleUpdate) {
        // The throw makes this method end the caller's flow as well as notify subscribers.
        TWXDownloadSubscribe.pushDownloadArticleFailed(update)
        throw RuntimeException(ERROR_CONTENT_ITEM_FAILED)
    }

     /**
      * Download update
     */

    private fun pushDownloadArticleUpdate(update: TWXArticleUpdate) {
        TWXDownloadSubscribe.pushDownloadArticleUpdate(update)
    }

    /**
     * Every call pushes the update, whatever its stage, with i as the new progress.
     */
    private fun update(i: Int) {
        update.progress = i

        //clear retry at 100
        if (i == 100 && retryArticles[update.tag] != null) {
            retryArticles.remove(update.tag)
        }

        if (update.stage == TWXArticleUpdate.STAGE_ARTICLE_ERROR) {
            pushDownloadArticleUpdate(update)
        } else if (update.stage != TWXArticleUpdate.STAGE_ARTICLE_ERROR) {
            pushDownloadArticleUpdate(update)
        }

    }

    /**
     * Cancel Download Call
     */

    fun close() {
        // Unlike pause, close also clears the retry map shared by every job, not only this job's
        // entry.
        downloadCall?.let {
            it.cancel()
            downloadCall = null
        }
        isPaused = true
        retryArticles = HashMap()
    }

    /**
     * Pause Download Call
     */

    fun pause() {
        downloadCall?.let {
            it.cancel()
            downloadCall = null
        }
        // contentUri is kept, so the next run goes straight to download instead of requesting a
        // new URL.
        lastPauseTime = Date()
        isPaused = true
    }


    /**
     * Launch success or failed
     */

    @Throws(Exception::class)
    fun run() {
        // Each run resets the stage to progress and clears isPaused, so a paused or failed job can
        // be run again.
        try {
            update.stage = TWXArticleUpdate.STAGE_ARTICLE_PROGRESS
            isPaused = false

            //make sure we get uri for download if not already set
            if (contentUri == null) {
                getUriForDownload(context)
            } else {
                // Later runs pass isResumableDownload true, which deletes any partial temp file
                // and downloads again from the start.
                download(context, contentUri, true, true)
            }
        } catch (e: SocketException) {
            //ignored
        } catch (e: Exception) {
            onError(e)
        }
    }
}
