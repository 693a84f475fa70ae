/*
 * Shows a project's downloaded collections in a collection view, inside a screen with a toolbar,
 * an optional hamburger drawer and swipe-to-refresh. onCreate reads the project from the intent,
 * builds the layout and the collection view, then calls displayDownloadedCollections. That method
 * loads the collection and cell styles on a database task and configures the list only when both
 * exist. A swipe refresh runs fullReload and then repeats that load. Item clicks look up the
 * item's collection and navigate to it, while download-icon and long-press toggles rebuild the
 * list when their callback reports false; reloadData rebuilds the drawer menu and sets whether
 * refresh is allowed.
 */
package com.allalin.articlelibrary.ui.activities.collection.downloads

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.databinding.ActivityBrowseBinding
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.applyEdgeToEdgeInsets
import com.allalin.articlelibrary.kits.applyTopInsets
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity
import com.allalin.articlelibrary.ui.collection.TWXCollectionView
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.menu.TWXMenuView
import com.allalin.pageslibrary.views.webview.TWXWebView
import com.allalin.pdflibrary.R
import java.util.Locale

/**
 * Serves as the adapter's item listener and as the web view's custom-view listener. project,
 * style, collection, contentItem, isDrawerOpen and isLoadingBackground are used here but not
 * declared in this class.
 */
class TWXDownloadsActivity : TWXBaseCollectionActivity(), TWXBaseCollectionAdapter.CollectionAdapterListener,
    TWXWebView.CustomViewListener {
    /**
     * Created in onCreate; later callbacks dereference it with !!, so it must exist before they
     * run.
     */
    private var collectionView: TWXCollectionView? = null
    lateinit var activityBrowseBinding: ActivityBrowseBinding
    /**
     * Cell style for the downloads list, loaded together with style in
     * displayDownloadedCollections. Both must be non-null before the list is configured.
     */
    private var cellStyle: TWXIStyle? = null
    /**
     * Replaced on every reloadData when the project uses a hamburger menu; onNewSize forwards
     * "menu" resize events to it.
     */
    private var twxMenuView: TWXMenuView? = null
    /**
     * Registered while the field is initialised, since the Activity Result API needs registration
     * before the activity starts. The callback ignores the result.
     */
    override var launcher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? -> }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 33 and later use the typed getParcelableExtra, older versions the untyped one;
        // either gives null when the "project" extra is missing.
        project =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getParcelableExtra(
                "project",
                TWXProject::class.java
            ) else intent.getParcelableExtra(
                "project"
            )
        activityBrowseBinding = ActivityBrowseBinding.inflate(layoutInflater)
        // The toolbar becomes the action bar before home-as-up is enabled, so its back arrow
        // arrives as android.R.id.home in onOptionsItemSelected.
        setSupportActionBar(activityBrowseBinding.toolbar)
        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        setContentView(activityBrowseBinding.root)
        activityBrowseBinding.toolbar.applyTopInsets()
        activityBrowseBinding.contentFrame.applyEdgeToEdgeInsets()
        // A pull first runs fullReload(false, …) and only in its callback reloads styles and list;
        // the spinner is stopped in displayDownloadedCollections' onResult.
        activityBrowseBinding.swipeRefreshLayout.setOnRefreshListener {
            fullReload(false, object : TWXCallback {
                override fun callback() {
                    displayDownloadedCollections(activityBrowseBinding.contentFrame)
                }
            })
        }
        val layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        configureWithProject(
            project, true,
            getString(com.allalin.pdflibrary.R.string.action_downloads)
        )
        collectionView = TWXCollectionView(
            "downloads",
            this,
            launcher,
            com.allalin.articlelibrary.R.string.empty,
            com.allalin.articlelibrary.R.string.empty,
            com.allalin.articlelibrary.R.string.reload_button,
            { }
        )
        activityBrowseBinding.contentFrame.addView(collectionView, layoutParams)
        activityBrowseBinding.menuDrawerLayout.addDrawerListener(this)
        // reloadData runs before the style query so the drawer menu and the refresh setting are
        // ready, and the loading state is shown while the asynchronous query is pending.
        reloadData { }
        collectionView!!.showLoading()
        displayDownloadedCollections(activityBrowseBinding.contentFrame)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // The inset callback passes the tab bar's bottom inset to the collection view, which is
        // null-checked here because this can run before onCreate finishes.
        TWXActivityKit.installTabBarIfNeeded(
            this,
            project,
            contentItem,
            collection,
            activityBrowseBinding.bottomNavigation,
            activityBrowseBinding.topNavContainer,
            activityBrowseBinding.topNavigation,
            launcher
        ) { bottomInset: Int -> collectionView?.applyBottomInset(bottomInset) }
        // With a hamburger menu, only a loading or menu button is added. Otherwise the drawer is
        // locked closed so it cannot be swiped open, preview publications get no reload button,
        // and settings appear only on a root collection.
        if (project != null && project!!.useHamburgerMenu) {
            if (isLoadingBackground) {
                installLoadingButton(menu)
            } else {
                installMenuButton(menu, project, this)
            }
        } else {
            activityBrowseBinding.menuDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            if (isLoadingBackground) {
                installLoadingButton(menu)
            } else if (!TWXPreferences.isTwixlPreviewPublication(this)) {
                installReloadButton(menu, project)
            }
            if (collection != null && collection!!.isRoot) {
                installSettingsButton(menu, project)
            }
        }
        return true
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // Home runs onBackDispatched and still falls through to super for the return value; the
        // hamburger item is consumed with true.
        if (menuItem.itemId == android.R.id.home) {
            onBackDispatched()
        } else if (menuItem.itemId == TWXActivityKit.K_HAMBURGER_MENU_ID) {
            toggleMenu()
            return true
        }
        return super.onOptionsItemSelected(menuItem)
    }

    override fun onResume() {
        super.onResume()
        reloadData { }
    }

    override fun reloadRecyclerView() {
        reloadData { }
    }

    /**
     * Called from onCreate, onResume and reloadRecyclerView, each time with an empty listener.
     */
    override fun reloadData(onClickListener: () -> Unit) {
        super.reloadData(onClickListener)
        if (project != null && project!!.useHamburgerMenu) {
            // Reset the parent view
            activityBrowseBinding.hamburgerContainer.removeAllViews()
            // Create a new twxMenuView
            twxMenuView =
                TWXMenuView(
                    this,
                    launcher,
                    "browse",
                    project!!,
                    this.twxWebviewListener
                )
            // Apply new twxMenuView
            twxMenuView!!.configureMenuView(
                this,
                project!!,
                this,
                activityBrowseBinding.hamburgerContainer,
                this.twxMenuView
            )
        }
        // Refresh is disabled only for a horizontal scroll direction, compared ignoring case:
        // "Horizontal" disables it and "vertical" enables it. A null style or direction leaves the
        // current setting.
        if (style != null && style!!.scrollDirection != null) {
            activityBrowseBinding.swipeRefreshLayout.setEnabled(
                !style!!.scrollDirection.equals(
                    "horizontal",
                    true
                )
            )
        }
        activityBrowseBinding.swipeRefreshLayout.setRefreshing(false)
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //// Downloads
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    internal fun displayDownloadedCollections(frameLayout: FrameLayout) {
        // executeQuery receives the database and writes style and cellStyle directly; onResult
        // then reads those fields. Null project ids are passed to the DAOs as null.
        TWXDatabaseHelper.executeTask(this, object : RoomCallback<Any?> {
            @Throws(Exception::class)
            public override fun executeQuery(database: TWXDatabase): Any? {
                style = database.collectionStyleDao()!!
                    .getFromCollectionStyleId(project?.id, project?.downloadsCollectionStyleId)
                cellStyle = database.itemStyleDao()!!
                    .getById(project?.id, project?.downloadsCellStyleId)
                return null
            }

            override fun onResult(result: Any?) {
                // If either style is missing, the activity finishes with an error and the list is
                // never configured.
                if (style == null || cellStyle == null) {
                    TWXActivityKit.finishWithError("No download style defined!", this@TWXDownloadsActivity)
                    return
                }
                // The frame behind the list takes the collection style's background colour.
                frameLayout.setBackgroundColor(TWXColorKit.parseColor(style!!.backgroundColor))
                collectionView!!.setUpEmptyView(project, style)
                collectionView!!.configureWithDownloadedCollections(
                    this@TWXDownloadsActivity,
                    project!!,
                    style,
                    cellStyle,
                    this@TWXDownloadsActivity,
                    twxWebviewListener
                )
                activityBrowseBinding.swipeRefreshLayout.setRefreshing(false)
            }
        })
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //// Item interaction
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    override fun onContentItemClicked(contentItem: TWXContentItem?) {
        // The drawer is closed first so navigation does not start with the menu covering the
        // screen.
        if (isDrawerOpen) {
            activityBrowseBinding.menuDrawerLayout.closeDrawers()
        }
        setClickedContentItem(contentItem)
        TWXDatabaseHelper.executeTask(this, object : RoomCallback<TWXCollection?> {
            @Throws(Exception::class)
            public override fun executeQuery(database: TWXDatabase): TWXCollection {
                // The null item and the missing-collection case are both forced with !!, so either
                // makes the query throw instead of returning null.
                return database.collectionsDao()!!.getById(
                    contentItem!!.collectionId
                )!!
            }

            override fun onResult(result: TWXCollection?) {
                // Navigation always starts at index 0. Failures are only logged, not shown to the
                // user.
                try {
                    TWXNavigator.navigateToContentItem(
                        contentItem,
                        result as TWXCollection?,
                        project!!,
                        0,
                        this@TWXDownloadsActivity,
                        launcher
                    )
                } catch (e: Exception) {
                    TWXLogger.error(e)
                }
            }
        })
    }

    override fun onContentItemDownloadIconClicked(contentItem: TWXContentItem?) {
        if (contentItem == null) {
            TWXAlerter.showError("Content item is null", this)
            return
        }
        setClickedContentItem(contentItem)
        // A null or true result does nothing; false rebuilds the list with the already loaded
        // style and cellStyle, so it needs displayDownloadedCollections to have succeeded first.
        toggleDownloadIconClickedOfflineCollectionOption(contentItem,
            object : TWXCallbackWithResult<Boolean> {
                public override fun callback(added: Boolean?) {
                    if (added == null || added) return
                    collectionView!!.configureWithDownloadedCollections(
                        this@TWXDownloadsActivity,
                        project!!,
                        style,
                        cellStyle,
                        this@TWXDownloadsActivity,
                        twxWebviewListener
                    )
                }
            })
    }

    override fun onContentItemLongClicked(contentItem: TWXContentItem?) {
        if (contentItem == null) {
            TWXAlerter.showError("Content item is null", this)
            return
        }
        setClickedContentItem(contentItem)
        // Same handling as the download icon: only a false result rebuilds the list from the
        // current styles.
        toggleLongPressOfflineCollectionOption(contentItem,
            object : TWXCallbackWithResult<Boolean> {
                public override fun callback(added: Boolean?) {
                    if (added == null || added) return
                    collectionView!!.configureWithDownloadedCollections(
                        this@TWXDownloadsActivity,
                        project!!,
                        style,
                        cellStyle,
                        this@TWXDownloadsActivity,
                        twxWebviewListener
                    )
                }
            })
    }


    override fun onDatabaseError(e: Exception?) {
        // The exception is dereferenced with !!, and its localized message is shown as an error
        // alert.
        TWXAlerter.showError(e!!.localizedMessage, this)
    }

    /**
     * Has an empty body; the styles are applied in displayDownloadedCollections instead.
     */
    override fun onStyleLoaded() {}
    private fun closeMenu() {
        activityBrowseBinding.menuDrawerLayout.closeDrawers()
    }

    /**
     * A second call closes an open drawer. DrawerLayout throws IllegalArgumentException when no
     * drawer has the requested gravity, and that case is logged.
     */
    private fun toggleMenu() {
        if (isDrawerOpen) {
            activityBrowseBinding.menuDrawerLayout.closeDrawers()
            return
        }
        try {
            // The menu drawer opens from the right edge in both layout directions
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR) {
                activityBrowseBinding.menuDrawerLayout.openDrawer(Gravity.END)
            } else {
                activityBrowseBinding.menuDrawerLayout.openDrawer(Gravity.START)
            }
        } catch (e: IllegalArgumentException) {
            TWXLogger.error(e)
        }
    }

    /**
     * The drawer is closed before actionLauncher runs, so a launched action does not leave the
     * menu open.
     */
    fun launchAction(action: String?) {
        closeMenu()
        actionLauncher(action)
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    //// Custom video functionality
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?, webView: WebView?) {
    }

    /**
     * These listener callbacks have empty bodies, so table-of-contents and custom-view events have
     * no effect on this screen.
     */
    override fun onDetailPageToggleTOC() {
    }

    override fun onDetailPageHideTOC() {
    }

    override fun onHideCustomView(webView: WebView?) {
    }

    /**
     * Only the "menu" web view resizes the menu; other IDs are ignored. twxMenuView exists only
     * after reloadData has run for a project with a hamburger menu.
     */
    override fun onNewSize(duration: Int, animate: Boolean, fromWebViewID: String?) {
        if (fromWebViewID == "menu") {
            twxMenuView!!.onSizeResize(duration, animate)
        }
    }
}
