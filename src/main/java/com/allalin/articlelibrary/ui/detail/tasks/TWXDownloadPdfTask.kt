/*
 * Downloads a PDF over HTTP into the article's local folder and can later open it. call does the
 * blocking work and must finish before navigateToPdf, which only opens a file that a successful
 * call stored. While call runs, its URL sits in a shared set that tasksRunning lets other code
 * query.
 */
package com.allalin.articlelibrary.ui.detail.tasks

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.allalin.allalin.Allalin
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.detail.article.util.TWXFileLocator
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.concurrent.Callable

/**
 * Downloads a PDF linked from an article next to the article, then opens it in the PDF viewer.
 */
class TWXDownloadPdfTask(
    private val activity: Activity?,
    private val launcher: ActivityResultLauncher<Intent>,
    private val project: TWXProject,
    private val collection: TWXCollection,
    private val item: TWXContentItem,
    private val url: String,
    private val pageNumber: Int
) : Callable<File> {

    companion object {
        /** URLs being downloaded now. */
        private val runningUrls: MutableSet<String> = Collections.synchronizedSet(HashSet())

        /**
         * True only between the add at the start of call and the removal in its finally block, so
         * a failed download also stops counting as running.
         */
        fun tasksRunning(url: String): Boolean = runningUrls.contains(url)
    }

    /**
     * Stays null until call has stored the file, so navigateToPdf does nothing after a failed or
     * never-run download.
     */
    private var pdfFile: File? = null

    override fun call(): File {
        val context = activity!!
        runningUrls.add(url)
        try {
            val file = TWXFileLocator.getDownloadPathForPDF(Allalin.fileBaseName(url)!!, File(item.localFolder(context)))!!
            file.parentFile?.mkdirs()
            val request = TWXRetrofitBase.getRequest(url, TWXRetrofitBase.getBaseValues(context)).build()
            TWXHttpKit.getOkHttpClient(context, true, true).build().newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("PDF download failed with code " + response.code)
                // Written aside first, so that a broken download never stands as the PDF.
                val temp = File(file.path + ".download")
                temp.outputStream().use { response.body!!.byteStream().copyTo(it) }
                // Only a completely copied body is renamed to the final name; if the rename fails,
                // call throws and pdfFile stays unset.
                if (!temp.renameTo(file)) throw IOException("Could not store " + file.path)
            }
            pdfFile = file
            return file
        } finally {
            runningUrls.remove(url)
        }
    }

    /**
     * Opens the stored PDF at pageNumber in the PDF viewer through the launcher, and returns
     * quietly when no download has succeeded.
     */
    fun navigateToPdf() {
        val file = pdfFile ?: return
        TWXNavigator.navigateToPDFController(
            file.absolutePath, project, collection, activity!!, launcher, item, file.name, pageNumber
        )
    }
}
