package com.allalin.articlelibrary.ui

import android.app.Activity
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.pdf.PdfDocument
import android.net.MailTo
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.FileProvider
import com.foxit.sdk.PDFException
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXCustomFont
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXTranslationKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
import com.allalin.articlelibrary.ui.activities.collection.downloads.TWXDownloadsActivity
import com.allalin.articlelibrary.ui.activities.collection.library.TWXLibraryActivity
import com.allalin.articlelibrary.ui.activities.collection.search.TWXSearchActivity
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity
import com.allalin.articlelibrary.ui.activities.error.TWXErrorActivity
import com.allalin.articlelibrary.ui.activities.loading.TWXDownloadingActivity
import com.allalin.articlelibrary.ui.activities.movie.TWXFullScreenMovieActivity
import com.allalin.articlelibrary.ui.activities.pdf.TWXExternalPDFDownloadProgressActivity
import com.allalin.articlelibrary.ui.activities.pdf.TWXPDFDownloadProgressActivity
import com.allalin.articlelibrary.ui.activities.webbrowser.TWXWebBrowserViewController
import com.allalin.articlelibrary.ui.detail.article.pdf.TWXPdfHandler
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import com.allalin.articlelibrary.util.categories.TWXMailTo
import com.allalin.pdflibrary.TWXPdfViewActivity
import com.allalin.pdflibrary.models.TWXPdfContainer
import com.allalin.pdflibrary.models.TWXPdfReaderOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.regex.Pattern

object TWXNavigator {

    /**
     * Request-code value that navigateToProject puts into the project-activity intent in place of
     * one of the TWXActivityKit codes.
     */
    private const val PROJECT_ACTIVITY_REQUEST_ID: Int = 4039

    // Holds the cover-image target until its load completes.
    private var pendingShareTarget: Target? = null

    /**
     * Used only by toSHA1 to turn the digest bytes into text. It yields two lowercase hex digits
     * per byte in input order, so a 20-byte SHA-1 digest becomes 40 characters and an empty array
     * becomes "".
     */
    private fun byteArrayToHexString(b: ByteArray): String {
        var result = ""
        for (i in b.indices) {
            // Masking with 0xff maps a signed byte into 0..255, and adding 0x100 forces three hex
            // digits so that substring(1) keeps exactly two. For example, byte -1 becomes 255 +
            // 256 = "1ff" and then "ff", while byte 10 becomes "10a" and then "0a".
            result += ((b[i].toInt() and 0xff) + 0x100).toString(16).substring(1)
        }
        return result
    }

    /**
     * Writes the shared bitmap into the app's external pictures directory and returns a
     * FileProvider content URI for it, or null when an IOException occurs. With asPdf the bitmap
     * becomes a one-page PDF, otherwise a PNG. fileName is the share title chosen in
     * navigateToShare and may be empty, which gives names such as ".png".
     */
    private fun getLocalBitmapUri(context: Context, bitmap: Bitmap, fileName: String, asPdf: Boolean = false): Uri? {
        var bmpUri: Uri? = null
        try {
            val tmpFolder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            // Wipes the whole pictures directory before writing, so only the latest share image is
            // kept there. If getExternalFilesDir returns null, the !! throws a
            // NullPointerException, which the IOException handler below does not catch.
            TWXFileKit.deleteRecursive(tmpFolder!!)
            val file: File
            // Store the image in the app's external pictures directory
            if (asPdf) {
                file = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "$fileName.pdf")
                val pdfDocument = PdfDocument()
                // The page is sized to the bitmap's pixel dimensions and numbered 1, so a 1000x800
                // bitmap becomes a single 1000x800 page with the image drawn at the origin.
                val pageInfo = PdfDocument.PageInfo.Builder(bitmap.width, bitmap.height, 1).create()
                val page = pdfDocument.startPage(pageInfo)
                page.canvas.drawBitmap(bitmap, 0f, 0f, null)
                pdfDocument.finishPage(page)
                try {
                    FileOutputStream(file).use { fos -> pdfDocument.writeTo(fos) }
                } finally {
                    // Closing the PdfDocument in finally releases its resources even when writing
                    // to the stream throws.
                    pdfDocument.close()
                }
            } else {
                file = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "$fileName.png")
                FileOutputStream(file).use { out ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)
                }
            }
            // The authority is the application package name plus ".provider". The resulting URI is
            // what the share intent attaches as EXTRA_STREAM.
            bmpUri = FileProvider.getUriForFile(context, context.applicationContext.packageName + ".provider", file)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bmpUri
    }

    /**
     * Builds an explicit intent for class c and puts the three model objects under the shared
     * extra keys; null arguments are stored as null extras. Callers add screen-specific extras and
     * a request code on top.
     */
    private fun getProjectIntent(
        context: Context,
        c: Class<*>,
        project: TWXProject?,
        collection: TWXCollection?,
        item: TWXContentItem?
    ): Intent {
        val intent = Intent(context, c)
        intent.putExtra("project", project)
        intent.putExtra("collection", collection)
        intent.putExtra("contentItem", item)
        return intent
    }

    /**
     * Opens the detail collection screen through the caller's launcher, so its result returns to
     * that launcher's callback. The navigation-stack request code is put as an extra alongside the
     * page number.
     */
    internal fun navigateToDetailViewControllerForCollection(
        project: TWXProject,
        collection: TWXCollection?,
        item: TWXContentItem?,
        pageNumber: Int,
        activity: Activity,
        launcher: ActivityResultLauncher<Intent>
    ) {
        val intent = getProjectIntent(activity, TWXDetailCollectionActivity::class.java, project, collection, item)
        intent.putExtra("page_number", pageNumber)
        intent.putExtra(TWXActivityKit.REQUEST_CODE, TWXActivityKit.K_NAVIGATION_STACK_CODE)
        launcher.launch(intent)
    }

    /**
     * Only builds the dialog-activity intent and starts nothing. Callers add their own request
     * code and launch it. fragmentStartId picks the fragment the dialog starts with, and
     * defaultBackAction is passed as "default_back_action", where entitlement and paywall callers
     * choose MESSAGE_JUST_BACK for modal use and MESSAGE_FINISH otherwise.
     */
    private fun navigateToDialog(
        activity: Activity,
        fragmentStartId: Int,
        project: TWXProject?,
        collection: TWXCollection?,
        item: TWXContentItem?,
        defaultBackAction: Int
    ): Intent {
        val intent = Intent(activity, TWXDialogActivity::class.java)
        intent.putExtra(TWXDialogActivity.ARG_START_FRAGMENT_ID, fragmentStartId)
        intent.putExtra("project", project)
        intent.putExtra("collection", collection)
        intent.putExtra("contentItem", item)
        intent.putExtra("default_back_action", defaultBackAction)
        return intent
    }

    /**
     * Opens the PDF download-progress screen. Both item and its cover URL are required, since
     * either !! throws on null. The URL passed as "cover.thumbnail" has every "&size=0" removed,
     * so "cover?id=7&size=0" becomes "cover?id=7".
     */
    internal fun navigateToPDFDownloadProgressControllerForContentItem(
        project: TWXProject,
        collection: TWXCollection?,
        item: TWXContentItem?,
        pageNumber: Int,
        context: Context,
        launcher: ActivityResultLauncher<Intent>
    ) {
        val intent = getProjectIntent(context, TWXPDFDownloadProgressActivity::class.java, project, collection, item)
        intent.putExtra("page_number", pageNumber)
        val imageUrl: String = item!!.getCoverImageUrl(true, 0, 0)!!
        intent.putExtra("cover.thumbnail", imageUrl.replace("&size=0", ""))
        launcher.launch(intent)
    }

    /**
     * Shares the PDF at path as a file attachment and returns silently when that file does not
     * exist. The attachment name uses the first non-blank of sharingText and title, falling back
     * to "document". For example, a blank sharingText and the title "Annual Report" give "Annual
     * Report.pdf".
     */
    private fun navigateToSendFullPdf(item: TWXContentItem, context: Context, path: String) {
        val pathFile = File(path)
        if (!pathFile.exists()) {
            return
        }
        val fileTitle: String = item.sharingText?.takeUnless { it.isBlank() }
            ?: item.title?.takeUnless { it.isBlank() } ?: "document"
        val fileToShare = prepareFileForSharing(context, pathFile, "$fileTitle.pdf")
        // A failure here is only logged. The call below still runs with null, so the share sheet
        // opens with subject and text but no attachment.
        if (fileToShare == null) {
            TWXLogger.error("Unable to share PDF: file preparation failed.")
        }
        navigateToShare(item, context, fileToShare, true)
    }

    /**
     * Copies sourceFile to externalCacheDir/shared_pdfs/fileName, overwriting any earlier copy
     * with the same name, and returns the copy. Any exception is logged and turns into null,
     * including a title containing characters that are not allowed in file names.
     */
    private fun prepareFileForSharing(context: Context, sourceFile: File, fileName: String): File? {
        return try {
            // Define a directory for shared files in the app's external cache directory.
            val cacheDir = File(context.externalCacheDir, "shared_pdfs")
            if (!cacheDir.exists()) {
                // The result of mkdirs is not checked. If the folder cannot be created, the copy
                // below throws and the catch returns null.
                cacheDir.mkdirs()
            }

            // Create the destination file.
            val destinationFile = File(cacheDir, fileName)

            // Copy the source file's content to the destination.
            sourceFile.copyTo(destinationFile, true)

            // Return the new file, which should be located in an external cache directory.
            destinationFile
        } catch (e: Exception) {
            // Log an error message if anything fails.
            TWXLogger.error("Unable to prepare file for sharing: ${e.message}")
            null
        }
    }

    /**
     * Returns the SHA-1 of the string's UTF-8 bytes (Kotlin's toByteArray default) as 40 lowercase
     * hex characters. If no SHA-1 provider exists, it logs the error and returns "".
     * navigateToPDFController uses the result as the PDF password.
     */
    private fun toSHA1(text: String): String {
        var message: MessageDigest?
        try {
            message = MessageDigest.getInstance("SHA-1")
        } catch (e: NoSuchAlgorithmException) {
            TWXLogger.error(e)
            message = null
        }

        return if (message != null) {
            val sha1hash: ByteArray
            sha1hash = message.digest(text.toByteArray())
            byteArrayToHexString(sha1hash)
        } else {
            ""
        }
    }

    /**
     * Shows a system chooser titled "Go to <url>" for an ACTION_VIEW of the URL. Any exception
     * thrown while building or starting it is logged rather than passed on.
     */
    fun navigateToBrowser(url: String, context: Context) {
        try {
            val uri = Uri.parse(url)
            context.startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW, uri), "Go to $url"))
        } catch (e: Exception) {
            TWXLogger.error("Cannot navigate to URL: $url", e)
        }

    }

    /**
     * Opens the dialer, not a direct call, so the user still confirms the number. When telephony
     * is disabled, an untranslated English toast is shown instead.
     */
    fun navigateToCall(context: Context, url: String) {

        if (TWXDeviceKit.isTelephonyEnabled(context)) {
            // The match is case-sensitive and replaces every occurrence, so "callto:123" becomes
            // "tel:123" while "CallTo:123" is left unchanged.
            val p = Pattern.compile("callto")
            val m = p.matcher(url)
            val uri = Uri.parse(m.replaceAll("tel"))
            val intent = Intent(Intent.ACTION_DIAL, uri)
            context.startActivity(intent)
        } else {
            Toast.makeText(context, "Telephony is not enabled on this device", Toast.LENGTH_LONG).show()
        }

    }

    /**
     * Dispatches on contentType. "pdf" picks the reader, the download-progress screen or the
     * detail screen. "collection-link" resolves its target collection from the database. "weblink"
     * hands contentData to TWXUrlNavigator. Every other type opens the detail screen. item must be
     * non-null, because the !! throws first.
     */
    fun navigateToContentItem(
        item: TWXContentItem?,
        collection: TWXCollection?,
        project: TWXProject,
        pageNumber: Int,
        context: Activity,
        launcher: ActivityResultLauncher<Intent>
    ) {
        when (item!!.contentType) {
            "pdf" -> {
                // isDownloaded runs on the IO dispatcher. The decision and every launch then
                // happen back on the main dispatcher.
                CoroutineScope(Dispatchers.IO).launch {
                    val isDownloaded = item.isDownloaded(context)
                    withContext(Dispatchers.Main) {
                        // Checks run in this order. (1) An entitlement-gated collection without a
                        // project token goes to the detail screen. (2) A downloaded, purchased and
                        // free item opens in the reader only when there is no collection, or when
                        // the collection is purchased and free. (3) Everything else goes to the
                        // progress screen. For example, a ready item in a purchased collection
                        // whose isFree is false still goes to the progress screen.
                        if (collection != null && collection.requiresEntitlements && !project.hasEntitlementToken()) {
                            navigateToDetailViewControllerForCollection(project, collection, item, pageNumber, context, launcher)
                        } else if (isDownloaded && item.isPurchased(context) && item.isFree) {
                            if (collection == null || collection.isPurchased(context)) {
                                // isFree is nullable, and the !! throws when it is null on a
                                // non-null collection.
                                if (collection != null && collection.isFree!!.not()) {
                                    navigateToPDFDownloadProgressControllerForContentItem(project, collection, item, pageNumber, context, launcher)
                                } else {
                                    navigateToPDFControllerForContentItem(project, collection, item, pageNumber, context, launcher)
                                }
                            } else {
                                navigateToPDFDownloadProgressControllerForContentItem(project, collection, item, pageNumber, context, launcher)
                            }
                        } else {
                            navigateToPDFDownloadProgressControllerForContentItem(project, collection, item, pageNumber, context, launcher)
                        }
                    }
                }
            }

            "collection-link" -> {
                // executeQuery does all lookups and returns the collection to open, and onResult
                // navigates to it. twxContentItem carries the optional single-PDF item from the
                // query step to the result step within this one callback object.
                TWXDatabaseHelper.executeTask(context, object : RoomCallback<TWXCollection?> {
                    private var twxContentItem: TWXContentItem? = null

                    /**
                     * Do a RoomDatabase query and return the result
                     */
                    override fun executeQuery(database: TWXDatabase): TWXCollection? {
                        val c = database
                        val collectionId: String?

                        if (item.targetCollectionId == null) {
                            val targetItem = c.itemDao()?.getById(item.targetContentItemId)
                            collectionId = targetItem!!.targetCollectionId
                        } else {
                            collectionId = item.targetCollectionId
                        }

                        // A locked collection is swapped for its preview collection when it is not
                        // free, names a preview id and is not purchased. If the preview cannot be
                        // found, the original collection is kept. A collectionId matching no row
                        // makes the !! throw.
                        var paywallCollection: TWXCollection = c.collectionsDao()!!.find(collectionId)!!
                        if (!paywallCollection.isFree!! && !paywallCollection.previewCollectionId.isNullOrEmpty() && !paywallCollection.isPurchased(context)) {
                            paywallCollection = c.collectionsDao()!!.find(paywallCollection.previewCollectionId) ?: paywallCollection
                        }
                        // When the collection holds exactly one item, that item is a PDF, and the
                        // collection opens as "detail", the item is handed on.
                        // navigateToViewControllerForCollection can then route straight to the PDF
                        // when the collection is not atomic, or is atomic and offline.
                        if (c.itemDao()!!.getCount(project.id, paywallCollection.id) == 1) {
                            val items = c.itemDao()!!.getAll(project.id, paywallCollection.id)!!

                            val contentItem = items[0]!!
                            if (contentItem.contentType == "pdf" && paywallCollection.openCollectionAs == "detail") {
                                twxContentItem = contentItem
                            }
                        }

                        // Prefetch first article
                        val twxContentItemsList = c.itemDao()!!.getAllFromCollectionId(project.id, paywallCollection.id)
                        // sortedBy puts null sortOrder values first, so such an item counts as the
                        // first article. PDF, weblink and placeholder items are not prefetched.
                        val firstItem = twxContentItemsList.sortedBy { it?.sortOrder }.firstOrNull()
                        if (firstItem != null && (firstItem.contentType in listOf("pdf", "weblink", "placeholder")).not()) {
                            // Prefetch
                            CoroutineScope(Dispatchers.IO).launch {
                                val jobManager = TWXDownloadManager.getJobManager(context)
                                // When getJobManager returns null, no prefetch happens.
                                jobManager?.downloadArticle(paywallCollection.id, project, paywallCollection, firstItem, false)
                            }
                        }

                        return paywallCollection
                    }

                    /**
                     * Process the result found in the database
                     */
                    override fun onResult(result: TWXCollection?) {
                        // Falls back to the original link item when the query did not select a
                        // single PDF item.
                        if (twxContentItem == null) {
                            twxContentItem = item
                        }
                        // Already showing the target collection
                        if (result?.id != null && result.id == collection?.id) {
                            return
                        }
                        // The home/back button is hidden only for a root collection. A null result
                        // shows it, but navigateToViewControllerForCollection then stops with its
                        // error alert.
                        val showHomeButton = !(result != null && result.isRoot)
                        navigateToViewControllerForCollection(result, twxContentItem, project, context, showHomeButton, false, pageNumber, launcher)
                    }

                })
            }

            "weblink" -> {
                // contentData holds the link target and must be non-null here.
                TWXUrlNavigator(item.contentData!!, context, launcher, project, collection, item).start()
            }

            else -> {
                navigateToDetailViewControllerForCollection(project, collection, item, pageNumber, context, launcher)
            }
        }
    }

    /**
     * Opens the downloads screen. The optional query travels as "downloadQuery", and the
     * navigation-stack request code is attached.
     */
    fun navigateToDownloads(query: String?, project: TWXProject?, activity: Activity, launcher: ActivityResultLauncher<Intent>) {
        val intent = Intent(activity, TWXDownloadsActivity::class.java)
        intent.putExtra("project", project)
        intent.putExtra("downloadQuery", query)
        intent.putExtra(TWXActivityKit.REQUEST_CODE, TWXActivityKit.K_NAVIGATION_STACK_CODE)
        launcher.launch(intent)
    }

    /**
     * Only strings that MailTo.isMailTo accepts are handled; anything else is logged and ignored.
     * The parsed recipient is wrapped in a one-element array because EXTRA_EMAIL takes a String
     * array. The message/rfc822 type limits the chooser to apps that handle email, and when none
     * exists an error alert is shown.
     */
    fun navigateToEmailSheet(uri: Uri, context: Context) {
        val mailtoString = uri.toString()
        if (!MailTo.isMailTo(mailtoString)) {
            TWXLogger.error("Invalid mailto link: $uri")
            return
        }
        val mailto = TWXMailTo.parse(mailtoString)

        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "message/rfc822"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mailto.to))
        intent.putExtra(Intent.EXTRA_CC, mailto.cc)
        intent.putExtra(Intent.EXTRA_SUBJECT, mailto.subject)
        intent.putExtra(Intent.EXTRA_TEXT, mailto.body)
        try {
            context.startActivity(Intent.createChooser(intent, TWXTranslationKit.translate(context, R.string.send_mail_button)))
        } catch (ex: ActivityNotFoundException) {
            TWXAlerter.showError(R.string.error_no_email_clients_registered, context)
        }

    }

    /**
     * Opens the entitlements fragment in the dialog activity. modal only switches the back action
     * between MESSAGE_JUST_BACK and MESSAGE_FINISH, and the entitlements request code is added
     * either way.
     */
    fun navigateToEntitlementsForProject(
        project: TWXProject,
        collection: TWXCollection?,
        item: TWXContentItem?,
        modal: Boolean,
        activity: Activity,
        launcher: ActivityResultLauncher<Intent>
    ) {
        val intent: Intent = if (modal) {
            TWXNavigator.navigateToDialog(activity, TWXDialogActivity.TWX_ENTITLEMENTS_FRAGMENT, project, collection, item, TWXActivityKit.MESSAGE_JUST_BACK)
        } else {
            TWXNavigator.navigateToDialog(activity, TWXDialogActivity.TWX_ENTITLEMENTS_FRAGMENT, project, collection, item, TWXActivityKit.MESSAGE_FINISH)
        }
        intent.putExtra(TWXActivityKit.REQUEST_CODE, TWXActivityKit.K_ENTITLEMENTS_REQUEST_CODE)
        launcher.launch(intent)
    }


    /**
     * Starts the error screen in a new task and finishes the calling activity, so the user does
     * not return to it. The two boolean extras control the report-a-problem option and JSON error
     * messages.
     */
    fun navigateToErrorView(activity: Activity, errorMessage: String?, showReportAProblem: Boolean, allowJSONErrorMessage: Boolean) {
        val intent = Intent(activity, TWXErrorActivity::class.java)
        intent.putExtra("errorMesssage", errorMessage)
        intent.putExtra("com.twixl.SHOW_REPORT_A_PROBLEM", showReportAProblem)
        intent.putExtra("com.twixl.ALLOW_JSON_ERROR_MESSAGE", allowJSONErrorMessage)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
        activity.finish()
    }

    /**
     * Uses startActivity with FLAG_ACTIVITY_NEW_TASK, so a non-activity Context works. No result
     * comes back to any launcher.
     */
    fun navigateToExternalPdfController(project: TWXProject?, url: String?, collection: TWXCollection?, item: TWXContentItem?, context: Context) {
        val intent = Intent(context, TWXExternalPDFDownloadProgressActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("project", project)
        intent.putExtra("collection", collection)
        intent.putExtra("contentItem", item)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Passes the playback settings as "movie.*" extras. The activity is started without a
     * launcher, so its result is not observed.
     */
    fun navigateToFullscreenMovie(activity: Activity, resize: Int, video: String?, startAt: Long, path: String?, transition: String?, controls: Boolean, poster: Boolean, loop: Boolean) {
        val intent = Intent(activity, TWXFullScreenMovieActivity::class.java)
        intent.putExtra("movie.player.id", video)
        intent.putExtra("movie.resize", resize)
        intent.putExtra("movie.transition", transition)
        intent.putExtra("movie.player.position", startAt)
        intent.putExtra("movie.player.uri", path)
        intent.putExtra("movie.movie_controls", controls)
        intent.putExtra("movie.poster_frame", poster)
        intent.putExtra("movie.loop", loop)
        activity.startActivity(intent)
    }

    /**
     * Opens the in-app web browser with the same model extras and page number. Any exception while
     * starting it is logged.
     */
    fun navigateToInternalBrowser(url: String?, project: TWXProject, collection: TWXCollection, item: TWXContentItem?, pageNumber: Int, activity: Activity) {
        try {
            val intent = Intent(activity, TWXWebBrowserViewController::class.java)
            intent.putExtra("url", url)
            intent.putExtra("project", project)
            intent.putExtra("collection", collection)
            intent.putExtra("contentItem", item)
            intent.putExtra("page_number", pageNumber)
            activity.startActivity(intent)
        } catch (e: Exception) {
            TWXLogger.error("Cannot navigate to URL: $url", e)
        }

    }

    /**
     * Opens the library screen with the optional query as "libraryQuery".
     */
    fun navigateToLibrary(query: String?, project: TWXProject?, activity: Activity, launcher: ActivityResultLauncher<Intent>) {
        val intent = Intent(activity, TWXLibraryActivity::class.java)
        intent.putExtra("project", project)
        intent.putExtra("libraryQuery", query)
        intent.putExtra(TWXActivityKit.REQUEST_CODE, TWXActivityKit.K_NAVIGATION_STACK_CODE)
        launcher.launch(intent)
    }

    /**
     * Opens a PDF in TWXPdfViewActivity. The file is first probed to choose a password, and then
     * the project's title font is looked up in Room. Building the options and the launch both
     * happen in onResult, so the reader opens only after that query finishes. Toolbar colours come
     * from the project's nav-bar settings.
     */
    fun navigateToPDFController(
        filePath: String?,
        project: TWXProject,
        collection: TWXCollection?,
        context: Activity,
        launcher: ActivityResultLauncher<Intent>,
        item: TWXContentItem?,
        title: String?,
        pageNumber: Int
    ) {
        val intent = Intent(context, TWXPdfViewActivity::class.java)
        var password = ""
        try {
            // If the opened document reports a password type other than 1, or if opening throws
            // PDFException, the derived password is used. An IOException leaves the password
            // empty. A null filePath makes the !! throw a NullPointerException, which neither
            // handler catches.
            if (TWXPdfContainer(filePath!!).doc.passwordType != 1) {
                // The password is the SHA-1 hex of the upper-cased project id followed by a fixed
                // suffix. For example, the id "abc1" is hashed as "ABC1" plus the suffix.
                // Upper-casing follows the device's default locale.
                password = toSHA1(project.id.uppercase(Locale.getDefault()) + "YOUR_PDF_PASSWORD_SALT");
            }
        } catch (e: PDFException) {
            password = toSHA1(project.id.uppercase(Locale.getDefault()) + "YOUR_PDF_PASSWORD_SALT");
        } catch (e: IOException) {
            TWXLogger.error("Error initializing TWXPdfContainer: $e");
        }

        // The options object is created before the font query. The callback below fills in the
        // rest and puts it into the intent.
        val options = TWXPdfReaderOptions(context, filePath, title, password)
        options.setPage(pageNumber)
        options.setHandler(TWXPdfHandler(project, collection, item))
        val backgroundColor = TWXColorKit.parseColor(project.navBarBackgroundColor);
        val foregroundColor = TWXColorKit.parseColor(project.navBarForegroundColor);
        val tintColor = TWXColorKit.parseColor(project.navBarTintColor);
        TWXDatabaseHelper.executeTask(context, object : RoomCallback<TWXCustomFont?> {
            override fun onResult(font: TWXCustomFont?) {
                options.setTitleSize(project.titleFontSize)
                options.setToolbarIconTintColor(tintColor)
                options.setToolbarTextColor(foregroundColor)
                options.setToolbarColor(backgroundColor)
                val articleUrl = item?.articleUrl
                // The share button shows only when the item has a non-empty articleUrl and the
                // project allows social sharing or full-PDF sending. The null-item check below
                // always hides it.
                options.setToolbarShareButtonVisible(articleUrl?.isNotEmpty() == true && (project.allowSocialSharing || project.sendFullPdf))
                if (font != null) {
                    // A font record replaces the default title typeface with the file path
                    // returned by getFontPath.
                    options.setTitleTypefacePath(font.getFontPath(context))
                }
                if (item == null) {
                    options.setToolbarShareButtonVisible(false)
                }
                options.setBackgroundColor(Color.WHITE)
                options.setFocusBackground(Color.BLACK)
                intent.putExtra(TWXPdfViewActivity.EXTRA_PDF_OPTIONS, options)
                intent.putExtra(TWXPdfViewActivity.EXTRA_PDF_COLLECTION_ID, collection?.id)
                intent.putExtra(TWXPdfViewActivity.EXTRA_PDF_CONTENT_ITEM_ID, item?.id)
                intent.putExtra(TWXPdfViewActivity.SECURE_WHEN_IN_BACKGROUND, project.blurWhenInBackground)
                intent.putExtra(TWXPdfViewActivity.SAVE_PDF_READ_POSITION, project.savePdfReadPosition)
                // Marks the calling activity's result as RESULT_OK before the reader is launched,
                // so whoever started that activity receives OK unless a later call changes it.
                context.setResult(Activity.RESULT_OK)
                intent.putExtra(TWXActivityKit.REQUEST_CODE, TWXActivityKit.K_NAVIGATION_STACK_CODE)
                launcher.launch(intent)
            }

            override fun executeQuery(database: TWXDatabase): TWXCustomFont? {
                // Looks up the font by project.titleFontId. A null DAO or a missing row yields
                // null, which keeps the default typeface.
                return database.fontsDao()?.getById(project.titleFontId)
            }
        })
    }

    /**
     * Resolves the file path on the IO dispatcher. Packaged items use localURL and all others use
     * localPath, which is computed in both cases. The reader then opens on the main dispatcher. An
     * empty or null item title falls back to the project title. contentItem must be non-null,
     * because the !! throws.
     */
    fun navigateToPDFControllerForContentItem(
        project: TWXProject,
        collection: TWXCollection?,
        contentItem: TWXContentItem?,
        pageNumber: Int,
        context: Activity,
        launcher: ActivityResultLauncher<Intent>
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val pdfPath = contentItem!!.localPath(context)
            val finalPath = if (contentItem.isPackaged) {
                contentItem.localURL(context)
            } else {
                pdfPath
            }
            withContext(Dispatchers.Main) {
                if (contentItem.title != null && contentItem.title!!.isNotEmpty()) {
                    navigateToPDFController(finalPath, project, collection, context, launcher, contentItem, contentItem.title, pageNumber)
                } else {
                    navigateToPDFController(finalPath, project, collection, context, launcher, contentItem, project.title, pageNumber)
                }
            }
        }
    }

    fun navigateToPayWall(
        paywallViewType: Int,
        project: TWXProject?,
        collection: TWXCollection?,
        item: TWXContentItem?,
        modal: Boolean,
        activity: Activity,
        launcher: ActivityResultLauncher<Intent>
    ) {
        val analyticsService = TWXNewAnalyticsService.getInstance(activity)
        // A safe call skips evaluating its arguments, so project!! throws only when an analytics
        // service instance exists and project is null.
        analyticsService?.trackViewPaywall(project!!, collection, item)
        val intent: Intent = if (modal) {
            TWXNavigator.navigateToDialog(activity, TWXDialogActivity.TWX_PAYWALL_FRAGMENT, project, collection, item, TWXActivityKit.MESSAGE_JUST_BACK)
        } else {
            TWXNavigator.navigateToDialog(activity, TWXDialogActivity.TWX_PAYWALL_FRAGMENT, project, collection, item, TWXActivityKit.MESSAGE_FINISH)
        }
        intent.putExtra("paywall_type", paywallViewType)
        // setFlags replaces any earlier flags. SINGLE_TOP together with CLEAR_TOP reuses an
        // existing dialog activity in the task and removes activities above it instead of stacking
        // another, and NO_ANIMATION suppresses the transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION)
        intent.putExtra(TWXActivityKit.REQUEST_CODE, TWXActivityKit.K_PAYWALL_REQUEST_CODE)
        launcher.launch(intent)
    }

    /**
     * Opens the project activity with CLEAR_TOP, passing the project id, the reload flag and the
     * last received URL under the fixed request code.
     */
    fun navigateToProject(projectId: String?, lastRecievedUrl: String?, shouldReload: Boolean, activity: Activity, launcher: ActivityResultLauncher<Intent>) {
        val intent = Intent(activity, TWXProjectActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("project-id", projectId)
        intent.putExtra("shouldReload", shouldReload)
        intent.putExtra("lastRecievedUrl", lastRecievedUrl)
        // Reads the show_unpublished query parameter of the received URL. When there is no URL, no
        // parameter, or an empty value, the extra is left out.
        val showUnpublished = lastRecievedUrl?.let { Uri.parse(it).getQueryParameter("show_unpublished") }
        if (!showUnpublished.isNullOrEmpty()) {
            // Upper-cases only the first character, so "true" becomes "True" and "yes" becomes
            // "Yes".
            intent.putExtra("showUnpublishedArticles", showUnpublished[0].toString().uppercase(Locale.getDefault()) + showUnpublished.substring(1))
        }
        intent.putExtra(TWXActivityKit.REQUEST_CODE, PROJECT_ACTIVITY_REQUEST_ID)
        launcher.launch(intent)
    }

    fun navigateToReportAProblemForProject(project: TWXProject?, collection: TWXCollection?, item: TWXContentItem?, activity: Activity, launcher: ActivityResultLauncher<Intent>) {
        // Report-a-problem always uses MESSAGE_JUST_BACK as its back action.
        val intent = TWXNavigator.navigateToDialog(activity, TWXDialogActivity.TWX_REPORT_A_PROBLEM_FRAGMENT, project, collection, item, TWXActivityKit.MESSAGE_JUST_BACK)
        intent.putExtra(TWXActivityKit.REQUEST_CODE, TWXActivityKit.K_REPORT_A_PROBLEM_REQUEST_CODE)
        launcher.launch(intent)
    }

    fun navigateToSearch(query: String?, project: TWXProject?, activity: Activity, launcher: ActivityResultLauncher<Intent>) {
        val intent = Intent(activity, TWXSearchActivity::class.java)
        intent.putExtra("project", project)
        intent.putExtra("searchQuery", query)
        intent.putExtra(TWXActivityKit.REQUEST_CODE, TWXActivityKit.K_NAVIGATION_STACK_CODE)
        launcher.launch(intent)
    }

    /**
     * Tracks the settings view only when a project is given, opens the settings dialog, and always
     * returns true.
     */
    fun navigateToSettingsForProject(project: TWXProject?, collection: TWXCollection?, item: TWXContentItem?, activity: Activity, launcher: ActivityResultLauncher<Intent>): Boolean {
        if (project != null) {
            TWXNewAnalyticsService.getInstance(activity)?.trackViewSettings(project)
        }
        val intent = TWXNavigator.navigateToDialog(activity, TWXDialogActivity.TWX_SETTINGS_FRAGMENT, project, collection, item, TWXActivityKit.MESSAGE_JUST_BACK)
        intent.putExtra(TWXActivityKit.REQUEST_CODE, TWXActivityKit.K_SETTINGS_REQUEST_CODE)
        launcher.launch(intent)
        return true
    }

    fun navigateToShare(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, context: Context, path: String?) {
        // Full-PDF sharing needs both a file path and project.sendFullPdf. Otherwise the
        // cover-image share path is used.
        if (path != null && project.sendFullPdf) {
            navigateToSendFullPdf(contentItem, context, path)
        } else {
            navigateToShare(project, collection, contentItem, context)
        }
    }

    fun navigateToViewControllerForCollection(
        collection: TWXCollection?,
        item: TWXContentItem?,
        project: TWXProject,
        activity: Activity,
        showHomeButton: Boolean,
        shouldReload: Boolean,
        pageNumber: Int,
        launcher: ActivityResultLauncher<Intent>
    ) {
        // A null collection shows an alert with a fixed untranslated message, and nothing is
        // launched.
        if (collection == null) {
            TWXAlerter.showError("COLLECTION OR PROJECT EQUALS NULL", activity)
            return
        }

        if (item != null && item.contentType.equals("pdf", true)) {
            // This condition reduces to not atomic or offline. The PDF then opens through
            // navigateToContentItem at page 0, so pageNumber is not used on this path. For
            // example, a collection that is atomic and not offline falls through to the collection
            // screen.
            if (!collection.isAtomic || collection.isAtomic && collection.isOffline) {
                TWXNavigator.navigateToContentItem(item, collection, project, 0, activity, launcher)
                return
            }
        }

        // openCollectionAs "detail" picks the detail activity, and any other value, including
        // null, picks the browse activity.
        val intent: Intent = if (collection.openCollectionAs == "detail") {
            getProjectIntent(activity, TWXDetailCollectionActivity::class.java, project, collection, item)
        } else {
            getProjectIntent(activity, TWXBrowseCollectionActivity::class.java, project, collection, item)
        }
        var activityTransitionOptions: ActivityOptionsCompat? = null
        // Custom transitions apply only when opening a root collection with no item. Otherwise the
        // options stay null and the default animation is used.
        if (collection.isRoot && item == null) {
            activityTransitionOptions = TWXActivityKit.configureTransitions(activity)
        }
        intent.putExtra("contentItem", item)
        intent.putExtra("page_number", pageNumber)
        intent.putExtra("show.back.button", showHomeButton)
        intent.putExtra("shouldReload", shouldReload)
        intent.putExtra(TWXActivityKit.REQUEST_CODE, TWXActivityKit.K_NAVIGATION_STACK_CODE)
        launcher.launch(intent, activityTransitionOptions)
    }

    fun reloadProject(project: TWXProject?, allowClose: Boolean, reloadData: Boolean, activity: Activity, launcher: ActivityResultLauncher<Intent>) {
        val intent = Intent(activity, TWXDownloadingActivity::class.java)
        intent.putExtra("project", project)
        intent.putExtra("allowClose", allowClose)
        intent.putExtra("reloadData", reloadData)
        intent.putExtra(TWXActivityKit.REQUEST_CODE, TWXActivityKit.K_DOWNLOAD_ACTIVITY_STACK_CODE)
        launcher.launch(intent)
    }

    /**
     * Records the share in analytics, then loads a 1000x1000 cover with Picasso, or shares with no
     * image when no cover URL exists. Both Picasso callbacks continue to the private
     * navigateToShare, with the bitmap on success and null on failure.
     */
    fun navigateToShare(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, context: Context) {
        TWXNewAnalyticsService.getInstance(context)?.setSocialShareEventAttributes(project, collection, contentItem)
        val url = contentItem.getCoverImageUrl(!project.offlineMode, 1000, 1000)
        if (url != null) {
            // Picasso holds Target objects only by weak reference, so the also block stores this
            // target in pendingShareTarget to keep it alive until a callback runs.
            Picasso
                    .get()
                    .load(contentItem.getCoverImageUrl(!project.offlineMode, 1000, 1000))
                    .into(object : Target {
                        override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                            // The field is cleared only if it still points to this target, so a
                            // newer share started in the meantime keeps its own reference.
                            if (pendingShareTarget === this) pendingShareTarget = null
                            TWXNavigator.navigateToShare(contentItem, context, bitmap)
                        }

                        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                            if (pendingShareTarget === this) pendingShareTarget = null
                            TWXNavigator.navigateToShare(contentItem, context, null)
                        }

                        // No placeholder is needed, because nothing is shown while the cover
                        // loads.
                        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

                        }

                    }.also { pendingShareTarget = it })
        } else {
            navigateToShare(contentItem, context, null)
        }

    }

    private fun navigateToShare(item: TWXContentItem?, context: Context, shareData: Any?, asPdf: Boolean = false) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        var title = ""
        if (item != null) {
            title = item.sharingText?.takeUnless { it.isBlank() }
                    ?: item.title?.takeUnless { it.isBlank() } ?: ""
        }
        if (item != null && !TextUtils.isEmpty(item.title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, item.title)
        } else {
            intent.putExtra(Intent.EXTRA_SUBJECT, title)
        }

        // The text is sharingText and articleUrl joined with a space, skipping nulls, so "Read
        // this" and "u" give "Read this u". When both are null or empty, no EXTRA_TEXT is set.
        val listOfText = listOfNotNull(item?.sharingText, item?.articleUrl)
        val joinedText = listOfText.joinToString(" ")
        if (!TextUtils.isEmpty(joinedText)) {
            // Trimming removes whitespace and control characters at both ends, so an empty
            // sharingText with articleUrl "u" gives " u", which becomes "u".
            intent.putExtra(Intent.EXTRA_TEXT, joinedText.trim { it <= ' ' })
        }

        if (shareData != null) {
            if (shareData is Bitmap) {
                intent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(context, shareData, title, asPdf))
                intent.type = "image/*"
            } else if (shareData is File) {
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.packageName + ".provider", shareData))
                intent.type = "application/pdf"
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        }

        // The chooser fires this broadcast to ApplicationSelectorReceiver when the user picks a
        // target app.
        val broadcastIntent = Intent(context, ApplicationSelectorReceiver::class.java)

        // Android 12 (S) and later require an explicit mutability flag. FLAG_MUTABLE lets the
        // system add the chosen component when it fires the intent. Request code 0 with
        // FLAG_UPDATE_CURRENT means every share reuses the same PendingIntent.
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getBroadcast(context, 0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
        } else {
            PendingIntent.getBroadcast(context, 0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        // A null title makes the system show its default chooser heading.
        context.startActivity(Intent.createChooser(intent, null, pendingIntent.intentSender))
    }
}
