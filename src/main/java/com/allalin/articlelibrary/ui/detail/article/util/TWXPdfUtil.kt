/*
 * Opens an article's PDF in the PDF viewer, either from a local copy or after downloading it. Both
 * handlePdf overloads follow the same path on an IO coroutine. A remote web URL (any valid web URL
 * whose scheme is not file or webresource) opens its local copy when one exists and no download
 * for that URL is running. Otherwise it starts a TWXDownloadPdfTask, unless one is already
 * running, runs call() off Main, then navigates on Main. Any other URL is resolved through
 * TWXFile.getWebviewUrl and opened directly. The second overload first launches
 * TWXDownloadingActivity and finishes the given activity after a successful download.
 */
package com.allalin.articlelibrary.ui.detail.article.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXTranslationKit
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.loading.TWXDownloadingActivity
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPage
import com.allalin.articlelibrary.ui.detail.tasks.TWXDownloadPdfTask
import com.allalin.pageslibrary.models.TWXTwixlElement
import com.allalin.allalin.Allalin
import java.io.File
import java.net.URI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds no state; each call creates its own CoroutineScope, which is not tied to any activity or
 * fragment lifecycle.
 */
object TWXPdfUtil {

    /**
     * Variant that takes the content parts one by one. localFolder must be non-null on every
     * branch. project and activity must be non-null wherever navigation or a download starts, and
     * collection and item only when a download task is built.
     */
    fun handlePdf(
        project: TWXProject?,
        collection: TWXCollection?,
        localFolder: String?,
        activity: Activity?,
        launcher: ActivityResultLauncher<Intent>,
        item: TWXContentItem?,
        url: String?,
        pageNumber: Int
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            // This folder is the base for both the PDF download path and the webview URL lookup.
            val localFolderFile = File(localFolder!!)
            // Remote PDFs are downloaded first; local and bundled ones open directly
            if (TWXTwixlElement.isValidWebUrl(url) && !URI.create(url).scheme.equals("file", ignoreCase = true) && !URI.create(url).scheme.equals("webresource",ignoreCase = true)) {
                // The target file name comes from the URL's base name, so two URLs with the same
                // base name map to the same file in this folder.
                val localPdfFile: File? = TWXFileLocator.getDownloadPathForPDF(
                    Allalin.fileBaseName(url)!!,
                    localFolderFile
                )
                // Keyed by URL; true means a download of this exact URL is still in progress.
                val downloadingPdf: Boolean = TWXDownloadPdfTask.tasksRunning(url!!)

                // A file that exists while its download is still running counts as incomplete and
                // falls to the else branch.
                if (localPdfFile!!.exists() && !downloadingPdf) {
                    val path = localPdfFile.absolutePath
                    val pdfName = localPdfFile.name
                    withContext(Dispatchers.Main){
                        TWXNavigator.navigateToPDFController(
                            path,
                            project!!,
                            collection,
                            activity!!,
                            launcher,
                            item,
                            pdfName,
                            pageNumber
                        )
                    }

                } else {
                    // If a download of this URL is already running, this block does nothing: no
                    // Toast, no second task, no navigation.
                    withContext(Dispatchers.Main){
                        if (!downloadingPdf) {
                            val downloadPdfTask = TWXDownloadPdfTask(
                                activity,
                                launcher,
                                project!!,
                                collection!!,
                                item!!,
                                url,
                                pageNumber
                            )
                            // call() runs off the main thread and must return before
                            // navigateToPdf() is invoked on Main. An exception gets a stack
                            // trace and a Toast, and no navigation follows.
                            CoroutineScope(Dispatchers.IO).launch {
                                try {
                                    withContext(Dispatchers.Main){
                                        // Shown on Main before call() starts, using the translated
                                        // pdf_download_started string.
                                        Toast.makeText(
                                            activity,
                                            TWXTranslationKit.translate(
                                                activity!!,
                                                R.string.pdf_download_started
                                            ),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                    // Blocks this IO coroutine until the download finishes or
                                    // throws.
                                    downloadPdfTask.call()
                                    withContext(Dispatchers.Main){
                                        downloadPdfTask.navigateToPdf()
                                    }
                                }catch(e:Exception){
                                    e.printStackTrace()
                                    withContext(Dispatchers.Main){
                                        // activity is nullable here, so the error Toast is skipped
                                        // when there is no activity.
                                        activity?.let {
                                            Toast.makeText(
                                                it,
                                                e.localizedMessage ?: e.toString(),
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Reached for URLs that are not valid web URLs, and for file and webresource URLs,
                // none of which are downloaded.
                val webviewUrl: String =
                    TWXFile.getWebviewUrl(url!!, localFolderFile)

                val path = Uri.parse(webviewUrl).path
                // The viewer's PDF name is the last path segment; for example, a path of
                // /a/b/doc.pdf has segments [a, b, doc.pdf] and yields doc.pdf.
                val pdfName = Uri.parse(webviewUrl).pathSegments[Uri.parse(webviewUrl).pathSegments.size - 1]

                withContext(Dispatchers.Main){
                    TWXNavigator.navigateToPDFController(
                        path,
                        project!!,
                        collection,
                        activity!!,
                        launcher,
                        item,
                        pdfName,
                        pageNumber
                    )
                }
            }
        }
    }
    /**
     * Variant that reads project, collection, content item and local folder from a TWXDetailPage.
     * It shows the downloading screen first and closes the given activity once a downloaded PDF is
     * opened.
     */
    fun handlePdf(
        twxDetailPageArticleActivity: Activity,
        twxDetailPageArticle: TWXDetailPage,
        launcher: ActivityResultLauncher<Intent>,
        url: String?,
        pageNumber: Int
    ) {

        // The Intent's context is the detail page's activity, while the later calls use the
        // separately passed activity.
        val intent = Intent(
            twxDetailPageArticle.activity,
            TWXDownloadingActivity::class.java
        )
        // Tells the downloading screen not to reload data and tags it with the download stack
        // request code.
        intent.putExtra("reloadData", false)
        intent.putExtra(
            TWXActivityKit.REQUEST_CODE,
            TWXActivityKit.K_DOWNLOAD_ACTIVITY_STACK_CODE
        )
        // Launched before the URL is even checked, so the downloading screen is started on every
        // branch, including when a local copy opens at once.
        launcher.launch(intent, null)
        CoroutineScope(Dispatchers.IO).launch {
            // contentItemLocalFolder must be non-null, or this coroutine throws before any branch
            // runs.
            val localFolderFile = File(twxDetailPageArticle.contentItemLocalFolder!!)
            // Remote PDFs are downloaded first; local and bundled ones open directly
            if (TWXTwixlElement.isValidWebUrl(url) && !URI.create(url).scheme.equals("file", ignoreCase = true) && !URI.create(url).scheme.equals("webresource",ignoreCase = true)) {
                val localPdfFile: File? = TWXFileLocator.getDownloadPathForPDF(
                    Allalin.fileBaseName(url)!!,
                    localFolderFile
                )
                // Same per-URL running check as in the first overload. When it is true and no
                // usable copy exists, nothing further happens here.
                val downloadingPdf: Boolean = TWXDownloadPdfTask.tasksRunning(url!!)

                if (localPdfFile!!.exists() && !downloadingPdf) {
                    val path = localPdfFile.absolutePath
                    val pdfName = localPdfFile.name
                    withContext(Dispatchers.Main){
                        TWXNavigator.navigateToPDFController(
                            path,
                            twxDetailPageArticle.project!!,
                            twxDetailPageArticle.collection,
                            twxDetailPageArticleActivity,
                            launcher,
                            twxDetailPageArticle.contentItem,
                            pdfName,
                            pageNumber
                        )
                    }

                } else {
                    withContext(Dispatchers.Main){
                        if (!downloadingPdf) {
                            // project, collection and contentItem on the detail page must all be
                            // non-null at this point.
                            val downloadPdfTask = TWXDownloadPdfTask(
                                twxDetailPageArticleActivity,
                                launcher,
                                twxDetailPageArticle.project!!,
                                twxDetailPageArticle.collection!!,
                                twxDetailPageArticle.contentItem!!,
                                url,
                                pageNumber
                            )
                            // Unlike the first overload, no start Toast is shown before the
                            // download.
                            CoroutineScope(Dispatchers.IO).launch {
                                try {
                                    downloadPdfTask.call()

                                    withContext(Dispatchers.Main){
                                        downloadPdfTask.navigateToPdf()
                                        // The activity is finished only after navigateToPdf has
                                        // been called on Main, and only on success.
                                        twxDetailPageArticleActivity.finish()
                                    }
                                }catch(e:Exception){
                                    e.printStackTrace()
                                    withContext(Dispatchers.Main){
                                        // On failure the exception message is shown and the
                                        // activity stays open.
                                        Toast.makeText(
                                            twxDetailPageArticleActivity,
                                            e.localizedMessage ?: e.toString(),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Non-remote URLs resolve against the detail page's local folder and open without
                // a download.
                val webviewUrl: String =
                    TWXFile.getWebviewUrl(url!!, localFolderFile)

                val path = Uri.parse(webviewUrl).path
                // Same last-segment rule as the first overload gives the PDF name.
                val pdfName = Uri.parse(webviewUrl).pathSegments[Uri.parse(webviewUrl).pathSegments.size - 1]

                withContext(Dispatchers.Main){
                    TWXNavigator.navigateToPDFController(
                        path,
                        twxDetailPageArticle.project!!,
                        twxDetailPageArticle.collection,
                        twxDetailPageArticleActivity,
                        launcher,
                        twxDetailPageArticle.contentItem,
                        pdfName,
                        pageNumber
                    )
                }
            }
        }
    }

}
