/*
 * Base activity for screens that show one collection of a project: it restores the project,
 * collection and content item, loads the collection style from the database, builds the options
 * menu, and handles back navigation, paywalls, full project reloads and error display. Offline
 * downloads start in the toggleOffline… methods, which end in toggleOfflineOptionCollectionOnline;
 * that method adds a progress fragment tagged with downloadId and starts the job manager. The
 * subscriber callbacks then find that fragment by the same tag to update it, and completion runs
 * setDownloadCompleted. While a download runs, a main-looper handler rechecks the state every 6
 * seconds and refreshes the menu. The companion flag isOnDemand is shared by every instance.
 */
package com.allalin.articlelibrary.ui.activities.base

import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.download.TWXDownloadOfflineJob
import com.allalin.articlelibrary.data.download.TWXDownloadSubscribe
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXCacheKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDateKit
import com.allalin.articlelibrary.kits.TWXDebugKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXDrawableKit
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.kits.TWXTranslationKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
import com.allalin.articlelibrary.ui.activities.loading.fragment.TWXDownloadProgressFragment
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.detail.article.util.TWXUtil
import com.allalin.articlelibrary.ui.error.TWXErrorWithButtonView
import com.allalin.pageslibrary.views.webview.TWXWebView
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import org.json.JSONException
import org.json.JSONObject

/**
 * Subclasses must implement onStyleLoaded and may override launcher, reloadData, reloadContentItem
 * and goToCollection. The activity acts as its own download subscriber, so download updates for
 * any tag reach it and are filtered by downloadId.
 */
@Suppress("LeakingThis")
abstract class TWXBaseCollectionActivity : TWXBaseActivity(),
    TWXMenuItemsClickListener, TWXWebView.CustomViewListener,
    TWXBaseCollectionAdapter.CollectionAdapterListener, TWXDownloadSubscribe.TWXDownloaderSubscriber {

    /**
     * Set to true by onBackDispatched before the offline download is stopped; nothing in this
     * class sets it back to false.
     */
    var isDownloadCancelled: Boolean = false
    var isDownloadRemoved = false

    /**
     * Set to true by addLoadingFragment only after a commit that does not throw;
     * removeLoadingFragment leaves it unchanged, so only the setter clears it.
     */
    private var isDownloadFragmentDisplayed: Boolean = false

    /**
     * True from an item's download-icon tap until that download has been requested, and cleared
     * again on completion and at the end of onBackDispatched. While it is set, the menu offline
     * toggle is ignored and back does not finish the screen.
     */
    var isIconDownloadOnDemand = false

    /**
     * Makes reloadData open the paywall at most once per activity instance, because nothing here
     * resets it; isEntitlementPopupLaunched also reads it.
     */
    var paywallActivityCalled = false
    /**
     * Holds this activity from onCreate on and is null before that; many methods dereference it
     * with !!, so they need onCreate to have run.
     */
    var context: Context? = null
    /**
     * Starts as the content item from the extras and is returned under "contentItem" in the result
     * that onBackDispatched sets.
     */
    internal var clickedContentItem: TWXContentItem? = null

    /**
     * For if we we are reloading the view
     * */
    var isReloadNeeded = false

    /**
     * Set to true by forceFullReloadWithHUD just before the project reload is started.
     */
    var isFullReloadNeeded = false
    /**
     * Reset to false when a download starts and set by setDownloadCompleted; onResume replays the
     * completion for downloadId while it is true.
     */
    private var isDownloadComplete = false
    /**
     * Makes the project cleanup in appDoesNotExistAnymore run at most once.
     */
    private var isProjectBeingDeleted = false
    /**
     * Flipped by toggleDebugOption and passed to installDebugButton so the menu shows the current
     * state.
     */
    var isShowDebugInfo = false
        private set

    /**
     * Also the key for TWXDownloadSubscribe's unfinished-download record, which is saved in
     * onDestroy and cleared on back, on completion and in stopDownload.
     */
    var downloadId: String? = null

    /**
     * For Firebase
     * */
    var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Download Progress
     */
    var sizeDownloaded: Long = 0
    /**
     * Passed, together with sizeDownloaded, into the progress fragment's arguments by
     * firstBundleProgressFragment.
     */
    var totalSizeToDownload: Long = 0
    /**
     * Seeds the progress fragment's per-file sizes on the first article update; the download
     * handlers dereference both maps with !!, so they must stay non-null.
     */
    var offlineZipFiles: MutableMap<String, Long>? = HashMap()
    var offlineImages: MutableMap<String, Int>? = HashMap()

    /**
     * Runs checkDownloadingState on the main thread, posted with a 6000 ms delay from onCreate,
     * onResume and the check itself, and removed in onStop.
     */
    val refresh = Handler(Looper.getMainLooper())
    /**
     * Built in onCreate only after the project and collection are known, so it stays null when
     * onCreate returns early.
     */
    private var runnable: Runnable? = null

    /**
     * Set by onTrimMemory when the UI is hidden and consumed by updateProject(), which clears it.
     */
    private var isAppInBackground = false

    /**
     * Kept so that each call to setOverflowButtonColor can remove the previous listener before
     * adding a new one.
     */
    private var overflowLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Null until the style query in onCreate finishes, and also null when no style matches; it is
     * put into the progress fragment's arguments as it is at that moment.
     */
    var style: TWXCollectionStyle? = null

    /**
     * Compared, ignoring case, with collection.openCollectionAs in setDownloadCompleted to choose
     * between opening the first item and reloading.
     */
    private val openCollectionAsDetail = "detail"

    /**
     * Registered in a property initializer because AndroidX requires registerForActivityResult
     * before the activity is started. On RESULT_OK with an account name, it adds the account for
     * the device and runs the restore-purchases URL flow, which can ask for a full reload with
     * HUD.
     */
    val accountPickerLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                if (data != null) {
                    val accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
                    if (accountName != null) {
                        TWXLogger.info("GoogleAccount selection. Selected Google account: $accountName")
                        TWXDeviceKit.includeAccountDevice(this, accountName)
                        TWXUrlNavigator.onLoadUrlTpRestorePurchase(
                            Uri.parse("tp-restore-purchases://"),
                            this,
                            project,
                            null,
                            object : TWXUrlNavigator.FullReloadCallback {
                                override fun onFullReload() {
                                    forceFullReloadWithHUD()
                                }
                            },
                            null
                        )
                    }
                    // Returns whenever data is present, even without an account name, so the
                    // cancel log is written only for a non-OK result or a missing intent.
                    return@registerForActivityResult
                }
            }
            // The account picking was cancelled
            TWXLogger.info("GoogleAccount selection. No account selected or operation canceled.")
        }

    /**
     * Shared by the navigations started from this class. Each result first re-enables the menu
     * views, then is matched in order: MESSAGE_REFRESH starts a full reload, message 11 marks the
     * collection and item free and reloads, and a paywall request code on a non-root collection
     * leaves the screen.
     */
    open val launcher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            menuItemEnableAlViewsAgain()
            val data = result.data
            // Null only when the result has no intent or no extras; a missing key inside existing
            // extras yields 0.
            val requestCode = data?.extras?.getInt(TWXActivityKit.REQUEST_CODE)
            // Falls back to MESSAGE_JUST_BACK when there is no intent or no message extra, so such
            // a result matches neither case below.
            val resultMessage = getResultMessage(data)
            if (resultMessage == TWXActivityKit.MESSAGE_REFRESH) {
                forceFullReloadWithHUD()
                return@registerForActivityResult
            }
            if (resultMessage == 11) {
                collection?.isFree = true
                contentItem?.isFree = true
                reloadData {}
                return@registerForActivityResult
            }
            if (requestCode != null && requestCode == TWXActivityKit.K_PAYWALL_REQUEST_CODE) {
                if (collection?.isRoot == false) {
                    // goBack calls the superclass onBackDispatched directly, so the download stop
                    // and the result intent of this class's override are skipped.
                    goBack()
                }
            }
        }

    /**
     * Called from the style query's onResult whether or not a style was found, so implementations
     * must accept a null style.
     */
    abstract fun onStyleLoaded()

    /**
     * Example: with downloadId "c1", the tag "offline_c1_7" is handled, while "offline_c10_7" is
     * not, because the underscore after the id is part of the prefix.
     */
    override fun onDownloadArticleUpdate(update: TWXArticleUpdate) {
        // Only updates whose tag starts with "offline_" followed by downloadId are handled. The
        // progress fragment must be tagged with downloadId, or it is never found here.
        if (update.tag.startsWith("offline_${downloadId}_")) {
            val progressFragment =
                supportFragmentManager.findFragmentByTag(downloadId) as TWXDownloadProgressFragment?

            if (progressFragment != null) {
                // On the first update the fragment's per-file map is still empty, so it is filled
                // with offlineZipFiles before progress is applied.
                if (progressFragment.offlineProgressZipFiles!!.isEmpty()) {
                    progressFragment.setDefaultOfflineFileSizeProgress(offlineZipFiles!!)
                }

                progressFragment.onArticleDownloadedUpdateProgress(
                    update.stage,
                    update.item.id,
                    update.tag,
                    update.progress,
                    offlineZipFiles!!, offlineImages!!
                )
            }
        }
    }

    /**
     * Uses the same tag filter as article updates and increments the fragment's error count only
     * when a fragment with tag downloadId is attached.
     */
    override fun onDownloadFailed(update: TWXArticleUpdate) {
        if (update.tag.startsWith("offline_${downloadId}_")) {
            val fragment = supportFragmentManager.findFragmentByTag(downloadId)
            if (fragment != null) {
                (supportFragmentManager.findFragmentByTag(downloadId) as TWXDownloadProgressFragment?)!!.increseDownloadError()
            }
        }
    }

    /**
     * When the project or the collection is missing after restoration, onCreate returns before
     * downloadId, the content item lookup, the style query, polling and the back callback are set
     * up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        context = this

        // Outside reviewer mode and the classic viewer app only; otherwise firebaseAnalytics stays
        // null.
        if (!TWXReaderSettings.isReviewerMode && !TWXReaderSettings.isViewerClassicApp) {
            firebaseAnalytics = Firebase.analytics
        }

        val intent = intent
        intent.setExtrasClassLoader(TWXCollection::class.java.classLoader)
        intent.setExtrasClassLoader(TWXProject::class.java.classLoader)

        val bundle = intent.extras
        if (bundle != null) {
            // Saved state is read only when the intent has extras; values restored from it take
            // priority, and each field still null falls back to the intent extras.
            if (savedInstanceState != null) {
                // From API 33 the typed getParcelable is used; older versions use the untyped call
                // with a cast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    project = savedInstanceState.getParcelable("project", TWXProject::class.java)
                    collection = savedInstanceState.getParcelable(
                        "collection",
                        TWXCollection::class.java
                    )
                    contentItem = savedInstanceState.getParcelable(
                        "contentItem",
                        TWXContentItem::class.java
                    )
                } else {
                    project = savedInstanceState.getParcelable("project") as TWXProject?
                    collection = savedInstanceState.getParcelable("collection") as TWXCollection?
                    contentItem = savedInstanceState.getParcelable("contentItem") as TWXContentItem?
                }
            }

            if (collection == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    collection = bundle.getParcelable("collection", TWXCollection::class.java)
                } else {
                    collection = bundle.getParcelable("collection") as TWXCollection?
                }
            }
            if (project == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    project = bundle.getParcelable("project", TWXProject::class.java)
                } else {
                    project = bundle.getParcelable("project") as TWXProject?
                }
            }
            if (contentItem == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    contentItem = bundle.getParcelable("contentItem", TWXContentItem::class.java)
                } else {
                    contentItem = bundle.getParcelable("contentItem") as TWXContentItem?
                }
            }
            // Bundle.getInt returns 0 when "page_number" is absent.
            itemPageNumber = bundle.getInt("page_number")
        }

        // The back button is hidden only when the extra is present and false; when it is absent,
        // showBackButton keeps its current value.
        if (intent.hasExtra("show.back.button")) {
            if (!intent.getBooleanExtra("show.back.button", false)) {
                showBackButton = false
            }
        }

        val isTablet = TWXDeviceKit.isTablet(this)

        var title: String? = ""
        // On tablets the title stays empty; on phones it is the collection title, which may be
        // null.
        if (!isTablet) {
            title = collection?.title
        }

        setOptionActionBar(showBackButton, title)

        configureWithProject(project, showBackButton, title)

        if (collection == null || project == null) {
            return
        }

        // The id of the collection downloaded (this one until another is) serves as the progress
        // fragment tag and as the suffix of offline download tags.
        downloadId = collection!!.id

        // Without a content item, the first item of the collection is looked up asynchronously and
        // handed to reloadContentItem; clickedContentItem then stays null.
        if (contentItem == null) {
            getContentItemFromCollection(project!!, collection!!)
        } else {
            clickedContentItem = contentItem
        }

        if (intent.hasExtra("shouldReload") && intent.getBooleanExtra("shouldReload", false)) {
            // With updateProjectIfNeeded false, fullReload always goes to updateProject.
            fullReload(false, null)
        }

        // The query writes style directly and onResult then calls onStyleLoaded, so subclasses can
        // read style there.
        TWXDatabaseHelper.executeTask(
            this,
            object : RoomCallback<TWXCollectionStyle?> {
                override fun executeQuery(database: TWXDatabase): TWXCollectionStyle? {
                    if (project != null && collection != null) {
                        style = database.collectionStyleDao()!!
                            .getFromCollectionStyleId(
                                project!!.id,
                                collection!!.collectionStyleId
                            )
                    }
                    return style
                }

                override fun onResult(result: TWXCollectionStyle?) {
                    onStyleLoaded()
                }
            })

        runnable = Runnable { checkDownloadingState() }

        // Polling starts here only for offline collections whose project the job manager reports
        // as downloading.
        if (collection!!.isOffline && context != null) {
            val isDownloading =
                TWXDownloadManager.getJobManager(this)!!.isDownloadingProject(
                    project!!.id
                )
            if (isDownloading) {
                refresh.postDelayed(runnable!!, 6000)
            }
        }

        /*
        Handle back dispatcher
         */
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                // The callback is created enabled, so every system back press is routed to
                // onBackDispatched.
                override fun handleOnBackPressed() {
                    onBackDispatched()
                }
            }
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The tint listener is registered before the menu is built, because it waits for the next
        // layout to find the overflow button.
        setOverflowButtonColor()

        // context holds this activity, so this tests whether the current screen is the browse
        // subclass. The download button appears only for non-root, non-atomic offline collections
        // whose project is still downloading; the offline toggle for any non-root collection.
        if (context is TWXBrowseCollectionActivity) {
            if (collection != null) {
                if (!collection!!.isRoot && !collection!!.isAtomic && collection!!.isOffline) {
                    val isDownloading =
                        TWXDownloadManager
                            .getJobManager(this)!!
                            .isDownloadingProject(
                                project!!.id
                            )
                    if (isDownloading) {
                        installDownloadButton(menu, project)
                    }
                }
                // The offline toggle (id 5, handled in onOptionsItemSelected) for every collection but the root
                if (!collection!!.isRoot) {
                    // Passing isOffline lets the button show the current offline state.
                    TWXActivityKit.installOfflineButton(menu, project, collection!!.isOffline)
                }
            }
        }

        // The debug button is added only in debug mode, with its state taken from isShowDebugInfo.
        if (TWXDebugKit.isDebugMode) {
            installDebugButton(menu, project, isShowDebugInfo)
        }

        // Runs after the buttons are installed; it acts only in reviewer mode on the root
        // collection without a back button.
        setCloseButton()

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The debug and offline items are consumed here. Home stops the download and dispatches back,
     * then falls through to the checks below, where a reviewer-mode root without a back button
     * returns false. Everything else goes to TWXActivityKit and then to the superclass.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            TWXActivityKit.K_DEBUG_MENU_ID -> {
                toggleDebugOption()
                return true
            }

            TWXActivityKit.K_OFFLINE_MENU_ID -> {
                // While an icon-started download is being requested, the offline tap is ignored
                // but still reported as handled.
                if (!isIconDownloadOnDemand) {
                    toggleOfflineOption(object : TWXCallbackWithResult<Boolean> {
                        override fun result(hasCollectionDownloaded: Boolean) {
                            // A started download re-enables all menu views; any other outcome
                            // re-enables only this item's action view.
                            if (hasCollectionDownloaded) {
                                menuItemEnableAlViewsAgain()
                            } else {
                                menuItem.actionView?.isEnabled = true
                            }
                        }
                    })
                }
                return true
            }
            android.R.id.home -> {
                stopDownload()
                onBackDispatched()
            }
        }

        if (collection != null) {
            if (collection!!.isRoot) {
                if (TWXReaderSettings.isReviewerMode && !showBackButton) {
                    return false
                }
            }
        }

        return (TWXActivityKit.onOptionsItemSelected(
            this,
            launcher,
            this,
            menuItem,
            project,
            collection,
            null
        )
                || super.onOptionsItemSelected(menuItem))
    }

    override fun onResume() {
        super.onResume()

        // onDownloadOfflineComplete skips setDownloadCompleted once the flag is set, so the replay
        // only updates the progress bar, the on-demand flags, the menu and the orientation lock.
        if (isDownloadComplete) {
            onDownloadOfflineComplete(downloadId!!)
        }

        // Offline collections always resume polling; online ones poll only while their project is
        // downloading. Example: an online collection whose project is idle returns without
        // posting.
        if (collection != null) {
            if (!collection!!.isOffline) {
                if (project == null) {
                    return
                }
                val isDownloading =
                    TWXDownloadManager
                        .getJobManager(context!!)!!
                        .isDownloadingProject(
                            project!!.id
                        )
                if (!isDownloading) {
                    return
                }
            }

            refresh.postDelayed(runnable!!, 6000)
        }
    }

    /**
     * Removing the pending check stops polling while the screen is not visible; onResume posts it
     * again.
     */
    override fun onStop() {
        super.onStop()
        if (runnable != null) {
            refresh.removeCallbacks(runnable!!)
        }
    }

    /**
     * Stops the download, unregisters the subscriber, clears the shared on-demand flag, then takes
     * one of three paths: a confirmation dialog for a reviewer-mode root without a back button, a
     * plain finish for a root without a content item, or a RESULT_OK intent and finish otherwise.
     */
    override fun onBackDispatched() {
        isDownloadCancelled = true
        stopDownloadingOfflineCollection()

        TWXDownloadSubscribe.unSaveUnfinishedDownloadSubscriber(downloadId)
        TWXDownloadSubscribe.remove(this)

        isOnDemand = false
        invalidateOptionsMenu()

        if (collection?.isRoot == true && TWXReaderSettings.isReviewerMode && !showBackButton) {
            // Only a completion title equal to the literal "OK" finishes the project with
            // MESSAGE_JUST_BACK; any other title keeps the screen open.
            TWXAlerter.showOkCancel(
                "",
                resources.getString(R.string.close_project_text),
                context!!,
                resources.getString(R.string.ok),
                resources.getString(R.string.cancel),
                object : TWXCallbackCompletion {
                    override fun complete(actionTitle: String?) {
                        if (actionTitle == "OK") {
                            TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_JUST_BACK, this@TWXBaseCollectionActivity)
                        }
                    }
                })
        } else {
            if (collection?.isRoot == true && contentItem == null) {
                val activity = (context as? Activity)
                activity?.finish()
                return
            }

            // During an icon-started download this back press does not finish. Because the flag is
            // cleared below, the next back press does.
            if (!isIconDownloadOnDemand) {
                val returnIntent = Intent()

                val extras = Bundle()
                extras.putParcelable("contentItem", clickedContentItem)
                // The caller reads "reloadData" from this result to decide whether to reload its
                // own data.
                extras.putBoolean("reloadData", isReloadNeeded)
                extras.putInt(TWXActivityKit.REQUEST_CODE, TWXActivityKit.K_NAVIGATION_STACK_CODE)
                returnIntent.putExtras(extras)

                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }
        }
        isIconDownloadOnDemand = false
    }

    private fun goBack() {
        super.onBackDispatched()
    }

    /**
     * A progress fragment still attached means the download may be unfinished, so its record is
     * kept for a later screen. Otherwise the record is cleared. The download is stopped in both
     * cases, and the lookup runs before super.onDestroy.
     */
    override fun onDestroy() {
        val isFragmentDonwloading = (supportFragmentManager.findFragmentByTag(downloadId) as TWXDownloadProgressFragment?)

        if (isFragmentDonwloading != null) {
            saveFragmentStatusIfDownloadNotCompleted()
        } else {
            TWXDownloadSubscribe.unSaveUnfinishedDownloadSubscriber(downloadId)
        }
        TWXDownloadSubscribe.remove(this)
        stopDownloadingOfflineCollection()

        super.onDestroy()
    }

    /**
     * Matches downloadId ignoring case, so "C1" completes a download tagged "c1". Orientation is
     * unlocked even on API levels where the icon path did not lock it.
     */
    override fun onDownloadOfflineComplete(id: String) {
        if (id.equals(downloadId, ignoreCase = true)) {
            val fragment = supportFragmentManager.findFragmentByTag(id)
            if (fragment != null) {
                (supportFragmentManager.findFragmentByTag(id) as TWXDownloadProgressFragment?)!!.setCompleteProgressBar()
            }

            setDownloadCompleted()
            isOnDemand = false
            isIconDownloadOnDemand = false
            invalidateOptionsMenu()
            TWXUtil.enableScreenOrientation(this) // enable the screen orientation
        }
    }

    /**
     * If the project uses a hamburger menu with a sidebar icon, the menu is rebuilt first. With
     * updateProjectIfNeeded and a nextFullReload set, the project is updated only when that time
     * has passed and the network is reachable. Example: a nextFullReload in the future leads to
     * reloadData alone, and the callback is not invoked.
     */
    fun fullReload(
        updateProjectIfNeeded: Boolean,
        callback: TWXCallback?
    ) {
        if (project != null) {
            if (project!!.useHamburgerMenu && project?.sidebarIconUrl != null) {
                invalidateOptionsMenu()
            }
        }

        if (updateProjectIfNeeded && project!!.nextFullReload != null) {
            if (!TWXDateKit.isDatetimeGreaterThanCurrentDatetime(project!!.nextFullReload!!)
                && TWXHttpKit.isReachable(context!!)
            ) {
                updateProject(callback)
                return
            }

            TWXLogger.info("Collection doesn't need reload, next reload at " + project!!.nextFullReload)
            reloadData {}
            return
        }

        updateProject(callback)
    }

    private fun forceFullReloadWithHUD() {
        forceFullReloadWithHUD(launcher)
    }

    /**
     * The flag is set before reloadProject runs, and any result it produces comes back through the
     * given launcher.
     */
    override fun forceFullReloadWithHUD(launcher: ActivityResultLauncher<Intent>) {
        isFullReloadNeeded = true
        TWXNavigator.reloadProject(
            project,
            false,
            true,
            this,
            launcher
        )
    }

    /**
     * Unknown sources and null are ignored.
     */
    fun actionLauncher(source: String?) {
        when (source) {
            "reload" -> forceFullReloadWithHUD(launcher)
            "debug" -> toggleDebugOption()
            "settings" -> TWXNavigator.navigateToSettingsForProject(
                project,
                collection,
                null,
                this,
                launcher
            )
        }
    }

    /**
     * Opens the collection's first stored item at page 0 and then finishes. When the collection
     * has no items, onResult returns early and the screen stays open.
     */
    private fun navigateToFirstContentItem(project: TWXProject, collection: TWXCollection?) {
        TWXDatabaseHelper.executeTask(
            context,
            object : RoomCallback<TWXContentItem?> {
                override fun executeQuery(database: TWXDatabase): TWXContentItem? {
                    return database.itemDao()!!.getContentItems(
                        project.id,
                        collection!!.id
                    ).firstOrNull()
                }

                override fun onResult(firstItem: TWXContentItem?) {
                    TWXNavigator.navigateToContentItem(
                        firstItem ?: return,
                        collection,
                        project,
                        0,
                        this@TWXBaseCollectionActivity,
                        launcher
                    )
                    finish()
                }
            })
    }

    /**
     * Unlike stopDownloadingOfflineCollection, this also clears the unfinished-download record and
     * unsubscribes the activity.
     */
    private fun stopDownload() {
        if (collection != null) {
            TWXDownloadManager.getJobManager(this)!!.stopDownloadingCollections(
                project!!,
                collection!!
            )
        }
        TWXDownloadSubscribe.unSaveUnfinishedDownloadSubscriber(downloadId)
        TWXDownloadSubscribe.remove(this)
    }

    /**
     * Does nothing without a collection; it never touches the subscriber registration.
     */
    private fun stopDownloadingOfflineCollection() {
        if (collection != null) {
            TWXDownloadManager.getJobManager(this)!!.stopDownloadingCollections(
                project!!,
                collection!!
            )
        }
    }

    /**
     * An offline collection is removed; any other collection takes the on-demand path, where an
     * atomic collection downloads directly and others ask first.
     */
    private fun toggleOfflineOption(result: TWXCallbackWithResult<Boolean>) {
        if (collection != null && collection!!.isOffline) {
            // We are remove offline content
            toggleOfflineOptionCollectionOffline(project!!, collection!!, null, result)
            return
        }

        /*
        Did not download. Download pack or on demand?
         */
        toggleOfflineOptionCollectionOnlineIconOnDemand(project!!, collection, result)
    }

    /**
     * Re-posts itself and rebuilds the menu only while the collection is offline and its project
     * is still downloading; once downloading stops, polling ends without a final menu refresh.
     */
    fun checkDownloadingState() {
        if (collection == null) {
            return
        }

        if (collection!!.isOffline && context != null) {
            val isDownloading =
                TWXDownloadManager.getJobManager(context!!)!!
                    .isDownloadingProject(
                        project!!.id
                    )

            if (isDownloading) {
                if (collection!!.isOffline || TWXDownloadManager
                        .getJobManager(context!!)!!.isDownloadingProject(project!!.id)
                ) {
                    /*
                    Call another check in 6s while offline downloads are running
                     */
                    refresh.postDelayed(runnable!!, 6000)
                }
                invalidateOptionsMenu()
            }
        }
    }

    /**
     * Restarts the download of the current collection by stopping it first; without a collection,
     * nothing happens.
     */
    fun retryDownloadingOfflineCollection() {
        if (collection != null) {
            stopDownloadingOfflineCollection()
            TWXDownloadManager.getJobManager(context!!)!!.startDownloadingCollections(
                project!!,
                collection!!
            )
        }
    }

    /**
     * Without a context, without network, or in the classic viewer app, the callback runs at once
     * and no request is made. Otherwise ApplicationCalls fetches the project, and
     * UpdateProjectResponseCallback receives the response and the callback.
     */
    private fun updateProject(callback: TWXCallback?) {
        var noConnection = false
        val context = context
        if (context == null) {
            callback?.callback()
            return
        } else if (!TWXHttpKit.isReachable(context)) {
            noConnection = true
            callback?.callback()
            return
        } else if (TWXReaderSettings.isViewerClassicApp) {
            callback?.callback()
            return
        }

        ApplicationCalls.application(
            this,
            project!!.id,
            project!!.entitlementToken,
            true,
            UpdateProjectResponseCallback(this, booleanArrayOf(false), callback)
        )
    }

    /**
     * Acts only after onTrimMemory has reported the UI hidden, and clears the flag, so later calls
     * do nothing until the app is hidden again.
     */
    fun updateProject() {
        if (isAppInBackground) {
            updateProject(null)
            isAppInBackground = false
        }
    }

    /**
     * Logs the message, drops the entitlement token on entitlement or login errors, and reads
     * "code" when the message is a JSON object. Four codes replace the screen with a blocking
     * error view; any other code, a non-JSON message or null shows the temporary banner.
     */
    fun displayError(message: String?) {
        TWXLogger.error(message)

        var code: Any? = 0

        // contains with ignoreCase false matches only the exact case, so "login error" does not
        // clear the token.
        if (message != null && message.contains("error with entitlement", false) || message != null && message.contains("Login error", false)) {
            project?.entitlementToken = ""
        }

        try {
            // JSON numbers come back as Integer and match the comparisons below, while a code
            // written as a string such as "50001" does not. Example: {"code":30004} shows the
            // blocking view, and plain text keeps code 0.
            if (message != null && JSONObject(message).has("code")) {
                code = JSONObject(message).get("code")
            }
        } catch (e: JSONException) {}

        val navigateSettings = code == 50001
                || code == 30004
                || code == 30009
                || code == 30010

        if (navigateSettings) {
            val email = project?.supportEmail.orEmpty()
            val messageEmail = "\n$email"
            val view = TWXErrorWithButtonView(
                this,
                TWXTranslationKit.translate(this, R.string.error_view_title),
                resources.getString(R.string.error_contact_publisher) + messageEmail,
                TWXTranslationKit.translate(this, R.string.report_a_problem_report_button_title),
                object : TWXCallback {
                    override fun callback() {
                        TWXNavigator.navigateToReportAProblemForProject(null, null, null, this@TWXBaseCollectionActivity, launcher)
                    }
                })

            // Falls back to a new RelativeLayout when the layout has no container; either way it
            // becomes the whole content view with the action bar hidden.
            val container = findViewById<RelativeLayout>(R.id.container)
                ?: RelativeLayout(this)

            container.setBackgroundColor(Color.BLACK)

            val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)

            supportActionBar?.hide()

            container.addView(view, layoutParams)

            setContentView(container, layoutParams)

            // The cache is fully cleaned only on this blocking path.
            TWXCacheKit.fullCleanupCache(this, null)
        } else {
            displayNonBlokingError(message)
        }
    }

    /**
     * Runs on the UI thread and uses safe calls, so layouts without the info views do nothing.
     * Each call starts its own Timer, whose thread hides the banner through runOnUiThread and then
     * cancels the Timer.
     */
    private fun displayNonBlokingError(message: String?) {
        runOnUiThread {
            val infoContainer = findViewById<LinearLayout>(R.id.info_container)
            val infoImage = findViewById<ImageView>(R.id.info_image)
            val infoText = findViewById<TextView>(R.id.info_text)

            infoContainer?.visibility = View.VISIBLE

            val slideAnim: Animation = AnimationUtils.loadAnimation(
                context,
                R.anim.slide_animation_in
            )
            infoContainer?.startAnimation(slideAnim)
            infoContainer?.setBackgroundColor(Color.RED)
            infoText?.text = message
            infoImage?.setImageResource(R.drawable.ic_error)

            // Hide the error message again after 5 seconds
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    runOnUiThread {
                        infoContainer?.visibility = View.GONE
                    }
                    timer.cancel()
                }
            }, 5000L)
        }
    }

    /**
     * A non-root collection finishes with the error so the previous screen can handle it. The root
     * cleans the project directory once, then opens the error view and finishes.
     */
    private fun appDoesNotExistAnymore(message: String) {
        if (collection != null) {
            if (!collection!!.isRoot) {
                TWXActivityKit.finishWithError(message, this)
                return
            }
        }

        if (isProjectBeingDeleted) {
            return
        }

        isProjectBeingDeleted = true

        TWXCacheKit.cleanupProjectDirectory(context, project!!, object : TWXCallback {
            override fun callback() {
                TWXNavigator.navigateToErrorView(
                    context as Activity,
                    message,
                    false,
                    true
                )
                finish()
            }
        })
    }

    /**
     * Replaces the up arrow with a close icon only when the action bar exists, reviewer mode is
     * on, the collection is the root and no back button is requested. The project's tint color
     * takes priority over the settings color.
     */
    private fun setCloseButton() {
        if (supportActionBar == null) {
            return
        }
        if (!TWXReaderSettings.isReviewerMode) {
            return
        }
        if (collection == null || !collection!!.isRoot || showBackButton) {
            return
        }

        val backArrow = getDrawable(com.allalin.pdflibrary.R.drawable.ic_close)

        backArrow?.let {
            var tintColor = TWXReaderSettings.navBarTintColor()

            if (project != null) {
                tintColor =
                    TWXColorKit.parseColor(
                        project!!.navBarTintColor!!
                    )
            }

            TWXDrawableKit.setTintColorSrcIn(it, tintColor)
        }

        supportActionBar!!.setHomeAsUpIndicator(backArrow)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * The overflow button has no direct reference, so it is found by its content description after
     * layout. The listener stays registered until that view shows up as an ImageView, then removes
     * itself, or until a later call replaces it.
     */
    private fun setOverflowButtonColor() {
        val overflowDescription =
            getString(es.rba.patrones.R.string.abc_action_menu_overflow_description)
        val windowDecorView = window.decorView as ViewGroup

        val observer = windowDecorView.viewTreeObserver

        // Removing the previous listener keeps repeated menu builds from stacking listeners on the
        // same observer.
        overflowLayoutListener?.let {
            if (observer.isAlive) {
                observer.removeOnGlobalLayoutListener(it)
            }
        }

        val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The overflow button is found through its content description
                val outViews = ArrayList<View>()
                windowDecorView.findViewsWithText(
                    outViews,
                    overflowDescription,
                    View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION
                )
                if (outViews.isEmpty()) {
                    return
                }
                // Only the first match is tinted; if it is not an ImageView the listener stays
                // registered and tries again on the next layout.
                val imageView = outViews[0] as? ImageView ?: return

                var tintColor = TWXReaderSettings.navBarTintColor()
                // The project's tint color takes priority over the reader settings color.
                project?.navBarTintColor?.let { tintColor = TWXColorKit.parseColor(it) }
                imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN)

                if (observer.isAlive) {
                    observer.removeOnGlobalLayoutListener(this)
                }
            }
        }
        overflowLayoutListener = listener
        observer.addOnGlobalLayoutListener(listener)
    }

    /**
     * The menu is rebuilt so the debug button reflects the new state.
     */
    open fun toggleDebugOption() {
        isShowDebugInfo = !isShowDebugInfo
        invalidateOptionsMenu()
    }

    /**
     * Starts a download only for an atomic target collection and only when no on-demand download
     * is flagged; the callback always receives false, after the lookup.
     */
    fun toggleLongPressOfflineCollectionOption(
        item: TWXContentItem,
        callback: TWXCallbackWithResult<Boolean>
    ) {
        TWXDatabaseHelper.executeTask(
            context,
            object : RoomCallback<TWXCollection?> {
                override fun executeQuery(database: TWXDatabase): TWXCollection? {
                    if (item.targetCollectionId != null && !item.targetCollectionId.orEmpty().isEmpty()) {
                        val targetCollection = database.collectionsDao()!!.getById(item.targetCollectionId)

                        if (targetCollection?.isAtomic == true) {
                            return targetCollection
                        }
                    }
                    return null
                }

                override fun onResult(targetCollection: TWXCollection?) {
                    if (targetCollection != null && !isOnDemand) {
                        toggleOfflineOptionCollectionOnline(
                            project!!,
                            targetCollection,
                            item.targetCollectionId
                        )
                    }
                    callback.result(false)
                }
            })
    }

    /**
     * Works with any target collection. It sets the icon flag, locks the orientation except on API
     * 26 and 27, and starts the download without a dialog. Without a target collection the flag is
     * cleared and the callback is not invoked.
     */
    fun toggleDownloadIconClickedOfflineCollectionOption(
        item: TWXContentItem,
        callback: TWXCallbackWithResult<Boolean>
    ) {
        TWXDatabaseHelper.executeTask(
            context,
            object : RoomCallback<TWXCollection?> {
                override fun executeQuery(database: TWXDatabase): TWXCollection? {
                    if (item.targetCollectionId != null && !item.targetCollectionId.orEmpty()
                            .isEmpty()
                    ) {
                        //We have a target collection id and need to get this collection
                        return database.collectionsDao()!!.getById(item.targetCollectionId)
                    }
                    return null
                }

                override fun onResult(targetCollection: TWXCollection?) {
                    if (targetCollection != null) {
                        isIconDownloadOnDemand = true

                        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
                            TWXUtil.lockScreenOrientation(this@TWXBaseCollectionActivity)
                        }

                        invalidateOptionsMenu()
                        toggleOfflineOptionCollectionOnlineOnDemandWithoutDialog(
                            project!!, targetCollection, object : TWXCallbackWithResult<Boolean> {
                                // The on-demand call reports as soon as the download is requested
                                // or the collection is found empty, so the icon flag stays set
                                // only across the database lookups.
                                override fun result(hasCollectionDownloaded: Boolean) {
                                    isIconDownloadOnDemand = false
                                }
                            }
                        )
                        callback.result(false)
                    } else {
                        isIconDownloadOnDemand = false
                    }
                }
            })
    }

    fun setClickedContentItem(clickedContentItem: TWXContentItem?) {
        this.clickedContentItem = clickedContentItem
    }

    fun getClickedContentItem(): TWXContentItem? {
        return clickedContentItem
    }

    /**
     * Stored in the companion, so the value is shared by every instance of this class and its
     * subclasses.
     */
    fun setButtonText(progressFragmentButton: String?) {
        Companion.progressFragmentButton = progressFragmentButton
    }

    /**
     * A root collection is never downloaded. The activity subscribes before the item query, so it
     * is registered even when the collection turns out to have no items and nothing starts.
     */
    internal fun toggleOfflineOptionCollectionOnline(
        project: TWXProject,
        collection: TWXCollection?,
        collectionId: String?
    ) {
        if (collection != null) {
            if (collection.isRoot) {
                return
            }
            TWXDownloadSubscribe.subscribe(this)
            TWXDatabaseHelper.executeTask(
                this,
                object : RoomCallback<List<TWXContentItem>?> {
                    override fun executeQuery(database: TWXDatabase): List<TWXContentItem>? {
                        return database.itemDao()!!.getContentItems(project.id, collection.id)
                    }

                    override fun onResult(items: List<TWXContentItem>?) {
                        if (items.isNullOrEmpty()) {
                            return
                        }
                        // Show the download progress and start downloading the collection
                        val progressFragment = TWXDownloadProgressFragment()
                        progressFragment.arguments = firstBundleProgressFragment(collection, items[0])
                        // The tag must equal downloadId for progress and completion lookups to
                        // find this fragment, so downloadId follows the collection downloaded,
                        // whose completion is still to come.
                        downloadId = collectionId
                        isDownloadComplete = false
                        // The fragment goes into content_frame with collectionId as its tag, which
                        // the download callbacks look up through downloadId.
                        addLoadingFragment(R.id.content_frame, progressFragment, collectionId)
                        TWXDownloadManager.getJobManager(this@TWXBaseCollectionActivity)!!
                            .startDownloadingCollections(project, collection)
                    }
                }
            )
        }
    }

    /**
     * Stops the download, then ToggleCollectionOfflineCallback removes the offline copy.
     */
    internal fun toggleOfflineOptionCollectionOffline(
        project: TWXProject,
        collection: TWXCollection,
        item: TWXContentItem?,
        result: TWXCallbackWithResult<Boolean>
    ) {
        TWXDatabaseHelper.executeTask(
            this,
            object : RoomCallback<TWXCollection?> {
                override fun executeQuery(database: TWXDatabase): TWXCollection? {
                    // Re-reads the collection so the removal uses the stored row; if none is
                    // found, the in-memory collection is used instead.
                    return database.collectionsDao()!!.getById(collection.id)
                }

                override fun onResult(storedCollection: TWXCollection?) {
                    stopDownloadingOfflineCollection()
                    // asks, then clears the offline mark and frees the files; after that the screen
                    // reads its collection and the item again
                    TWXDatabaseHelper.executeTask(context, ToggleCollectionOfflineCallback(project, storedCollection ?: collection, this@TWXBaseCollectionActivity, item, object : TWXCallbackWithResult<Boolean> {
                        override fun callback(removed: Boolean?) {
                            renewCollectionOffline(false)
                            if (item != null) {
                                reloadContentItem(item)
                            }
                        }
                    }))
                    // The menu is rebuilt and false is reported right away, before the removal has
                    // finished.
                    invalidateOptionsMenu()
                    result.result(false)
                }
            }
        )
    }

    /**
     * A null collection shows a toast and never calls result. An empty collection shows a toast
     * and reports false. Otherwise a dialog titled with the collection title asks first, and "OK"
     * marks the download on demand, starts it and reports true.
     */
    internal fun toggleOfflineOptionCollectionOnlineOnDemandWithDialog(
        project: TWXProject,
        collection: TWXCollection?,
        result: TWXCallbackWithResult<Boolean>
    ) {
        if (collection == null) {
            runOnUiThread {
                Toast.makeText(context, "Nothing to download", Toast.LENGTH_LONG).show()
            }
            return
        }
        TWXDatabaseHelper.executeTask(
            this,
            object : RoomCallback<List<TWXContentItem>?> {
                override fun executeQuery(database: TWXDatabase): List<TWXContentItem>? {
                    return database.itemDao()!!.getContentItems(project.id, collection.id)
                }

                override fun onResult(items: List<TWXContentItem>?) {
                    if (items.isNullOrEmpty()) {
                        Toast.makeText(context, "Nothing to download", Toast.LENGTH_LONG).show()
                        result.result(false)
                        return
                    }
                    TWXAlerter.showOkCancel(
                        "",
                        collection.title ?: "",
                        this@TWXBaseCollectionActivity,
                        resources.getString(R.string.ok),
                        resources.getString(R.string.cancel),
                        object : TWXCallbackCompletion {
                            override fun complete(actionTitle: String?) {
                                if (actionTitle == "OK") {
                                    isOnDemand = true
                                    toggleOfflineOptionCollectionOnline(project, collection, collection.id)
                                    result.result(true)
                                } else {
                                    result.result(false)
                                }
                            }
                        })
                }
            }
        )
    }

    /**
     * Same as the dialog variant without asking: a non-empty collection is marked on demand, its
     * download is requested, and true is reported.
     */
    internal fun toggleOfflineOptionCollectionOnlineOnDemandWithoutDialog(
        project: TWXProject,
        collection: TWXCollection?,
        result: TWXCallbackWithResult<Boolean>
    ) {
        if (collection == null) {
            runOnUiThread {
                Toast.makeText(context, "Nothing to download", Toast.LENGTH_LONG).show()
            }
            return
        }
        TWXDatabaseHelper.executeTask(
            this,
            object : RoomCallback<List<TWXContentItem>?> {
                override fun executeQuery(database: TWXDatabase): List<TWXContentItem>? {
                    return database.itemDao()!!.getContentItems(project.id, collection.id)
                }

                override fun onResult(items: List<TWXContentItem>?) {
                    if (items.isNullOrEmpty()) {
                        Toast.makeText(context, "Nothing to download", Toast.LENGTH_LONG).show()
                        result.result(false)
                        return
                    }
                    isOnDemand = true
                    toggleOfflineOptionCollectionOnline(project, collection, collection.id)
                    result.result(true)
                }
            }
        )
    }

    /**
     * Runs once per download; later calls return immediately until another download starts.
     */
    private fun setDownloadCompleted() {
        if (isDownloadComplete) {
            return
        }

        isDownloadComplete = true
        TWXDownloadSubscribe.unSaveUnfinishedDownloadSubscriber(downloadId)
        TWXDownloadSubscribe.remove(this)

        // Reloads the collection from the database so its offline mark is current before choosing
        // what to show.
        renewCollectionOffline(true)

        // A pdf content item is opened at the saved page and this screen finishes with
        // MESSAGE_JUST_BACK, returning before the loading fragment is removed.
        if (contentItem != null) {
            if (contentItem!!.contentType.equals("pdf", true)) {
                TWXNavigator.navigateToContentItem(
                    contentItem,
                    collection,
                    project!!,
                    itemPageNumber,
                    this,
                    launcher
                )

                TWXActivityKit.finishWithMessage(
                    TWXActivityKit.MESSAGE_JUST_BACK,
                    this,
                    collection,
                    contentItem
                )
                return
            }
        }

        // Removes the progress fragment tagged with downloadId now that the download is done.
        removeLoadingFragment(downloadId)

        if (collection!!.openCollectionAs.equals(openCollectionAsDetail, true)) {
            // Navigate the user to the collection's first item
            navigateToFirstContentItem(project!!, collection)
        } else {
            // Update offline information
            reloadData {}
        }
    }

    /**
     * Only acts when the in-memory offline mark differs from the requested one. It then replaces
     * the collection with the stored row and rebuilds the menu. Example: with isOffline false,
     * renewCollectionOffline(true) reads the database, while renewCollectionOffline(false) does
     * nothing.
     */
    internal fun renewCollectionOffline(isOffline: Boolean) {
        if (collection != null) {
            if (collection!!.isOffline != isOffline) {
                TWXDatabaseHelper.executeTask(
                    context,
                    object : RoomCallback<TWXCollection?> {
                        override fun executeQuery(database: TWXDatabase): TWXCollection? {
                            return database.collectionsDao()!!.getById(collection!!.id)
                        }

                        override fun onResult(storedCollection: TWXCollection?) {
                            if (storedCollection != null) {
                                collection = storedCollection
                            }
                            invalidateOptionsMenu()
                        }
                    }
                )
            }
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Only TRIM_MEMORY_UI_HIDDEN marks the app as backgrounded for updateProject().
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            isAppInBackground = true
        }
    }

    /**
     * Uses the same keys that onCreate restores. Any exception, including one from
     * super.onSaveInstanceState, is swallowed, which can leave the bundle partly filled.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        try {
            super.onSaveInstanceState(outState)

            if (project != null) {
                outState.putParcelable("project", project)
            }
            if (collection != null) {
                outState.putParcelable("collection", collection)
            }
            if (contentItem != null) {
                outState.putParcelable("contentItem", contentItem)
            }
            outState.putInt("page_number", itemPageNumber)
        } catch (ignored: Exception) {
        }
    }

    private fun toggleOfflineCollection() {
        if (collection == null) {
            return
        }

        // Reads as (not atomic and not on demand) or already offline. Example: an atomic
        // collection that is not yet offline continues, while an offline one returns.
        if (!collection!!.isAtomic && !isOnDemand || collection!!.isOffline) {
            return
        }

        // A download runs only when no unfinished record exists for downloadId and the activity is
        // not already subscribed. So a screen reopened after onDestroy saved a record does not
        // start a second download here.
        if (!TWXDownloadSubscribe
                .subscriberUnfinishedDownloadExists(downloadId) &&
            !TWXDownloadSubscribe.isSubberSubscribed(this)
        ) {
            // The user didn't download this, download as pack or on demand?
            toggleOfflineOptionCollectionOnline(project!!, collection, downloadId)
        }
    }

    /**
     * Uses the same collection condition as toggleOfflineCollection, without the subscriber
     * checks.
     */
    fun isToggleOfflineCollection(): Boolean {
        if (collection != null) {
            if (collection!!.isAtomic || isOnDemand) {
                if (!collection!!.isOffline) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Refreshes the close button, title and action bar, then checks access in order. An
     * unpurchased collection opens paywall 0 and returns. A collection needing entitlements
     * without a token opens paywall 2. Otherwise the offline download may start. onClickListener
     * runs exactly once on every path.
     */
    open fun reloadData(onClickListener: () -> Unit) {
        if (collection != null) {
            setCloseButton()

            // The content item's title takes priority over the collection title; on tablets the
            // title is empty.
            var title: String? = contentItem?.title ?: collection?.title

            if (TWXDeviceKit.isTablet(this)) {
                title = ""
            }

            setOptionActionBar(showBackButton, title)

            configureWithProject(project, showBackButton, title)

            if (!paywallActivityCalled && !collection!!.isPurchased(context)) {
                /*
                Payment needs to happen
                 */
                TWXNavigator.navigateToPayWall(
                    0,
                    project,
                    collection,
                    contentItem,
                    false,
                    this,
                    launcher
                )

                // Set before onClickListener runs, so a reload triggered from the listener does
                // not open a second paywall.
                paywallActivityCalled = true
                onClickListener()
                return
            }

            if (!paywallActivityCalled && collection!!.requiresEntitlements && !project!!.hasEntitlementToken()
                && project!!.supportsEntitlements()
            ) {
                TWXNavigator.navigateToPayWall(
                    2,
                    project,
                    collection,
                    contentItem,
                    false,
                    this,
                    launcher
                )
                paywallActivityCalled = true
            } else {
                toggleOfflineCollection()
            }
        }

        onClickListener()
    }

    /**
     * Takes the id of the collection's first item and loads that item by id; an empty collection
     * produces null, and reloadContentItem is not called.
     */
    private fun getContentItemFromCollection(
        project: TWXProject,
        collection: TWXCollection
    ) {
        TWXDatabaseHelper.executeTask(
            context,
            object : RoomCallback<TWXContentItem?> {
                override fun executeQuery(database: TWXDatabase): TWXContentItem? {
                    val contentId = database.itemDao()!!.getContentItems(project.id, collection.id).map { it.id }
                    // Uses the id of the collection's first item.
                    val itemId = contentId.firstOrNull() ?: return null
                    return database.itemDao()!!.getContentItem(project.id, itemId)
                }

                override fun onResult(firstItem: TWXContentItem?) {
                    firstItem?.let { reloadContentItem(it) }
                }
            })
    }

    /**
     * Default does nothing; subclasses override it to show the item found or restored here.
     */
    open fun reloadContentItem(item: TWXContentItem?) {}

    /**
     * Opens the first item that targets collectionId, at page 0, and then runs callback. At least
     * one such item must exist, because items[0] is read without a check.
     */
    open fun goToCollection(collectionId: String, activity: Activity, callback: () -> Unit) {
        TWXDatabaseHelper.executeTask(
            context,
            object : RoomCallback<Any?> {
                override fun executeQuery(database: TWXDatabase): List<TWXContentItem> {
                    return database.itemDao()!!.getByTargetCollectionId(
                        project!!.id,
                        collectionId
                    )
                }

                override fun onResult(result: Any?) {
                    val items = result as List<*>
                    TWXNavigator.navigateToContentItem(
                        items[0] as TWXContentItem,
                        collection,
                        project!!,
                        0,
                        activity,
                        launcher
                    )
                    callback()
                }
            })
    }

    fun isDownloadFragmentDisplayed(): Boolean {
        return isDownloadFragmentDisplayed
    }

    fun setDownloadFragmentDisplayed(isDownloadFragmentDisplayed: Boolean) {
        this.isDownloadFragmentDisplayed = isDownloadFragmentDisplayed
    }

    /**
     * Mirrors reloadData's entitlement paywall condition and needs both the collection and the
     * project to be set.
     */
    fun isEntitlementPopupLaunched(): Boolean {
        return paywallActivityCalled && collection!!.requiresEntitlements
                && !project!!.hasEntitlementToken() && project!!.supportsEntitlements()
    }

    /**
     * An atomic stored collection downloads directly and reports true; any other result, including
     * a missing row, goes through the dialog path. A null collection does nothing and never calls
     * the callback.
     */
    private fun toggleOfflineOptionCollectionOnlineIconOnDemand(
        project: TWXProject,
        collection: TWXCollection?,
        resultWithAnimation: TWXCallbackWithResult<Boolean>
    ) {
        if (collection != null) {
            TWXDatabaseHelper.executeTask(
                this,
                object : RoomCallback<TWXCollection?> {
                    override fun executeQuery(database: TWXDatabase): TWXCollection? {
                        return database.collectionsDao()!!.getById(collection.id)
                    }

                    override fun onResult(storedCollection: TWXCollection?) {
                        if (storedCollection != null && storedCollection.isAtomic) {
                            toggleOfflineOptionCollectionOnline(project, storedCollection, storedCollection.id)
                            resultWithAnimation.result(true)
                        } else {
                            toggleOfflineOptionCollectionOnlineOnDemandWithDialog(project, storedCollection, resultWithAnimation)
                        }
                    }
                }
            )
        }
    }

    /**
     * A tp-navigate-up link is ignored inside the root collection. Any other link goes through
     * TWXUrlNavigator, and any exception, including one from a null collection or project, is
     * logged and shown as an error alert.
     */
    internal fun navigateToWebLink(item: TWXContentItem) {
        try {
            val uri = Uri.parse(item.contentData)
            if (collection!!.isRoot && uri.scheme.equals(
                    "tp-navigate-up",
                    true
                )
            ) {
                /*
            If you have a tp-navigate-up link inside the root collection, the WebView should be disabled since there is no collection to navigate to
             */
                return
            }

            TWXUrlNavigator(
                uri.toString(),
                this,
                launcher,
                project!!,
                collection
            ).start()
        } catch (e: Exception) {
            TWXLogger.error(e)
            TWXAlerter.showError(e.toString(), context!!)
        }
    }

    /**
     * Matches ignoring case by upper-casing both sides with the default locale, so "invalid APP
     * key" counts. message must be non-null; on a match the project is treated as gone.
     */
    fun isInvalidAppKeyException(message: String?): Boolean {
        if (message!!.uppercase(Locale.getDefault())
                .contains("Invalid app key".uppercase(Locale.getDefault()))
        ) {
            appDoesNotExistAnymore(message)
            return true
        }
        return false
    }

    fun getResultMessage(data: Intent?): Int {
        return data?.getIntExtra(TWXActivityKit.MESSAGE_TAG, TWXActivityKit.MESSAGE_JUST_BACK) ?: TWXActivityKit.MESSAGE_JUST_BACK
    }

    /**
     * Requires a non-null collection. The sizes come from sizeDownloaded and totalSizeToDownload
     * as they are at call time.
     */
    internal fun firstBundleProgressFragment(
        collection: TWXCollection?,
        contentItem: TWXContentItem?
    ): Bundle {
        val bundle = Bundle().apply {
            putString(TWXDownloadProgressFragment.TITLE, collection!!.title)
            putParcelable(TWXDownloadProgressFragment.FIRST_CONTENT_ITEM, contentItem)
            putParcelable(TWXDownloadProgressFragment.STYLE, style)
            putLong(TWXDownloadOfflineJob.OFFLINE_TOTAL_SIZE_TO_DOWNLOAD, totalSizeToDownload)
            putLong(TWXDownloadOfflineJob.OFFLINE_SIZE_DOWNLOADED, sizeDownloaded)
        }
        return bundle
    }

    /**
     * commit is asynchronous. An IllegalStateException, such as one thrown after state has been
     * saved, is swallowed, and the displayed flag is then not set.
     */
    internal fun addLoadingFragment(id: Int, fragment: Fragment, downloadId: String?) {
        try {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(id, fragment, downloadId)
            transaction.disallowAddToBackStack()
            transaction.commit()
            isDownloadFragmentDisplayed = true
        } catch (e: IllegalStateException) {
        }
    }

    /**
     * Presence is checked by downloadId but removal uses tag, so callers pass downloadId as the
     * tag; state-loss exceptions are swallowed.
     */
    internal fun removeLoadingFragment(tag: String?) {
        try {
            if (supportFragmentManager.findFragmentByTag(downloadId) != null) {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.remove(supportFragmentManager.findFragmentByTag(tag)!!)
                transaction.commit()
            }
        } catch (e: IllegalStateException) {
        }
    }

    /**
     * Records the unfinished download only for a collection not yet offline whose activity is
     * still subscribed.
     */
    private fun saveFragmentStatusIfDownloadNotCompleted() {
        if (collection != null) {
            if (!collection!!.isOffline) {
                if (TWXDownloadSubscribe.isSubberSubscribed(this)) {
                    TWXDownloadSubscribe.saveUnfinishedDownloadSubscriber(downloadId)
                }
            }
        }
    }

    /**
     * Companion state is shared by every instance of this class and its subclasses.
     */
    companion object {
        private var progressFragmentButton: String? = null

        /**
         * To know when the user is riciving the contentitems on demand.
         * If true. means we are doing a download onDemand.
         * */
        var isOnDemand: Boolean = false
    }
}
