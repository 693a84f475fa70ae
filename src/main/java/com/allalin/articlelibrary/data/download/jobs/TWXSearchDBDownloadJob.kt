/*
 * The search database job follows the same pattern as the resource job: run sets isRunning and
 * reports thrown exceptions as 404. The request uses only the base headers. A failed status
 * throws, a response preceded by a 304 ends with onNothingChanged, and any other non-200 success
 * is reported with its real code. The body is then streamed with progress from 0 to 50, the file
 * is renamed onto the database path, and 100 is reported.
 */
package com.allalin.articlelibrary.data.download.jobs

import android.content.Context
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.download.models.IProjectResourcesDownloadListener
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.retrofit.calls.SearchCalls
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import java.io.File
import okio.buffer
import okio.sink

/**
 * Downloads a project's search database into a file beside its final path, which it then replaces.
 */
internal class TWXSearchDBDownloadJob(
    private val context: Context,
    private val listener: IProjectResourcesDownloadListener
) {
    /**
     * Only run writes this. It is true while download is executing.
     */
    var isRunning: Boolean = false
        private set

    fun run(projectId: String) {
        try {
            isRunning = true
            download(projectId)
        } catch (e: Exception) {
            // Only thrown exceptions reach this point. Non-200 success codes are reported inside
            // download with their actual code.
            listener.onError(404, e)
        } finally {
            isRunning = false
        }
    }

    @Throws(Exception::class)
    private fun download(projectId: String) {
        val context = this.context
        if (!TWXHttpKit.isReachable(context)) {
            throw RuntimeException(context.resources.getString(R.string.error_no_network_connection))
        }

        val headers = TWXRetrofitBase.getBaseValues(context)
        val call = SearchCalls.downloadSearchDb(context, projectId, headers)
        val response = call.raw()
        val code = response.code
        val body = call.body()

        if (!response.isSuccessful) {
            TWXLogger.error("${response.message} $body")
            throw Exception(response.message)
        }

        if (response.isSuccessful) {
            if (response.priorResponse?.code == 304) {
                listener.onNothingChanged()
                return
            }

            if (code != 200) {
                // Nothing is thrown here, so run does not report this failure a second time.
                listener.onError(code, RuntimeException("ERROR:($code)"))
                return
            }

            val searchDBPath = TWXDatabaseHelper.getSearchDBPath(context, projectId)
            // parentFile is force-unwrapped, so a path with no parent throws. run then reports
            // that as a 404.
            val searchDBFolder = searchDBPath.parentFile!!
            if (!searchDBFolder.exists()) {
                TWXFileKit.createDirectory(searchDBFolder.absolutePath)
            }
            // okio's File.sink() replaces the content of the download file. The older database is
            // replaced only once the whole body is in, so a broken download leaves it as it was.
            val downloadPath = File("${searchDBPath.path}.download")
            if (!downloadPath.exists()) downloadPath.createNewFile()

            val responseBody = body!!
            val source = responseBody.source()
            val sink = downloadPath.sink()
            val bufferedSink = sink.buffer()
            val buffer = bufferedSink.buffer

            var totalRead: Long = 0
            val length = responseBody.contentLength()
            var lastPercent = -10

            while (true) {
                val read: Long = source.read(buffer, 8192)
                if (read == -1L) {
                    break
                }
                totalRead += read

                // Progress uses the same scheme as the resource job. A complete body gives 50 *
                // length / length = 50, which is not a multiple of 20, so 40 is the last value
                // reported before 100.
                val percent = ((50 * totalRead) / length).toDouble()

                if (percent % 20 == 0.toDouble() && (lastPercent.toDouble() != percent)) {
                    listener.onProgress(percent.toInt())
                    lastPercent = percent.toInt()
                }

                bufferedSink.emitCompleteSegments()
            }

            // Flushing writes out the last partial segment. Closing before the rename ensures the
            // download file is complete when it replaces the database.
            bufferedSink.flush()
            bufferedSink.close()
            downloadPath.renameTo(searchDBPath)
            source.close()
            responseBody.close()

            listener.onProgress(100)
        }
    }
}
