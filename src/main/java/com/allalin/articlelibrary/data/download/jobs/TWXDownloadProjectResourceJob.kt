/*
 * Fetches a project's resource archive and installs its contents into the app's font, background
 * image and template folders. The request carries the checksums of fonts already on the device,
 * and a response preceded by a 304 ends with onNothingChanged. Otherwise the zip is streamed into
 * a per-project cache folder, reporting progress from 0 to 50. It is then extracted with progress
 * above 50, and the top-level entries of three subfolders are moved into place. The temp folders
 * are then deleted and 100 is reported; run keeps isRunning true during all of this and sends any
 * exception to onError.
 */
package com.allalin.articlelibrary.data.download.jobs

import android.content.Context
import android.text.TextUtils
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.download.models.IProjectResourcesDownloadListener
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.allalin.ZipArchive
import java.io.File
import java.io.FileOutputStream
import okio.buffer
import okio.sink

internal class TWXDownloadProjectResourceJob(
    private val context: Context,
    private val listener: IProjectResourcesDownloadListener
) {
    /**
     * Only run writes this. It is true from the start of download until download returns or
     * throws.
     */
    var isRunning: Boolean = false
        private set

    fun run(projectId: String) {
        try {
            isRunning = true

            download(projectId)

        } catch (e: Exception) {
            // Every failure is reported with 404, whatever its real cause: no network, a
            // non-success HTTP status or a file error.
            listener.onError(404, e)
        } finally {
            isRunning = false
        }
    }

    @Throws(Exception::class)
    private fun download(projectId: String) {
        val context = this.context
        // The database, DAO and font list are force-unwrapped, so a null throws
        // NullPointerException, which run reports as an error.
        val db = TWXDatabaseHelper.getDatabase(context)!!
        val fontsDao = db.fontsDao()!!
        val fonts = fontsDao.getAll()

        // Reachability is checked before any request is made, and the error text comes from a
        // string resource.
        if (!TWXHttpKit.isReachable(context)) {
            throw RuntimeException(context.resources.getString(R.string.error_no_network_connection))
        }

        // The base values are cast to a mutable HashMap so the installed_fonts entry can be added
        // to them.
        val headers = TWXRetrofitBase.getBaseValues(context) as HashMap<String, String?>

        val installedFonts = mutableListOf<String?>()

        // For an empty list the range is 0..-1, so the loop body never runs. A font counts only if
        // it has a non-null checksum and isDownloaded returns true.
        for (i in 0..(fonts!!.count() - 1)) {
            val font = fonts[i]!!
            val installed = font.checksum != null && font.isDownloaded(context)

            if (installed) {
                installedFonts.add(font.checksum)
            }
        }

        // For example, checksums a1 and b2 give "a1,b2". With no installed fonts the header is an
        // empty string.
        headers["installed_fonts"] = TextUtils.join(",", installedFonts)

        val call = ApplicationCalls.resources(context, projectId, headers)
        val response = call.raw()
        val code = response.code
        val body = call.body()

        // Non-success statuses are logged with the body and thrown, so the block below runs only
        // on success.
        if (!response.isSuccessful) {
            TWXLogger.error("${response.message} $body")
            throw Exception(response.message)
        }

        if (response.isSuccessful) {
            if (response.priorResponse?.code == 304) {
                listener.onNothingChanged()
                return
            }

            // Other success codes such as 204 are treated as errors.
            if (code != 200) {
                throw RuntimeException("ERROR:($code)")
            }

            val cachePath = "${TWXFileKit.cachesPath("", context)}"

            // Both temp folders include the project id, so downloads for different projects use
            // separate paths.
            val zipFolder = "${cachePath}ziptemp-$projectId"
            val filesFolder = "${cachePath}filestemp-$projectId"
            val contentFolder = TWXFileKit.templatesPath(context)
            val fontsFolder = TWXFileKit.fontsPath(context)
            val imagesFolder = TWXFileKit.backgroundImagesPath(context)

            if (!TWXFileKit.isDirectory(zipFolder)) {
                TWXFileKit.createDirectory(zipFolder)
            }

            if (!TWXFileKit.isDirectory(filesFolder)) {
                TWXFileKit.createDirectory(filesFolder)
            }

            if (!TWXFileKit.isDirectory(contentFolder)) {
                TWXFileKit.createDirectory(contentFolder)
            }

            if (!TWXFileKit.isDirectory(fontsFolder)) {
                TWXFileKit.createDirectory(fontsFolder)
            }

            if (!TWXFileKit.isDirectory(imagesFolder)) {
                TWXFileKit.createDirectory(imagesFolder)
            }

            val filePath = "$zipFolder/temp.zip"
            val file = File(filePath)

            // A leftover temp.zip is removed first, because createNewFile returns false when the
            // file already exists.
            if (file.exists()) {
                file.delete()
            }

            if (!file.createNewFile()) {
                throw RuntimeException("FILE NOT CREATED")
            }

            val responseBody = body!!
            val source = responseBody.source()

            val os = FileOutputStream(file, false)
            val sink = os.sink().buffer()
            val buffer = sink.buffer

            var total_read = 0L
            var length = responseBody.contentLength()
            var lastPercent = -10

            // Reading straight into the sink's own buffer lets emitCompleteSegments write full
            // segments to the file without an extra copy. read returns -1 at the end of the body.
            while (true) {
                val byte_count = source.read(buffer, 8192)
                if (byte_count == -1L) {
                    break
                }

                total_read += byte_count

                val percent = (50 * total_read / length).toDouble()

                if (percent % 20 == 0.0 && lastPercent.toDouble() != percent) {
                    listener.onProgress(percent.toInt())
                    lastPercent = percent.toInt()
                }

                sink.emitCompleteSegments()
            }

            // The last part of the zip is still in the buffer until the sink is flushed.
            sink.flush()
            sink.close()

            val unzip = ZipArchive(file.absolutePath)

            // Extraction progress values are passed to reportProgress, which maps them into the
            // upper half of the range.
            unzip.extractAll(filesFolder, true, "") { value -> reportProgress(value) }

            TWXFileKit.deleteRecursive(zipFolder)

            // Custom Fonts
            var path = "$filesFolder/custom-fonts"
            var folder = File(path)
            // listFiles returns null when the folder does not exist, so an archive without this
            // subfolder skips the step. Only top-level entries are moved.
            if (folder.listFiles() != null) {
                for (f in folder.listFiles()!!) {
                    f.renameTo(File("$fontsFolder/${f.name}"))
                }
            }

            // Background Images
            path = "${filesFolder}/images"
            folder = File(path)
            if (folder.listFiles() != null) {
                for (f in folder.listFiles()!!) {
                    f.renameTo(File("$imagesFolder/${f.name}"))
                }
            }

            // CONTENT TEMPLATES
            path = "$filesFolder/content-templates"
            folder = File(path)
            if (folder.listFiles() != null) {
                for (f in folder.listFiles()!!) {
                    f.renameTo(File("$contentFolder/${f.name}"))
                }
            }

            // Anything not moved out, including other subfolders and entries whose rename failed,
            // is deleted along with the extraction folder.
            TWXFileKit.deleteRecursive(filesFolder)

            source.close()
            responseBody.close()

            listener.onProgress(100)
        }
    }

    /**
     * Maps an extraction value to 50 + value / 50 using long division. For example, 0 gives 50,
     * 1000 gives 70 and 2500 gives 100.
     */
    private fun reportProgress(value: Long) {
        val progress = ((value / 50L) + 50L).toInt()
        this.listener.onProgress(progress)
    }
}
