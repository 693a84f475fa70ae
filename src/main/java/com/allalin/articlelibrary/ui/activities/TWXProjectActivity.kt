/*
 * Drives the loading screen through a chain of asynchronous steps. syncProject reads the stored
 * project and calls the server, and loadProjectFromDatabase queues a task that loads the project.
 * loadProject then applies the entitlement gate and the search database download,
 * checkGoToCollectionOffline decides whether an offline download is needed, and goToRootCollection
 * ends the chain. The download steps share downloadTag, the size fields and the companion maps:
 * setDownloadConfig subscribes, updates move the progress bar, and completion or
 * stopDownloadingOffline ends the subscription. The project, root collection and collection list
 * live in the companion and are read by every step.
 */
package com.allalin.articlelibrary.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.download.TWXDownloadSubscribe
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.databinding.LayoutProjectLoadingBinding
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.detail.article.util.TWXUtil
import java.io.File
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

/**
 * The launcher: opens the app's project. It reads the project from the database, syncs it with
 * the server (data, resources), downloads the search database, downloads every collection first
 * when the project keeps all its data offline, asks for the entitlement sign-in when the root
 * collection needs it, and then opens the root collection. A preview publication is loaded from
 * its XML instead.
 */
class TWXProjectActivity : AppCompatActivity(), TWXDownloadSubscribe.TWXDownloaderSubscriber {

    var projectId: String = ""
    var context: Activity? = null
    lateinit var layoutProjectLoadingBinding: LayoutProjectLoadingBinding

    /**
     * Set as soon as the close question is shown. While it stays set, goToRootCollection returns
     * without opening anything, so a load that finishes behind the dialog does not leave this
     * screen.
     */
    var isCloseButtonClicked = false
    var needsEntitlementRecall = false
    var isSearchDatabaseDownloaded = false
    var downloadTag: String? = null
    /**
     * sizeDownloaded is recomputed from scratch on each update, in the units of infoSizeZips, and
     * is not added to.
     */
    var totalSizeToDownload: Long = 0
    var sizeDownloaded: Long = 0

    /**
     * Passed once to the root collection screen and then cleared, so only the first opening after
     * start asks for a reload.
     */
    private var shouldReload = false
    /**
     * Tells the launcher whether a result comes from the entitlement sign-in or from the root
     * collection.
     */
    private var isEntitlementsShown = false

    /**
     * Results of the entitlement sign-in go to the launcher callback; the root collection
     * returning closes the app, unless it asks for a reload.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (isEntitlementsShown) {
            isEntitlementsShown = false
            TWXDatabaseHelper.executeTask(this, TWXProjectActivityLauncherRoomCallback(this, result.resultCode))
            return@registerForActivityResult
        }
        // A result with no data counts as message 0, which closes the app like a plain return from
        // the root collection.
        val message = result.data?.getIntExtra(TWXActivityKit.MESSAGE_TAG, 0) ?: 0
        if (message == TWXActivityKit.MESSAGE_REFRESH || message == TWXActivityKit.MESSAGE_GO_TO_ROOT) {
            // Refresh and go-to-root both restart from the database load, skipping the server
            // sync.
            loadProjectFromDatabase()
        } else {
            stopDownloadingOffline()
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        supportActionBar?.hide()

        projectId = intent.getStringExtra("project-id") ?: TWXReaderSettings.projectId()
        shouldReload = intent.getBooleanExtra("shouldReload", false)

        layoutProjectLoadingBinding = LayoutProjectLoadingBinding.inflate(layoutInflater)
        setContentView(layoutProjectLoadingBinding.root)
        layoutProjectLoadingBinding.btnClose.setOnClickListener { askToClose() }
        layoutProjectLoadingBinding.btnSettings.setOnClickListener {
            TWXNavigator.navigateToSettingsForProject(project, rootCollection, null, this, launcher)
        }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                askToClose()
            }
        })

        // A preview publication skips the server sync and reads its XML instead.
        if (TWXPreferences.isTwixlPreviewPublication(this)) {
            loadPreview()
        } else {
            syncProject()
        }
    }

    override fun onDestroy() {
        TWXDownloadSubscribe.remove(this)
        super.onDestroy()
    }

    private fun askToClose() {
        isCloseButtonClicked = true
        TWXAlerter.showOkCancel(
            "",
            resources.getString(R.string.close_project_text),
            this,
            resources.getString(R.string.ok),
            resources.getString(R.string.cancel),
            TWXProjectActivityCloseButtonCallback(this)
        )
    }

    /**
     * The server sync (project data and resources); without the server the stored project is
     * used, and without one an error is shown.
     */
    private fun syncProject() {
        TWXDatabaseHelper.executeTask(this, object : RoomCallback<TWXProject?> {
            override fun executeQuery(database: TWXDatabase): TWXProject? {
                // The stored project is read first for its entitlement token, which the sync call
                // sends; it is null on a first start.
                return database.projectsDao()!!.getProjectById(projectId)
            }

            override fun onResult(result: TWXProject?) {
                val storedProject = result as TWXProject?
                ApplicationCalls.application(this@TWXProjectActivity, projectId, storedProject?.entitlementToken, false,
                    object : TWXRetroCallback<Void>() {
                        override fun onResponse(responseCode: Int, data: Void?) {
                            // The response has no body; the synced data is read back from the
                            // database.
                            loadProjectFromDatabase()
                        }

                        override fun onFailure(error: Throwable?) {
                            TWXLogger.error(error)
                            // A failed sync falls back to the stored project, so an earlier
                            // download still opens. With nothing stored, the error stays up and
                            // the settings button is offered.
                            if (storedProject != null) {
                                loadProjectFromDatabase()
                            } else {
                                createErrorPopupView(error?.message)
                                layoutProjectLoadingBinding.btnSettings.visibility = View.VISIBLE
                            }
                        }
                    })
            }
        })
    }

    fun loadProjectFromDatabase() {
        TWXDatabaseHelper.executeTask(this, TWXProjectActivityApplicationCallRoomCallback(this))
    }

    /**
     * The project and its root collection are loaded: the entitlement gate, then the search
     * database, then the offline check.
     */
    fun loadProject() {
        val project = project
        val root = rootCollection
        if (project == null || root == null) {
            createErrorPopupView(getString(R.string.error_view_nothing_here))
            return
        }
        // The sign-in is asked for only when all three hold: the root needs entitlements, no token
        // is held, and the project supports them. The chain stops here and continues from the
        // launcher result.
        if (root.requiresEntitlements && !project.hasEntitlementToken() && project.supportsEntitlements()) {
            navigateToEntitlements()
            return
        }
        // Once the flag is set, later passes, such as after a refresh, go straight to the offline
        // check. Otherwise the search job's listener continues the chain.
        if (isSearchDatabaseDownloaded) {
            checkGoToCollectionOffline()
        } else {
            TWXDownloadManager.getJobManager(this)!!.addSearchDBJob(project.id, TWXProjectActivityDownloadSearchListener(this))
        }
    }

    /**
     * A project that keeps all its data offline opens only once every collection is downloaded.
     */
    fun checkGoToCollectionOffline() {
        val project = project ?: return
        if (!project.keepAllDataOffline) {
            goToRootCollection(false)
            return
        }
        TWXDatabaseHelper.executeTask(this, object : RoomCallback<List<TWXCollection>?> {
            override fun executeQuery(database: TWXDatabase): List<TWXCollection>? {
                return database.collectionsDao()!!.getByProjectId(project.id)
            }

            override fun onResult(result: List<TWXCollection>?) {
                @Suppress("UNCHECKED_CAST")
                collections = (result as List<TWXCollection>?).orEmpty().toMutableList()
                // setDownloadConfig, stopDownloadingOffline and the completion check all read
                // collections, so it must be set before any of them run.
                TWXDownloadManager.getJobManager(this@TWXProjectActivity)!!
                    .isOfflineDownloaded(project, collections.toTypedArray(), TWXProjectActivityCheckScreenCallback(this@TWXProjectActivity))
            }
        })
    }

    /**
     * Sizes the offline download; the callback starts it (or reports too little space).
     */
    fun setDownloadConfig() {
        // Turns the bar from a spinner into a 0 to 100 percentage, fed by onDownloadArticleUpdate.
        layoutProjectLoadingBinding.progressBar.isIndeterminate = false
        layoutProjectLoadingBinding.progressBar.max = 100
        layoutProjectLoadingBinding.progressBar.progress = 0
        // Subscribes before the size check, so no update of the download it may start is missed.
        TWXDownloadSubscribe.subscribe(this)
        TWXDownloadManager.getJobManager(this)!!
            .canOfflineDownload(project!!, collections.toTypedArray(), TWXProjectActivityOfflineDownloadCallback(this))
    }

    override fun onDownloadArticleUpdate(update: TWXArticleUpdate) {
        // With no tag, no offline download is running for this screen, and every update is
        // ignored.
        val tag = downloadTag ?: return
        // Only updates whose tag starts with offline_, the current tag and an underscore belong to
        // this download.
        if (!update.tag.startsWith("offline_${tag}_")) return
        val id = update.item.id
        if (infoSizeZips?.containsKey(id) == true) {
            // A completed article counts as 100, whatever its last progress was.
            progressInfoZips[id] = if (update.stage == TWXArticleUpdate.STAGE_ARTICLE_COMPLETED) 100 else update.progress
            // Sizes not listed in infoSizeZips count as already downloaded, then each zip adds its
            // share. Example: total 1000, zip a of 400 at 50 and zip b of 200 at 0 give 1000 - 600
            // + 200 + 0 = 600, so the bar shows 60. Each share rounds down.
            var downloaded = totalSizeToDownload - infoSizeZips!!.values.sum()
            for ((key, size) in infoSizeZips!!) {
                downloaded += size * (progressInfoZips[key] ?: 0) / 100
            }
            sizeDownloaded = downloaded
            // A zero total would divide by zero, so the bar is then left as it is.
            if (totalSizeToDownload > 0) {
                layoutProjectLoadingBinding.progressBar.progress = (100 * sizeDownloaded / totalSizeToDownload).toInt()
            }
        }
    }

    override fun onDownloadFailed(update: TWXArticleUpdate) {}

    override fun onDownloadOfflineComplete(downloadId: String) {
        // Only the completion of this screen's download counts, and it is checked again with
        // isOfflineDownloaded before the screen moves on.
        if (downloadId == downloadTag) {
            TWXDownloadManager.getJobManager(this)!!
                .isOfflineDownloaded(project!!, collections.toTypedArray(), TWXProjectActivityOfflineCompleteCallback(this))
        }
    }

    fun setDownloadCompleted() {
        sizeDownloaded = totalSizeToDownload
        layoutProjectLoadingBinding.progressBar.progress = 100
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        goToRootCollection(false)
    }

    fun stopDownloadingOffline() {
        TWXDownloadSubscribe.remove(this)
        val project = project
        // Jobs are stopped only while a tag is set. Clearing the tag afterwards makes late updates
        // return at the first check in onDownloadArticleUpdate.
        if (project != null && downloadTag != null) {
            val jobManager = TWXDownloadManager.getJobManager(this)!!
            for (collection in collections) {
                jobManager.stopDownloadingCollections(project, collection)
            }
        }
        downloadTag = null
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        TWXUtil.enableScreenOrientation(this)
    }

    fun navigateToEntitlements() {
        // Marks the next launcher result as the sign-in's, so it goes to the launcher room
        // callback and not to the close-or-reload branch.
        isEntitlementsShown = true
        TWXNavigator.navigateToEntitlementsForProject(project!!, rootCollection, null, true, this, launcher)
    }

    /**
     * Opens the root collection (a preview publication shows the back button: it is no root).
     */
    fun goToRootCollection(showBackButton: Boolean) {
        if (isCloseButtonClicked) return
        TWXNavigator.navigateToViewControllerForCollection(rootCollection, null, project!!, this, showBackButton, shouldReload, 0, launcher)
        shouldReload = false
    }

    fun createErrorPopupView(message: String?) {
        layoutProjectLoadingBinding.progressBar.visibility = View.INVISIBLE
        layoutProjectLoadingBinding.textView.text = message
        TWXAlerter.showError(message, this)
    }

    /**
     * The preview publication: its folder holds preview.xml, whose <article> nodes (name, title,
     * tagline, thumb) become the items of one collection.
     */
    private fun loadPreview() {
        val appPath = File(filesDir, PREVIEW_FOLDER).absolutePath
        try {
            // Reads filesDir/preview/preview.xml; a missing file or bad XML ends in the catch
            // below.
            val document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(File(appPath, PREVIEW_FILE))
            val root = document.documentElement
            // Only the first title and showTOC elements are read. A missing title gives an empty
            // string, and a missing or non-true showTOC gives false.
            val title = (root.getElementsByTagName("title").item(0) as Element?)?.textContent ?: ""
            val showToc = (root.getElementsByTagName("showTOC").item(0) as Element?)?.textContent.toBoolean()
            val articles = root.getElementsByTagName("article")
            TWXDatabaseHelper.executeTask(this,
                TWXProjectActivityLoadPreviewRoomCallback(title, articles.length, articles, showToc, appPath, this))
        } catch (e: Exception) {
            TWXLogger.error(e)
            createErrorPopupView(e.message)
        }
    }

    companion object {
        private const val PREVIEW_FOLDER = "preview"
        private const val PREVIEW_FILE = "preview.xml"

        /**
         * These live in the companion, so they outlive the activity, and a new instance may see
         * values from an earlier load until they are set again.
         */
        var project: TWXProject? = null
        var rootCollection: TWXCollection? = null
        var collections: MutableList<TWXCollection> = ArrayList()
        var infoSizeZips: Map<String, Long>? = null
        var infoSizeImages: Map<String, Int>? = null
        var progressInfoZips: MutableMap<String, Int> = HashMap()
    }
}
