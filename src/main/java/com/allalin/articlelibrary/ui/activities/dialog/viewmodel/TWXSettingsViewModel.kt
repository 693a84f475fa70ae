/*
 * Backs a settings screen: it exposes observable flags and computed values for the bound fragment,
 * plus actions for purchases, navigation and maintenance. Construction starts shouldShowPurchases,
 * which reads the project's durations from Room, sets hasPurchases when any exist, then connects a
 * BillingClient and queries one-time products and then subscriptions before ending the connection.
 * Navigation actions fill a Bundle and pass it to the fragment switcher with a fragment id and a
 * tag. Maintenance actions zip the files directory or copy a database into the external files
 * directory and share it through a FileProvider chooser. isLoading is raised before each
 * asynchronous job and lowered in its callback, and setAccountPickerLauncher must run before
 * restorePreviousPurchases can reach the account picker.
 */
package com.allalin.articlelibrary.ui.activities.dialog.viewmodel

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.FileProvider
import androidx.databinding.ObservableBoolean

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.purchase.TWXRestorePurchaseRepo
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.RegisterCalls
import com.allalin.articlelibrary.data.retrofit.model.RegisterModel
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.dao.TWXDurationDao
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXDuration
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXCacheKit
import com.allalin.articlelibrary.kits.TWXCrashKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXDiskUsageKit
import com.allalin.articlelibrary.kits.TWXInAppPurchasesKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXSettingsFragment
import com.allalin.articlelibrary.ui.viewmodel.TWXBaseFragmentViewModel
import com.allalin.articlelibrary.ui.viewmodel.TWXFragmentSwitcher

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * activity and switcher are force-unwrapped, so passing null for either throws at construction.
 * Implementing PurchasesUpdatedListener lets this instance serve as the listener the BillingClient
 * builder is given in shouldShowPurchases.
 */
class TWXSettingsViewModel(project: TWXProject?, private val collection: TWXCollection?, private val item: TWXContentItem?, activity: Activity?, switcher: TWXFragmentSwitcher?) :
        TWXBaseFragmentViewModel<TWXSettingsFragment>(project, activity!!, switcher!!), PurchasesUpdatedListener {

    /**
     * Reading this before setAccountPickerLauncher has been called throws
     * UninitializedPropertyAccessException, which only the account-picker branch of
     * restorePreviousPurchases does.
     */
    private lateinit var accountPickerLauncher: ActivityResultLauncher<Intent>
    /**
     * Becomes true once the project has at least one duration row; the later billing queries only
     * ever set it to true again, so nothing here turns it back to false.
     */
    var hasPurchases: ObservableBoolean = ObservableBoolean(false)
    var isLoading: ObservableBoolean = ObservableBoolean(false)

    init {
        // The Room lookup it starts completes later, so hasPurchases reads false right after
        // construction and changes once the result arrives.
        shouldShowPurchases()
    }


    /**
     * Has three outcomes: reviewer mode shows the success text at once, a device without an
     * account opens the account picker, and otherwise the restore repository runs with the loading
     * flag raised.
     */
    fun restorePreviousPurchases() {
        if (TWXReaderSettings.isReviewerMode()) {
            TWXAlerter.showMessage(R.string.restore_previous_purchases, R.string.previous_purchases_restored, R.string.ok, activity, null)
            return
        }
        // After the picker returns, nothing here resumes the restore, so the user has to start it
        // again.
        if (TWXDeviceKit.getAccountDevice(activity) == null) {
            TWXDeviceKit.launchGoogleAccountPicker(activity, accountPickerLauncher)
            return
        }
        isLoading.set(true)
        TWXRestorePurchaseRepo(object : TWXCallbackCompletion {
            override fun complete(message: String?) {
                isLoading.set(false)
                // The alerts are shown on the main dispatcher because the completion may arrive on
                // another thread; isLoading is cleared before this switch.
                CoroutineScope(Dispatchers.Main).launch {
                    if (message != null) {
                        // The repository reports "nothing restored" as plain text, compared
                        // case-insensitively, and it gets the success message but without the
                        // success callback.
                        if (message.equals("No previous purchases were restored", true)) {
                            TWXAlerter.showMessage(R.string.restore_previous_purchases, R.string.previous_purchases_restored, R.string.ok, activity, null)
                        } else {
                            // Any other message is parsed as a response code, for example "3"
                            // gives the billing-unavailable text wrapped in purchase_error.
                            val errorStringRes = getErrorMessage(message.toInt())
                            TWXLogger.error(errorStringRes)
                            TWXAlerter.showError(errorStringRes as String?, activity, RestorePurchasesErrorCallback(this@TWXSettingsViewModel))
                        }
                    } else {
                        // A null message means the restore succeeded, and only this path passes
                        // RestorePurchasesSuccessCallback.
                        TWXAlerter.showMessage(R.string.restore_previous_purchases, R.string.previous_purchases_restored, R.string.ok, activity, RestorePurchasesSuccessCallback(this@TWXSettingsViewModel))
                    }
                }
            }
        }, super.project.get()!!, activity).start()
    }

    /**
     * The client built in shouldShowPurchases only queries product details, so purchase updates
     * are not acted on here.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<out Purchase>?) {
    }

    /**
     * Turns a Play Billing response code into a user-facing message, or null where no error should
     * be shown: OK, user cancellation, item already owned, and a disconnect while in reviewer
     * mode. Codes outside the listed ones are formatted into purchase_error with the raw number,
     * so 12 yields purchase_error filled with 12.
     */
    internal fun getErrorMessage(responseCode: Int): String? {
        return when (responseCode) {
            -1 -> {
                // Reviewers get no message for a disconnected service; everyone else gets the
                // service-disconnected text.
                if (!isReviewer) {
                    getString(R.string.purchase_error, getString(R.string.purchase_error_service_disconnected))
                } else {
                    null
                }
            }
            -2 -> {
                getString(R.string.purchase_error, getString(R.string.purchase_error_feature_not_supported))
            }
            0 -> {
              null
            }
            1 -> {
                null // user cancelled the payment
            }
            2 -> {
                getString(R.string.purchase_error, getString(R.string.purchase_error_service_unavailable))
            }
            3 -> {
                getString(R.string.purchase_error, getString(R.string.purchase_error_billing_unavailable))
            }
            4 -> {
                getString(R.string.purchase_error, getString(R.string.purchase_error_item_unavailable))
            }
            5 -> {
                getString(R.string.purchase_error, getString(R.string.purchase_error_error))
            }
            6 -> {
                // Codes 5 and 6 share the same generic error text.
                getString(R.string.purchase_error, getString(R.string.purchase_error_error))
            }
            7 -> { // item already owned
                null
            }
            8 -> {
                getString(R.string.purchase_error, getString(R.string.purchase_error_item_not_owned))
            }
            else -> {
                getString(R.string.purchase_error, responseCode)
            }
        }
    }

    val isNotificationEnabled: Boolean
        get() {
            // The Google Play build type always reports notifications as disabled, whatever token
            // is stored.
            if (TWXReaderSettings.appBuildType().equals("android-google-play", ignoreCase = true)) {
                return false
            }
            // Otherwise enabled means a push token is stored, so a null or empty token gives
            // false.
            return !TextUtils.isEmpty(TWXPreferences.pushNotificationToken(activity))
        }

    val copyrightInfo: String
        get() = "\u00a9 2010-" + Calendar.getInstance().get(Calendar.YEAR) + " Example Publishing Co."

    val versionInfo: String
        get() {
            // Reviewers see the detailed name, version and build string, and everyone else sees
            // the app's full name.
            return if (isReviewer) {
                twixlVersion
            } else {
                TWXReaderSettings.fullAppName(activity)
            }
        }

    private val twixlVersion: String
        get() = TWXReaderSettings.appName(activity) + " " + TWXReaderSettings.twixlVersion() + " build " + TWXReaderSettings.twixlBuild()

    val privacyPolicyTitle: String?
        get() {
            // In reviewer mode the built-in title is used even when the project defines its own.
            if (isReviewer) {
                return getString(R.string.settings_privacy_policy)
            }
            val project = super.project.get()
            return if (project != null) {
                project.privacyPolicyButtonTitle
            } else {
                null
            }
        }

    val hasAdvancedFilterLog: Boolean
        get() {
            // Like isNotificationEnabled, the Google Play build type always answers false before
            // the project is consulted.
            if (TWXReaderSettings.appBuildType().equals("android-google-play", ignoreCase = true)) {
                return false
            }
            val project = super.project.get()
            return if (project != null) {
                project.hasAdvancedFilterLog(activity)
            } else {
                false
            }
        }

    /**
     * Reads and writes go straight to TWXPreferences with no cached copy, so the getter always
     * reflects the stored value.
     */
    var analyticsEnabled: Boolean
        get() = TWXPreferences.sendAnalyticsData(activity)
        set(enabled) {
            TWXPreferences.setSendAnalyticsData(enabled, activity)
        }

    // Navigation
    fun goToSubscriptions() {
        // Does nothing without a project. The extras select the paywall type and hide its restore
        // button, and any exception from switching is swallowed, so a failure leaves the screen
        // unchanged.
        try {
            if (super.project.get() != null) {
                val extras = Bundle()
                extras.putInt("paywall_type", 2)
                extras.putBoolean("displayPaywallRestoreButton", false)
                super.switcher.switchFragment(4, "paywall", extras)
            }
        } catch (ignored: Exception) {

        }
    }

    fun goToSupportSite() {
        val extras = Bundle()
        try {
            extras.putString("url.webview", "https://api.publisher.example/redirect/help")
        } catch (ignored: Exception) {

        }
        // The switch happens even if filling the bundle failed, in which case the web view gets no
        // URL.
        super.switcher.switchFragment(TWXDialogActivity.TWX_WEBVIEW_FRAGMENT, "to_support_site", extras)
    }

    fun goToPrivacyPolicy() {
        val project = super.project.get()
        val extras = Bundle()
        try {
            // Reviewers, or sessions without a project, get the fixed platform privacy page;
            // otherwise the project's own privacyPolicyUrl is loaded.
            if (isReviewer || project == null) {
                extras.putString("url.webview", "https://platform.publisher.example/privacy?app=reader")
            } else {
                extras.putString("url.webview", project.privacyPolicyUrl)
            }
        } catch (ignored: Exception) {

        }
        super.switcher.switchFragment(TWXDialogActivity.TWX_WEBVIEW_FRAGMENT, "to_webview", extras)
    }

    fun goToReportAProblem() {
        super.switcher.switchFragment(TWXDialogActivity.TWX_REPORT_A_PROBLEM_FRAGMENT, "to_report_a_problem", null)
    }

    /**
     * Without a project nothing happens. The log path is turned into a file URL string for the web
     * view, and any failure in building the URL or switching is logged with no navigation.
     */
    fun showAdvancedFilterLog() {
        val project = super.project.get()
        val extras = Bundle()
        if (project != null) {
            val advancedFilterLogPath = project.getAdvancedFilterLogPath(activity)
            try {
                extras.putString("url.webview", File(advancedFilterLogPath).toURI().toURL().toString())
                super.switcher.switchFragment(TWXDialogActivity.TWX_WEBVIEW_FRAGMENT, "to_webview", extras)
            } catch (e: Exception) {
                TWXLogger.error(e)
            }
        }
    }

    // Maintenance
    fun calculateDiskUsage() {
        // The flag is cleared in the completion, which then shows the disk-usage text that
        // TWXDiskUsageKit produced.
        isLoading.set(true)
        TWXDiskUsageKit.diskUsageInfo(activity, object : TWXCallbackCompletion {
            override fun complete(message: String?) {
                isLoading.set(false)
                TWXAlerter.showMessage(null, message, getString(R.string.ok), activity, null)
            }
        })
    }

    fun cleanUpCache() {
        // Only the loading flag is cleared when cleanup finishes; no confirmation is shown.
        isLoading.set(true)
        TWXCacheKit.fullCleanupCache(activity, object : TWXCallback {
            override fun callback() {
                isLoading.set(false)
            }
        })
    }

    val shouldSimulateAppPurchases: Boolean
        get() {
            // Simulation is reported only when the project has purchasable durations and the kit
            // also allows it.
            return if (!hasPurchases.get()) {
                false
            } else TWXInAppPurchasesKit.shouldSimulateInAppPurchases(activity)
        }

    /**
     * Writes sourcePath into a zip at toLocation and returns false on any exception after closing
     * the raw output stream. On success, closing the ZipOutputStream also closes the file stream
     * beneath it.
     */
    private fun zipFileAtPath(sourcePath: String, toLocation: String): Boolean {
        val BUFFER = 2048
        val sourceFile = File(sourcePath)
        var dest: FileOutputStream? = null
        try {
            var origin: BufferedInputStream? = null
            dest = FileOutputStream(toLocation)
            val out = ZipOutputStream(BufferedOutputStream(dest))
            if (sourceFile.isDirectory) {
                // Passing the parent's path length keeps the folder's own name in each entry: with
                // parent "/x/app" and folder "/x/app/files", the file "/x/app/files/a.txt" becomes
                // the entry "/files/a.txt".
                zipSubFolder(out, sourceFile, sourceFile.parent!!.length)
            } else {
                // A single file becomes one entry named after its last path segment.
                val data = ByteArray(BUFFER)
                val fi = FileInputStream(sourcePath)
                origin = BufferedInputStream(fi, BUFFER)
                val entry = ZipEntry(getLastPathComponent(sourcePath))
                entry.time = sourceFile.lastModified() // to keep modification time after unzipping
                out.putNextEntry(entry)
                var count: Int
                // Copies in chunks of at most BUFFER bytes until read returns -1 at end of file.
                while (origin.read(data, 0, BUFFER).also { count = it } != -1) {
                    out.write(data, 0, count)
                }
            }
            // Closing writes the zip's central directory; without it the archive would be
            // incomplete.
            out.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
            try { dest?.close() } catch (ignored: IOException) { }
            return false
        }
        return true
    }

    @Throws(IOException::class)
    private fun zipSubFolder(out: ZipOutputStream, folder: File, basePathLength: Int) {
        val BUFFER = 2048
        val fileList = folder.listFiles()
        var origin: BufferedInputStream? = null
        for (file in fileList!!) {
            if (file.isDirectory) {
                zipSubFolder(out, file, basePathLength)
            } else {
                val unmodifiedFilePath = file.path!!
                // Strips the shared prefix so entry names are relative to the zipped folder's
                // parent.
                val relativePath = unmodifiedFilePath.substring(basePathLength)
                val data = ByteArray(BUFFER)
                val fi = FileInputStream(unmodifiedFilePath)
                origin = BufferedInputStream(fi, BUFFER)
                try {
                    val entry = ZipEntry(relativePath)
                    entry.time = file.lastModified() // to keep modification time after unzipping
                    out.putNextEntry(entry)
                    var count: Int
                    while (origin.read(data, 0, BUFFER).also { count = it } != -1) {
                        out.write(data, 0, count)
                    }
                } finally {
                    // Each input stream is closed even when writing fails; the IOException still
                    // propagates to zipFileAtPath, which then returns false.
                    origin!!.close()
                }
            }
        }
    }

    /**
     * Splits on "/" and returns the final segment, so "/a/b.txt" splits into "", "a" and "b.txt"
     * and yields "b.txt", while a path ending in "/" yields an empty string.
     */
    private fun getLastPathComponent(filePath: String): String {
        val segments = filePath.split("/").toTypedArray();
        if (segments.isEmpty()) {
            return ""
        }
        return segments[segments.size - 1];
    }

    fun exportCache() {
        // getExternalFilesDir returns null when external storage is unavailable, and the !! then
        // throws.
        val zipPath = "${activity.getExternalFilesDir(null)!!.path}/cache.zip"
        val out = File(zipPath)
        // Any archive from an earlier export is removed so the share always carries the current
        // files.
        if (out.exists()) {
            out.delete()
        }
        try {
            out.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }


        // The whole internal files directory is archived, so entries start with that directory's
        // own name.
        val fromFolder = activity.getFilesDir().absolutePath
        if (!zipFileAtPath(fromFolder, out.absolutePath)) {
            TWXAlerter.showError("Could not create the cache archive", activity)
            return
        }

        val share = Intent(Intent.ACTION_SEND)
        share.type = "application/zip"
        share.putExtra(Intent.EXTRA_SUBJECT, "Cache")
        share.putExtra(Intent.EXTRA_TEXT, "Zip zip")
        // FileProvider throws IllegalArgumentException unless this authority, package name plus
        // ".provider", matches a provider declared for the app.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.applicationContext.packageName + ".provider", out))
        share.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // The read grant lets the receiving app open the content URI; FLAG_ACTIVITY_NEW_TASK is
        // set before it because assigning flags replaces any earlier value.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(share, "Export Cache"))
    }

    fun exportDatabase() {
        // Exports the main database file located through TWXDatabaseHelper, under a fixed subject
        // line.
        exportADatabase(File(TWXDatabaseHelper.getDatabasePath(activity)), "A regular database")
    }

    fun exportSearchDatabase() {
        val project = super.project.get()
        if (project != null) {
            // The search database is stored per project, so without a project there is nothing to
            // export and the call returns silently.
            exportADatabase(TWXDatabaseHelper.getSearchDBPath(activity, project.id), "The Search Database")
        }
    }

    /**
     * Shares a copy placed at temp.sqlite in the external files directory rather than the live
     * file, and each call overwrites that copy. A missing source database only produces an error
     * alert.
     */
    private fun exportADatabase(db: File, subject: String) {
        if (db.exists()) {
            val share = Intent(Intent.ACTION_SEND)
            share.type = "application/x-sqlite3"
            var dbCopy = File("${activity.getExternalFilesDir(null)!!.path}/temp.sqlite")

            try {
                if (dbCopy.exists()) {
                    dbCopy.delete()
                    dbCopy.createNewFile()
                } else {
                    dbCopy.createNewFile()
                }
                // Uses the private File.copy extension from the companion; an IOException aborts
                // the share and shows an alert.
                db.copy(dbCopy)
            } catch (e: IOException) {
                e.printStackTrace()
                TWXAlerter.showError("Could not copy the database $db", activity)
                return
            }

            share.putExtra(Intent.EXTRA_SUBJECT, subject)
            // trimIndent drops the leading and trailing blank lines and the shared indent, so each
            // piece becomes one line plus a newline; with a project the body reads "Here you have
            // the database from <package>", then "Last project Id:<id>", then "Last project
            // Title:<title>".
            var textContent = ("\n" +
                    "                Here you have the database from ${activity.applicationContext.packageName}" +
                    "\n                " +
                    "\n                ").trimIndent()
            val project : TWXProject? = super.project.get()
            if (project != null) {
                textContent += ("\n                    Last project Id:${project.id}" +
                        "\n                    " +
                        "\n                    ").trimIndent()
            }
            if (project != null) {
                textContent += ("\n" +
                        "                    Last project Title:${project.title}" +
                        "\n                    " +
                        "\n                    ").trimIndent()
            }
            share.putExtra(Intent.EXTRA_TEXT, textContent)
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.applicationContext.packageName + ".provider", dbCopy))
            share.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(Intent.createChooser(share, "Export Database"))
        } else {
            TWXAlerter.showError("Database does not exist $db", activity)
        }
    }

    fun crashTheApp() {
        TWXCrashKit.generateCrash()
    }

    /**
     * Does nothing without a project. Success shows the confirmation without looking at the status
     * code or body, and failure shows the throwable's message.
     */
    fun registerTestDevice() {
        if (super.project.get() != null) {
            isLoading.set(true)
            RegisterCalls.registerTestDevice(activity, super.project.get()!!, object :
                    TWXRetroCallback<RegisterModel?>() {
                override fun onResponse(statusCode: Int, response: RegisterModel?) {
                    TWXAlerter.showMessage(R.string.settings_register_test_device_title, R.string.settings_register_test_device_success, R.string.ok, activity, null)
                    isLoading.set(false)
                }

                override fun onFailure(t: Throwable?) {
                    isLoading.set(false)
                    TWXAlerter.showError(t!!.message, activity)
                }
            })
        }
    }

    /**
     * Must be called before restorePreviousPurchases can reach the account-picker branch, since
     * the lateinit field is read there.
     */
    fun setAccountPickerLauncher(launcher: ActivityResultLauncher<Intent>) {
        accountPickerLauncher = launcher
    }

    /**
     * Decides whether purchase options apply: any stored durations for the project set
     * hasPurchases, and billing product details are then queried for those ids.
     */
    private fun shouldShowPurchases(){
        if (super.project.get() == null) {
            return
        }

        // All three lists are filled together from the same durations, so they line up one-to-one
        // by product id.
        val productIDs = ArrayList<String>()
        val inAppProductDetails : MutableList<QueryProductDetailsParams.Product> = mutableListOf()
        val subsProductDetails : MutableList<QueryProductDetailsParams.Product> = mutableListOf()

        TWXDatabaseHelper.executeTask(activity, object : RoomCallback<List<TWXDuration>>{
            override fun executeQuery(database: TWXDatabase): List<TWXDuration> {
                val dao: TWXDurationDao = database.durationDao()
                // project is read again inside the query, so a project cleared in the meantime
                // makes the !! throw.
                return dao.getByProjectId(project.get()!!.id)
            }

            override fun onResult(task: List<TWXDuration>?) {
                // A duration's id doesn't say whether it is a one-time product or a subscription,
                // so each id is added to both query lists; two durations give two entries in every
                // list.
                for (dur in task!!) {
                    productIDs.add(dur.productIdentifier!!)

                    val inApp = QueryProductDetailsParams.Product.newBuilder().setProductId(dur.productIdentifier!!).setProductType(BillingClient.ProductType.INAPP).build()
                    inAppProductDetails.add(inApp)

                    val subs = QueryProductDetailsParams.Product.newBuilder().setProductId(dur.productIdentifier!!).setProductType(BillingClient.ProductType.SUBS).build()
                    subsProductDetails.add(subs)
                }
                // hasPurchases is set as soon as ids exist, before billing answers, so the billing
                // result cannot lower it.
                if (productIDs.size > 0) {
                    hasPurchases.set(true)
                    try {
                        // The builder requires a listener and pending-purchase support, and this
                        // view model serves as the listener.
                        val mBillingClient = BillingClient.newBuilder(activity)
                                .setListener(this@TWXSettingsViewModel)
                                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                                .build()

                        mBillingClient.startConnection(object : BillingClientStateListener {
                            override fun onBillingSetupFinished(billingResult: BillingResult) {
                                val responseCode = billingResult.responseCode
                                // A failed setup is logged with its code and the connection ended,
                                // with no retry.
                                if (responseCode == BillingClient.BillingResponseCode.OK) {
                                    TWXLogger.info("Google In-app Billing is set up OK")
                                    val queryParams = QueryProductDetailsParams.newBuilder().setProductList(inAppProductDetails).build()

                                    // query the one-time products first, then the subscriptions
                                    mBillingClient.queryProductDetailsAsync(queryParams) { responseCode12, queryProductDetailsResult ->
                                        val productDetailsList = queryProductDetailsResult
                                        // A matching id only sets the flag again, so in practice
                                        // the query results are logged rather than changing state.
                                        if (responseCode12.responseCode == BillingClient.BillingResponseCode.OK) {
                                            TWXLogger.info("queryInventoryAsync result: %s", productDetailsList.toString())
                                            for (id in productIDs) {
                                                for (product in productDetailsList) {
                                                    if (id == product.productId) {
                                                        hasPurchases.set(true)
                                                    }
                                                }
                                            }
                                        }
                                        // Subscriptions are queried inside the first callback, so
                                        // the two requests run one after the other and the
                                        // connection is ended only after both.
                                        val subsQueryParams = QueryProductDetailsParams.newBuilder().setProductList(subsProductDetails).build()
                                        mBillingClient.queryProductDetailsAsync(subsQueryParams) { responseCode1, queryProductDetailsResult2 ->
                                            val subsProductDetailsList = queryProductDetailsResult2
                                            if (responseCode1.responseCode == BillingClient.BillingResponseCode.OK) {
                                                TWXLogger.info("queryInventoryAsync result: %s", subsProductDetailsList.toString())
                                                for (id in productIDs) {
                                                    for (product in subsProductDetailsList) {
                                                        if (id == product.productId) {
                                                            hasPurchases.set(true)
                                                        }
                                                    }
                                                }
                                            }
                                            // Ends the connection after both queries, whatever
                                            // their response codes.
                                            mBillingClient.endConnection()
                                        }
                                    }
                                } else {
                                    TWXLogger.paywallLog("Google In-app Billing setup failed (settings): ", responseCode)
                                    mBillingClient.endConnection()
                                }
                            }

                            // A disconnect is ignored, so no reconnect is attempted for this
                            // screen.
                            override fun onBillingServiceDisconnected() {
                            }
                        })
                    } catch (e: Exception) {
                        TWXLogger.error(e)
                    }
                }
            }
        })

    }

    companion object {
        @Throws(IOException::class)
        private fun File.copy(dst: File) {
            FileInputStream(this).use { input ->
                FileOutputStream(dst).use { output ->
                    val buf = ByteArray(1024)
                    var len: Int
                    // The loop ends when read returns 0 or less; -1 marks end of file.
                    while (input.read(buf).also { len = it } > 0) {
                        output.write(buf, 0, len)
                    }
                }
            }
        }
    }
}
