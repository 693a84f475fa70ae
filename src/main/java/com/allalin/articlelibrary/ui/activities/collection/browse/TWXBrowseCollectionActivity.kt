/*
 * Shows one collection's content items in a collection view, with an optional hamburger drawer
 * menu, a tab bar and a full-screen overlay for web video. Every reload goes through reloadData,
 * which calls the base class and then runReloadData on the UI thread; runReloadData builds the tab
 * bar and menu, configures the collection view once a style is known, and then runs a follow-up
 * callback. Results from launched screens arrive in launcher. It reads the extras, refreshes
 * project, collection and content item from Room, and then acts on the result message. The
 * project, collection, contentItem and style are held by the base class and shared by all of these
 * steps.
 */
package com.allalin.articlelibrary.ui.activities.collection.browse

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.databinding.ActivityBrowseBinding
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXCrashKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.applyEdgeToEdgeInsets
import com.allalin.articlelibrary.kits.applyTopInsets
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity
import com.allalin.articlelibrary.ui.collection.TWXCollectionView
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.menu.TWXMenuView
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import com.allalin.articlelibrary.util.apprater.TWXAppRater
import com.allalin.articlelibrary.util.permissions.TWXPermissions
import com.allalin.pageslibrary.views.webview.TWXWebView
import java.util.Locale

class TWXBrowseCollectionActivity : TWXBaseCollectionActivity(), TWXWebView.CustomViewListener, TWXBaseCollectionAdapter.CollectionAdapterListener {
    /**
     * Inflated in onCreate; it is lateinit, so any reload or result that reaches it before
     * onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var activityBrowseBinding: ActivityBrowseBinding
    /**
     * Set by a refresh result or by a paid collection that is marked free;
     * navigateToPaidCollection consumes it and clears it to null.
     */
    var paidCollectionId: String? = null
    private var collectionView: TWXCollectionView? = null
    private var twxMenuView: TWXMenuView? = null
    /**
     * Set by onStyleLoaded; runReloadData configures the collection view only when this is true or
     * a style is already set.
     */
    private var isStyleLoaded = false
    /**
     * True exactly while a custom view from a web page covers the screen.
     */
    private var fullScreenWebview = false
    /**
     * Holds the last item passed to onContentItemClicked, even a null one; when it is non-null,
     * results in launcher reload the items that target the downloaded collections.
     */
    private var contentItemClicked: TWXContentItem? = null
    private var mCustomView: View? = null
    private var mCustomWebview: WebView? = null
    private var mCustomViewContainer: RelativeLayout? = null
    private var mCustomViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * Records whether the action bar was visible when a custom view opened, so onHideCustomView
     * restores the navigation tools only in that case.
     */
    private var actionBarShowing = false
    /**
     * Replaced by a result's COLLECTION_LIST when one is present; otherwise each result's
     * MESSAGE_COLLECTION is appended, so the list can grow across results.
     */
    private var collectionListDownloaded: MutableList<TWXCollection> = ArrayList()
    /**
     * Keeps the notification permission prompt from onStyleLoaded to at most one launch per
     * activity instance.
     */
    private var notificationPermissionLaunched = false
    /**
     * The permission result is ignored.
     */
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { }

    override val launcher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data
        // Null when the result has no data or no extras; Bundle.getInt gives 0 when the key is
        // absent.
        val requestCode: Int? = data?.extras?.getInt(TWXActivityKit.REQUEST_CODE)

        // API 33 and later use the typed getter; older versions fall back to the deprecated
        // untyped one.
        val collectionList: ArrayList<TWXCollection>? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                data?.extras?.getParcelableArrayList(COLLECTION_LIST, TWXCollection::class.java)
            } else {
                @Suppress("DEPRECATION") data?.extras?.getParcelableArrayList(COLLECTION_LIST)
            }

        collectionList?.let { collectionListDownloaded = it }
        // Returning from entitlements or the paywall clears paywallActivityCalled, which
        // reloadRecyclerView checks before it reloads.
        if (requestCode != null && requestCode == TWXActivityKit.K_ENTITLEMENTS_REQUEST_CODE || requestCode != null && requestCode == TWXActivityKit.K_PAYWALL_REQUEST_CODE) {
            paywallActivityCalled = false
        }
        if (requestCode != null && requestCode == TWXActivityKit.K_NAVIGATION_STACK_CODE) {
            TWXUrlNavigator.cleanHistoryBack()
        }
        // This runs only after an item has been clicked. Each downloaded collection reloads the
        // items that target it, and project!! throws if no project is set.
        if (contentItemClicked != null) {
            val collection: TWXCollection? =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    data?.extras?.getParcelable(TWXActivityKit.MESSAGE_COLLECTION, TWXCollection::class.java)
                } else {
                    @Suppress("DEPRECATION") data?.extras?.getParcelable(TWXActivityKit.MESSAGE_COLLECTION)
                }

            collection?.let { collectionListDownloaded.add(it) }
            for (collectionItem in collectionListDownloaded) {
                reloadContentItemsFromCollection(project!!, collectionItem)
            }
        }
        val contentItem: TWXContentItem? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                data?.extras?.getParcelable("contentItem", TWXContentItem::class.java)
            } else {
                @Suppress("DEPRECATION") data?.extras?.getParcelable("contentItem")
            }

        contentItem?.let { reloadContentItem(it) }
        val resultMessage = getResultMessage(data)
        // A scanner request is passed straight to the caller and skips the database refresh.
        if (resultMessage == TWXActivityKit.MESSAGE_GO_TO_SCANNER) {
            TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_GO_TO_SCANNER, this)
            return@registerForActivityResult
        }
        // executeQuery reloads project, collection, paid collection and content item from the
        // database; onResult then acts on resultMessage using the refreshed collection.
        TWXDatabaseHelper.executeTask(this,
            object : RoomCallback<Any?> {
                var paidCollection: TWXCollection? = null

                override fun onResult(result: Any?) {
                    // A collection that the database no longer returns ends this screen with
                    // MESSAGE_JUST_BACK.
                    if (collection == null) {
                        TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_JUST_BACK, this@TWXBrowseCollectionActivity)
                        return
                    }
                    // Tablets get an empty toolbar title; other devices show the collection title.
                    setOptionActionBar(
                        showBackButton,
                        if (TWXDeviceKit.isTablet(this@TWXBrowseCollectionActivity)) "" else collection?.title
                    )
                    val error = data?.getStringExtra("error")
                    // An error extra stops all further handling, and it is shown unless it is an
                    // invalid app key exception.
                    if (error != null) {
                        if (!isInvalidAppKeyException(error)) {
                            displayError(error)
                        }
                        return
                    }
                    // This first when handles the messages that end handling. GO_TO_ROOT in a
                    // non-root collection finishes and passes the message upward; in the root
                    // collection it falls through to the second when.
                    when (resultMessage) {
                        TWXActivityKit.MESSAGE_REFRESH -> {
                            activityBrowseBinding.swipeRefreshLayout.isEnabled = true
                            paidCollectionId = data?.getStringExtra("com.allalin.twixlreader.COLLECTION_ID")
                            forceFullReloadWithHUD()
                            return
                        }

                        TWXActivityKit.MESSAGE_FINISH -> {
                            // After entitlements or the paywall, the screen stays open only when
                            // the project has an entitlement token and the collection is both not
                            // free and purchased; every other case finishes.
                            if (requestCode != null && requestCode == TWXActivityKit.K_ENTITLEMENTS_REQUEST_CODE || requestCode != null && requestCode == TWXActivityKit.K_PAYWALL_REQUEST_CODE) {
                                val myProject: TWXProject = project!!
                                if (myProject.hasEntitlementToken() && !collection?.isFree!! && collection!!.isPurchased(
                                        this@TWXBrowseCollectionActivity
                                    )
                                ) {
                                    return
                                }
                            }
                            finish()
                            return
                        }

                        TWXActivityKit.MESSAGE_GO_TO_ROOT -> if (!collection!!.isRoot) {
                            TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_GO_TO_ROOT, this@TWXBrowseCollectionActivity)
                            return
                        }
                    }
                    when (resultMessage) {
                        // GO_TO_ROOT reaches here only in the root collection, where it reloads
                        // the data.
                        TWXActivityKit.MESSAGE_GO_TO_ROOT, TWXActivityKit.MESSAGE_RELOAD_DATA -> {
                            reloadData()
                            return
                        }

                        TWXActivityKit.MESSAGE_NAVIGATE_UP -> {
                            // The default is -1. Only a count above 1 in a non-root collection is
                            // passed up reduced by one, so 3 becomes finishWithNavigateUp(…, 2);
                            // every other value does nothing.
                            val numbersOfBack = data?.getIntExtra(TWXActivityKit.MESSAGE_NUMBERS_OF_BACK, -1)
                            if (numbersOfBack != null && numbersOfBack > 1) {
                                if (collection != null && collection?.isRoot == false) {
                                    TWXActivityKit.finishWithNavigateUp(this@TWXBrowseCollectionActivity, numbersOfBack - 1)
                                }
                            }
                        }

                        else -> {
                            // A full reload is needed only when the extras carry a true
                            // "reloadData" flag; no data or no extras gives false.
                            isFullReloadNeeded = data != null && data.extras != null && data.extras!!.getBoolean("reloadData")
                            reloadData()
                        }
                    }
                }

                override fun executeQuery(mdb: TWXDatabase): Any? {
                    if (project != null) {
                        // The project is refreshed only if one is already set; the collection is
                        // always looked up again, and a null result is handled in onResult.
                        project = mdb.projectsDao()!!.getProjectById(project?.id)
                    }
                    collection = mdb.collectionsDao()!!.getById(collection?.id)
                    // Only a paid collection marked free sets paidCollectionId, which the
                    // reloadData() callback then opens.
                    if (collection?.paidCollectionId != null && !collection?.paidCollectionId.isNullOrEmpty()
                    ) {
                        paidCollection = mdb.collectionsDao()!!.getById(collection?.paidCollectionId)
                        if (paidCollection?.isFree == true) {
                            paidCollectionId = paidCollection!!.id
                        }
                    }
                    // The activity's current content item, not the one from the result extras, is
                    // refreshed only when one is set.
                    if (this@TWXBrowseCollectionActivity.contentItem != null) {
                        this@TWXBrowseCollectionActivity.contentItem = mdb.itemDao()!!.getById(this@TWXBrowseCollectionActivity.contentItem?.id)
                    }
                    return null
                }
            })
    }

    /**
     * This screen finishes once the base class reports that the target collection was opened.
     */
    private fun goToCollection(collectionId: String) {
        super.goToCollection(collectionId, this) {
            finish()
        }
    }

    /**
     * Loads the project's items whose target collection is the given one and refreshes each in the
     * collection view; onResult casts the list that executeQuery returns.
     */
    private fun reloadContentItemsFromCollection(project: TWXProject, collection: TWXCollection) {
        TWXDatabaseHelper.executeTask(this, object : RoomCallback<Any?> {
            override fun onResult(result: Any?) {
                for (contentItem in result as List<*>) {
                    reloadContentItem(contentItem as TWXContentItem)
                }
            }

            override fun executeQuery(mdb: TWXDatabase): List<TWXContentItem> {
                return mdb.itemDao()!!.getByTargetCollectionId(project.id, collection.id)
            }
        })
    }

    fun forceFullReloadWithHUD() {
        forceFullReloadWithHUD(launcher)
    }

    override fun onDatabaseError(e: Exception?) {
        // e!! throws if the error arrives as null.
        displayError(e!!.message)
    }

    fun launchAction(next: String) {
        // The drawer closes before the action runs.
        activityBrowseBinding.menuDrawerLayout.closeDrawers()
        actionLauncher(next)
    }

    /**
     * After logout, project, collection and content item are reloaded and then a full reload with
     * HUD starts; unlike launcher, the project is reloaded even when none is set.
     */
    fun logoutDone() {
        TWXDatabaseHelper.executeTask(this, object : RoomCallback<Any?> {
            override fun executeQuery(mdb: TWXDatabase): Any? {
                project = mdb.projectsDao()!!.getProjectById(project?.id)
                collection = mdb.collectionsDao()!!.getById(collection?.id)
                if (contentItem != null) {
                    contentItem = mdb.itemDao()!!.getById(contentItem?.id)
                }
                return null
            }

            override fun onResult(result: Any?) {
                forceFullReloadWithHUD(launcher)
            }
        })
    }

    override fun onDetailPageHideTOC() {
    }

    override fun onDetailPageToggleTOC() {
    }

    override fun onContentItemClicked(contentItem: TWXContentItem?) {
        /* This will hold the last element used when pressing an element, it could be useful if we need to reload */
        contentItemClicked = contentItem
        // The null item is stored in contentItemClicked before this check runs.
        if (contentItem == null) {
            TWXAlerter.showError("Content item is null", this)
            return
        }
        // Any exception from both the outer block and the inner one is rethrown as
        // IllegalStateException, except one whose message is "This is a test crash", which calls
        // TWXCrashKit.generateCrash instead.
        try {
            // Items that are not highlightable ignore taps entirely.
            if (!contentItem.isHighlightable) {
                return
            }
            reloadContentItem(contentItem)
            if (isDrawerOpen) {
                activityBrowseBinding.menuDrawerLayout.closeDrawers()
            }
            if ("weblink" != contentItem.contentType) {
                // Tapping the item that is already open, matched by id ignoring case, does not
                // navigate again.
                if (this.contentItem != null && this.contentItem?.id.equals(
                        contentItem.id,
                        ignoreCase = true
                    )
                ) {
                    return
                }
                TWXNavigator.navigateToContentItem(contentItem, collection, project!!, 0, this, launcher)
                return
            }
            try {
                // For weblinks, contentData is parsed as a URI, and its scheme and host choose the
                // action.
                val url = Uri.parse(contentItem.contentData)
                if (url.scheme != null && url.host != null && url.scheme.equals("tp-collection", ignoreCase = true) && url.host.equals(
                        "hamburger-menu", ignoreCase = true
                    )
                                || url.scheme != null && url.host != null && url.scheme.equals("tp-collection", ignoreCase = true) && url.host.equals(
                        "sidebar", ignoreCase = true
                    )
                ) {
                    if (activityBrowseBinding.menuDrawerLayout.isDrawerOpen(activityBrowseBinding.hamburgerContainer)) {
                        activityBrowseBinding.menuDrawerLayout.closeDrawer(activityBrowseBinding.hamburgerContainer)
                    } else {
                        activityBrowseBinding.menuDrawerLayout.openDrawer(activityBrowseBinding.hamburgerContainer)
                    }
                    return
                } else if (url.scheme != null && url.scheme.equals("tp-restore-purchases", ignoreCase = true)) {
                    TWXUrlNavigator.onLoadUrlTpRestorePurchase(
                        url, this, project, null,
                        object : TWXUrlNavigator.FullReloadCallback {
                            override fun onFullReload() {
                                forceFullReloadWithHUD()
                            }
                        }, accountPickerLauncher
                    )
                } else if (collection != null && collection!!.isRoot && url.scheme != null && url.scheme.equals(
                        "tp-navigate-up", ignoreCase = true
                    )
                ) {
                    return
                } else {
                    // Any other URL goes to TWXUrlNavigator, and the view is tracked for analytics
                    // after navigation starts.
                    val urlNavigator = TWXUrlNavigator(url.toString(), this, launcher, project!!, collection, contentItem)
                    urlNavigator.start()
                    TWXNewAnalyticsService.getInstance(
                        this
                    )!!.trackContentItemIdView(project!!, collection, contentItem, 1, "", firebaseAnalytics)
                }
            } catch (e: Exception) {
                if (!e.message.equals("This is a test crash")) {
                    throw IllegalStateException(e.toString())
                }
                TWXCrashKit.generateCrash()
            }
        } catch (e: Exception) {
            if (!e.message.equals("This is a test crash")) {
                throw IllegalStateException(e.toString())
            }
            TWXCrashKit.generateCrash()
        }
    }

    override fun onContentItemDownloadIconClicked(contentItem: TWXContentItem?) {
        if (contentItem == null) {
            TWXAlerter.showError("Content item is null", this)
            return
        }
        // The item is refreshed first; if the offline toggle's callback yields true, the item is
        // opened as if tapped.
        reloadContentItem(contentItem)
        toggleDownloadIconClickedOfflineCollectionOption(contentItem, object : TWXCallbackWithResult<Boolean> {
            override fun callback(result: Boolean?) {
                if (result != null && result) {
                    onContentItemClicked(contentItem)
                }
            }
        })
    }

    override fun onContentItemLongClicked(contentItem: TWXContentItem?) {
        if (contentItem == null) {
            TWXAlerter.showError("Content item is null", this)
            return
        }
        // Same flow as the download icon, but it goes through the long-press offline option.
        reloadContentItem(contentItem)
        toggleLongPressOfflineCollectionOption(contentItem, object : TWXCallbackWithResult<Boolean> {
            override fun callback(result: Boolean?) {
                if (result != null && result) {
                    onContentItemClicked(contentItem)
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each launch opens the root collection once: the rating prompt counts it
        if (savedInstanceState == null && collection?.isRoot == true) {
            TWXAppRater.configureWithProject(project, this)
        }

        // The binding must exist before any listener or view below uses it.
        activityBrowseBinding = ActivityBrowseBinding.inflate(layoutInflater)
        setContentView(activityBrowseBinding.root)
        activityBrowseBinding.toolbar.applyTopInsets()
        activityBrowseBinding.contentFrame.applyEdgeToEdgeInsets()

        setSupportActionBar(activityBrowseBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Pull-to-refresh runs a non-forced full reload and stops the spinner in its completion
        // callback.
        activityBrowseBinding.swipeRefreshLayout.setOnRefreshListener {
            fullReload(false, object : TWXCallback {
                override fun callback() {
                    activityBrowseBinding.swipeRefreshLayout.isRefreshing = false
                }
            })
        }
        activityBrowseBinding.menuDrawerLayout.addDrawerListener(this)
        activityBrowseBinding.hamburgerContainer.setBackgroundColor(Color.WHITE)
        activityBrowseBinding.hamburgerContainer.applyEdgeToEdgeInsets()
        // The "browse" origin string is what onNewSize matches to route resize events to this
        // view; the retry callback forces a full reload with HUD.
        collectionView = TWXCollectionView("browse", this, launcher,
            R.string.empty, R.string.error_view_nothing_here, R.string.retry_button,
            object : TWXCallback {
                override fun callback() {
                    forceFullReloadWithHUD(launcher)
                }
            }).apply {
            setBackgroundColor(Color.WHITE)
        }
        // The overlay container is added after the collection view, so in drawing order it sits
        // above it and web video can cover the list.
        mCustomViewContainer = RelativeLayout(this)
        activityBrowseBinding.contentFrame.addView(collectionView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        activityBrowseBinding.contentFrame.addView(mCustomViewContainer)
        // The collection view stays hidden while the offline collection toggle is active;
        // onDownloadOfflineComplete makes it visible again.
        if (isToggleOfflineCollection()) {
            collectionView!!.visibility = View.GONE
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // A missing position restores to 0.
        val currentPos = savedInstanceState.getInt("currentPosition", 0)
        collectionView!!.currentItem = currentPos
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (collectionView != null) {
            outState.putInt("currentPosition", collectionView!!.currentItem)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Without a project, only the base class's items are shown.
        if (project == null) {
            return true
        }
        if (project != null && project!!.useHamburgerMenu) {
            if (isLoadingBackground) {
                installLoadingButton(menu)
            } else {
                installMenuButton(menu, project, this)
            }
        } else {
            /* there is no hamburger menu */
            activityBrowseBinding.menuDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            if (isLoadingBackground) {
                installLoadingButton(menu)
            } else {
                // Preview publications get no reload button.
                if (!TWXPreferences.isTwixlPreviewPublication(this)) {
                    installReloadButton(menu, project)
                }
            }

            /* Settings has to be only in root collection */
            if (collection != null && collection!!.isRoot) {
                installSettingsButton(menu, project)
            }
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        /* 6 = hamburger menu button */
        val id = item.itemId
        if (id == TWXActivityKit.K_HAMBURGER_MENU_ID) {
            if (isDrawerOpen) {
                activityBrowseBinding.menuDrawerLayout.closeDrawers()
            } else {
                try {
                    // The drawer opens at END in left-to-right locales and at START otherwise, so
                    // in both cases it sits at the same edge as the menu button.
                    if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR) {
                        activityBrowseBinding.menuDrawerLayout.openDrawer(GravityCompat.END)
                    } else {
                        activityBrowseBinding.menuDrawerLayout.openDrawer(GravityCompat.START)
                    }
                } catch (e: IllegalArgumentException) {
                    // DrawerLayout throws IllegalArgumentException when no drawer has that
                    // gravity; it is rethrown as IllegalStateException.
                    throw IllegalStateException(e.toString())
                }
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onNewSize(newWidth: Int, force: Boolean, origin: String?) {
        // origin must match the strings given to TWXCollectionView and TWXMenuView; other values
        // are ignored, and twxMenuView!! throws if the menu was never built.
        if ("browse" == origin) {
            collectionView!!.onSizeResize(newWidth, force)
        } else if ("menu" == origin) {
            twxMenuView!!.onSizeResize(newWidth, force)
        }
    }

    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?, myWebview: WebView?) {
        // Orientation is unlocked and the status bar is hidden with FLAG_FULLSCREEN before Android
        // R and with the insets controller from R on.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        } else {
            window.insetsController?.hide(WindowInsets.Type.statusBars())
        }
        if (supportActionBar != null) {
            if (supportActionBar!!.isShowing) {
                actionBarShowing = true
                TWXActivityKit.hideNavigationTools(this)
            } else {
                actionBarShowing = false
            }
        } else {
            actionBarShowing = false
        }
        // The web view is stored before the duplicate check, so a rejected second request still
        // replaces mCustomWebview.
        mCustomWebview = myWebview
        // While one custom view is showing, any new one is dismissed at once through its own
        // callback.
        if (mCustomView != null) {
            callback!!.onCustomViewHidden()
            return
        }
        mCustomView = view
        // The web view is hidden and the custom view fills the overlay container; the callback is
        // kept so onHideCustomView can notify the page.
        mCustomWebview!!.visibility = View.GONE
        val coverParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        mCustomViewContainer!!.addView(view, coverParams)
        mCustomViewCallback = callback
        fullScreenWebview = true
    }

    override fun onHideCustomView(view: WebView?) {
        // The status bar and navigation tools are restored even when no custom view is showing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            window.insetsController?.show(WindowInsets.Type.statusBars())
        }
        if (actionBarShowing) {
            TWXActivityKit.showNavigationTools(this)
        }
        if (mCustomView == null) {
            return
        }
        /* Hide the custom view */
        mCustomWebview!!.visibility = View.VISIBLE
        mCustomView!!.visibility = View.GONE
        mCustomViewContainer!!.removeView(mCustomView)
        mCustomViewCallback!!.onCustomViewHidden()
        mCustomView = null
        fullScreenWebview = false
    }

    override fun onStyleLoaded() {
        isStyleLoaded = true
        // After the reload, the notification prompt appears once, never in reviewer mode, and only
        // when the advertising id permission is set.
        reloadData {
            if (!notificationPermissionLaunched && !TWXReaderSettings.isReviewerMode) {
                if (TWXPermissions.isAdIdPermissionSet(this)) {
                    TWXPermissions.displayNotificationPermission(notificationPermissionLauncher, this)
                    notificationPermissionLaunched = true
                }
            }
        }
    }

    override fun reloadContentItem(contentItem: TWXContentItem?) {
        super.reloadContentItem(contentItem)
        // After the base class updates the item, the matching cell in the collection view is
        // refreshed with the current style.
        collectionView!!.updateContentItemInCollection(this, project, contentItem, style, this, twxWebviewListener)
    }

    override fun reloadData(onClickListener: () -> Unit) {
        super.reloadData(onClickListener)
        // The base class reload runs on the caller's thread, and the view work is posted to the UI
        // thread; onClickListener runs at the end of runReloadData.
        runOnUiThread { runReloadData(this, onClickListener) }
    }

    override fun toggleDebugOption() {
        super.toggleDebugOption()
        // Both adapters are redrawn so that the debug toggle shows at once in the list and in the
        // menu.
        if (collectionView!!.adapter != null) {
            collectionView!!.adapter!!.notifyDataSetChanged()
        }
        if (twxMenuView != null) {
            if (twxMenuView!!.adapter != null) {
                twxMenuView!!.adapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun onPreDrawerClosed() {
        // Closing the drawer re-enables all menu items.
        menuItemEnableAlViewsAgain()
    }

    override fun onPreDrawerOpen() {
        // Opening the drawer shows the navigation tools and leaves only the hamburger item
        // enabled.
        showNavigationTools()
        menuItemEnableOnlyOne(TWXActivityKit.K_HAMBURGER_MENU_ID)
    }

    override fun reloadRecyclerView() {
        // Reloads are skipped while the download fragment is shown or a paywall is pending.
        if (!isDownloadFragmentDisplayed() && !paywallActivityCalled) {
            reloadData { }
        }
    }

    override fun onResume() {
        // updateProject runs before super.onResume, so the base class resumes with that update
        // already applied.
        updateProject()
        super.onResume()
        TWXNewAnalyticsService.getInstance(this)!!.trackCollectionIdView(collection, project, "browse", firebaseAnalytics)
        // The shared isReloadData flag is consumed by the first browse screen that resumes and is
        // reset after its reload starts.
        if (TWXBaseActivity.Companion.isReloadData) {
            reloadData { }
            TWXBaseActivity.Companion.isReloadData = false
        }
    }

    override fun onDownloadOfflineComplete(downloadId: String) {
        super.onDownloadOfflineComplete(downloadId)
        // The completion callback may come off the UI thread, so showing the view is posted to it.
        runOnUiThread { showCollectionView(this) }
    }

    internal fun reloadData() {
        // Every reload started here may move on to the paid collection afterwards.
        reloadData { navigateToPaidCollection(this) }
    }

    companion object {
        private const val COLLECTION_LIST = "COLLECTION_LIST"

        private fun showCollectionView(activity: TWXBrowseCollectionActivity) {
            activity.collectionView!!.visibility = View.VISIBLE
        }

        /**
         * The tab bar is installed first, and its bottom inset is passed to the collection view so
         * content is not covered.
         */
        private fun runReloadData(activity: TWXBrowseCollectionActivity, callback: () -> Unit) {
            val myTWXProject = activity.project
            val myTWXContentItem = activity.contentItem
            val myTWXCollection = activity.collection
            TWXActivityKit.installTabBarIfNeeded(activity, myTWXProject, myTWXContentItem, myTWXCollection, activity.activityBrowseBinding.bottomNavigation,
                activity.activityBrowseBinding.topNavContainer,
                activity.activityBrowseBinding.topNavigation,
                activity.launcher, { bottomInset -> activity.collectionView?.applyBottomInset(bottomInset) })
            // The menu container is emptied before a new TWXMenuView is built, so repeated reloads
            // do not stack menus.
            if (activity.project != null && activity.project!!.useHamburgerMenu && activity.collection != null) {
                /* install the menu */
                activity.activityBrowseBinding.hamburgerContainer.removeAllViews()
                activity.twxMenuView = TWXMenuView(activity, activity.launcher, "browse", activity.project!!, activity.twxWebviewListener)
                activity.twxMenuView!!.configureMenuView(activity, activity.project!!, activity, activity.activityBrowseBinding.hamburgerContainer, activity.twxMenuView)
            }
            if (activity.isStyleLoaded || activity.style != null) {
                // Pull-to-refresh is disabled when the style scrolls horizontally and enabled for
                // any other direction value.
                if (activity.style != null && activity.style?.scrollDirection != null) {
                    activity.activityBrowseBinding.swipeRefreshLayout.isEnabled =
                        !activity.style?.scrollDirection.equals("horizontal", ignoreCase = true)
                }
                activity.collectionView!!.configureWithCollection(
                    activity, activity.project, activity.collection, activity.style,
                    activity, activity.twxWebviewListener, activity.isFullReloadNeeded
                )
            } else {
                // With no style yet, a forced resize at width 0 runs instead of configuring the
                // collection.
                activity.collectionView!!.onSizeResize(0, true)
            }
            activity.activityBrowseBinding.swipeRefreshLayout.isRefreshing = false
            callback()
        }

        private fun navigateToPaidCollection(activity: TWXBrowseCollectionActivity) {
            // This does nothing when no paid collection is pending or when the current collection
            // already is that collection.
            if (activity.paidCollectionId == null || activity.paidCollectionId.isNullOrEmpty()) {
                return
            }
            if (activity.collection?.id == activity.paidCollectionId) {
                return
            }
            // goToCollection finishes this screen once the target opens. The id is then cleared,
            // so the jump runs only once per pending id.
            activity.goToCollection(activity.paidCollectionId!!)
            activity.reloadContentItem(activity.contentItem)
            activity.paidCollectionId = null
        }
    }
}
