/*
 * Runs the library screen for a project read from the launching intent. It inflates the browse
 * layout, adds a collection view, and then loads the project's collection style and cell style
 * through a database task: executeQuery stores them in fields, and onResult reads those fields to
 * colour the frame and fill the collection view. Every reloadData call rebuilds the tab bar and
 * the hamburger menu, and turns swipe-to-refresh on or off. Taps on content items look up the
 * item's collection before navigating to it, while long presses and download-icon taps toggle an
 * offline option and rebuild the collection view.
 */
package com.allalin.articlelibrary.ui.activities.collection.library

import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.result.ActivityResultLauncher
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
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
import com.allalin.articlelibrary.R

import java.util.Locale

/**
 * The WebView custom-view and table-of-contents callbacks are implemented as no-ops; only
 * onNewSize does any work.
 */
class TWXLibraryActivity : TWXBaseCollectionActivity(), TWXBaseCollectionAdapter.CollectionAdapterListener, TWXWebView.CustomViewListener {

    /**
     * Assigned in onCreate. Reading it earlier throws UninitializedPropertyAccessException,
     * because it is lateinit.
     */
    lateinit var activityBrowseBinding : ActivityBrowseBinding
    private var collectionView: TWXCollectionView? = null
    /**
     * Stays null unless the project uses a hamburger menu, and is replaced on each reloadData in
     * that case.
     */
    private var twxMenuView: TWXMenuView? = null
    /**
     * Filled by the query in displayFreeCollections together with the inherited style; both must
     * be non-null before the collection view can be configured.
     */
    private var cellStyle: TWXIStyle? = null
    /**
     * Registered while the activity is being constructed, which the Activity Result API requires.
     * The empty callback means results of activities started through it are ignored here.
     */
    override var launcher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // From API 33 on, the typed getParcelableExtra overload is used; older versions use the
        // untyped one. Either way, project is null when the "project" extra is missing.
        this.project = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("project", TWXProject::class.java)
        } else {
            intent.getParcelableExtra<TWXProject>("project")
        }

        var binding: ActivityBrowseBinding = ActivityBrowseBinding.inflate(layoutInflater)
        this.activityBrowseBinding = binding

        setSupportActionBar(activityBrowseBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        this.setContentView(activityBrowseBinding.root)

        // Insets are applied after setContentView so that the toolbar and content frame are
        // already attached.
        activityBrowseBinding.toolbar.applyTopInsets()
        activityBrowseBinding.contentFrame.applyEdgeToEdgeInsets()

        // On a pull-to-refresh, fullReload runs first, and its callback then reloads styles and
        // collections. The spinner is cleared in displayFreeCollections' onResult.
        this.activityBrowseBinding?.swipeRefreshLayout?.setOnRefreshListener {
            fullReload(false, object : TWXCallback {
                override fun callback() {
                    displayFreeCollections(activityBrowseBinding.contentFrame)
                }
            })
        }

        val layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        this.configureWithProject(project, true, getString(R.string.action_library))

        // Tagged "library"; the two empty-state texts use the empty string resource and the button
        // uses the reload label.
        this.collectionView = TWXCollectionView("library", this@TWXLibraryActivity, launcher, com.allalin.articlelibrary.R.string.empty, com.allalin.articlelibrary.R.string.empty, com.allalin.articlelibrary.R.string.reload_button, { })
        activityBrowseBinding.contentFrame.addView(collectionView, layoutParams)
        activityBrowseBinding.menuDrawerLayout.addDrawerListener(this@TWXLibraryActivity)

        // reloadData also runs again from onResume, so on first launch it runs twice.
        this.reloadData { }
        // The loading state stays visible until configureWithFreeCollections fills the view.
        collectionView!!.showLoading()


        displayFreeCollections(activityBrowseBinding.contentFrame)
    }

    /**
     * The query assigns style and cellStyle; onResult then applies the background colour, empty
     * view and collection contents. Both the first display and every pull-to-refresh go through
     * this path.
     */
    fun displayFreeCollections(frameLayout: FrameLayout) {

        TWXDatabaseHelper.executeTask(this, object: RoomCallback<Any> {

            override fun onResult(result: Any?) {
                // If either style is missing, the activity finishes with an error and nothing is
                // configured.
                if (this@TWXLibraryActivity.style == null || this@TWXLibraryActivity.cellStyle == null) {
                    TWXActivityKit.finishWithError("No style defined!", this@TWXLibraryActivity)
                    return
                }

                // Converts the style's colour string into the int that setBackgroundColor expects.
                val backgroundColor: Int = TWXColorKit.parseColor(this@TWXLibraryActivity.style!!.backgroundColor)
                frameLayout.setBackgroundColor(backgroundColor)

                collectionView!!.setUpEmptyView(project, style)
                collectionView!!.configureWithFreeCollections(this@TWXLibraryActivity, project!!, this@TWXLibraryActivity.style, this@TWXLibraryActivity.cellStyle, this@TWXLibraryActivity, this@TWXLibraryActivity.twxWebviewListener)

                // Clears the spinner that a pull-to-refresh started.
                activityBrowseBinding.swipeRefreshLayout.isRefreshing = false
            }

            @Throws(Exception::class)
            override fun executeQuery(database: TWXDatabase): Any? {
                // With a null project, both ids are passed as null to the lookup.
                this@TWXLibraryActivity.style = database.collectionStyleDao()!!.getFromCollectionStyleId(project?.id, project?.libraryCollectionStyleId)
                this@TWXLibraryActivity.cellStyle = database.itemStyleDao()!!.getById(project?.id, project?.libraryCellStyleId)

                // The null result is unused; the work is done through the two fields assigned
                // above.
                return null
            }
        })
    }

    override fun onResume() {
        super.onResume()
        reloadData { }
    }

    override fun onStyleLoaded() {}

    /**
     * Rebuilds the navigation chrome that depends on the current project, content item and
     * collection, then fixes the swipe-refresh state.
     */
    override fun reloadData(onClickListener: () -> Unit) {
        super.reloadData(onClickListener)

        val contentItem = this.contentItem
        val collection = this.collection
        // The lambda receives an inset value and passes it to the collection view, so the list can
        // make room for the installed tab bar.
        TWXActivityKit.installTabBarIfNeeded(this, project, contentItem, collection, this.activityBrowseBinding.bottomNavigation, this.activityBrowseBinding.topNavContainer, this.activityBrowseBinding.topNavigation, this.launcher) {
            this.collectionView?.applyBottomInset(it)
        }

        if (this.project != null && this.project!!.useHamburgerMenu) {
            // Old views are cleared first; otherwise each reload would stack another menu view in
            // the container.
            activityBrowseBinding.hamburgerContainer.removeAllViews()
            twxMenuView = TWXMenuView(this,  this.launcher, "browse",  this.project!!, this.twxWebviewListener)
            twxMenuView!!.configureMenuView(this, this.project!!, this, this.activityBrowseBinding.hamburgerContainer, twxMenuView)
        }

        if (this.style != null && this.style != null && this.style!!.scrollDirection != null) {
            // Case-insensitive, so "Horizontal" disables pull-to-refresh and "vertical" enables
            // it. A null scrollDirection leaves the previous state unchanged.
            activityBrowseBinding.swipeRefreshLayout.isEnabled = !this.style!!.scrollDirection.equals("horizontal", true)
        }

        // Runs on every reload, even when no refresh was in progress.
        activityBrowseBinding.swipeRefreshLayout.isRefreshing = false
    }

    override fun reloadRecyclerView() {
        this.reloadData { }
    }

    /**
     * Closes the drawer if it is open; otherwise opens it on a side picked from the default
     * locale's layout direction.
     */
    private fun toggleMenu() {
        if (this.isDrawerOpen) {
            closeMenu()
        } else {
            // DrawerLayout.openDrawer throws IllegalArgumentException when no drawer exists for
            // the requested gravity; that is logged instead of crashing.
            try {
                if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR) {
                    activityBrowseBinding.menuDrawerLayout.openDrawer(8388613)
                } else {
                    activityBrowseBinding.menuDrawerLayout.openDrawer(8388611)
                }

            } catch (e: IllegalArgumentException) {
                TWXLogger.error(e)
            }

        }
    }

    private fun closeMenu() {
        activityBrowseBinding.menuDrawerLayout.closeDrawers()
    }

    /**
     * The home item triggers back handling and still falls through to super. The hamburger item is
     * consumed by returning true.
     */
    public override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            this.onBackDispatched()
        } else if (menuItem.itemId == TWXActivityKit.K_HAMBURGER_MENU_ID) {
            this.toggleMenu()
            return true
        }

        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * With a hamburger menu, the toolbar gets either a loading button or the menu button.
     * Otherwise the drawer's lock mode is changed, and the toolbar gets a loading or reload button
     * plus a settings button for a root collection.
     */
    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        if (this.project != null && this.project!!.useHamburgerMenu) {
            if (this.isLoadingBackground) {
                this.installLoadingButton(menu)
            } else {
                this.installMenuButton(menu, this.project, this)
            }
        } else {
            activityBrowseBinding.menuDrawerLayout.setDrawerLockMode(1)
            if (this.isLoadingBackground) {
                this.installLoadingButton(menu)
            } else
                if (!TWXPreferences.isTwixlPreviewPublication(this)) {
                    this.installReloadButton(menu, this.project)
                }

            if (this.collection != null && this.collection!!.isRoot) {
                this.installSettingsButton(menu, this.project)
            }
        }

        // Returning true keeps the options menu shown.
        return true
    }

    /**
     * Closes the drawer before running the action.
     */
    fun launchAction(action: String?) {
        this.closeMenu()
        this.actionLauncher(action)
    }


    override fun onDatabaseError(e: Exception?) {
        TWXAlerter.showError(e!!.localizedMessage, this)
    }

    /**
     * Closes the drawer, records the item, loads the item's collection by collectionId, and
     * navigates to the item at index 0 within it.
     */
    override fun onContentItemClicked(contentItem: TWXContentItem?) {
        if (isDrawerOpen) {
            closeMenu()
        }

        setClickedContentItem(contentItem)

        TWXDatabaseHelper.executeTask(this, object: RoomCallback<Any?> {
            public override fun onResult(result: Any?) {
                val collection = result as TWXCollection?
                try {
                    TWXNavigator.navigateToContentItem(contentItem, collection, project!!, 0, this@TWXLibraryActivity, launcher)
                } catch (e: Exception) {
                    TWXLogger.error(e)
                }
            }

            @Throws(Exception::class)
            override fun executeQuery(database: TWXDatabase): TWXCollection {
                return database.collectionsDao()!!.getById(contentItem!!.collectionId)!!
            }
        })
    }

    /**
     * A null item produces an error alert instead of toggling anything.
     */
    override fun onContentItemLongClicked(contentItem: TWXContentItem?) {
        if (contentItem == null) {
            TWXAlerter.showError("Content item is null", this)
            return
        }

        setClickedContentItem(contentItem)

        toggleLongPressOfflineCollectionOption(contentItem, object : TWXCallbackWithResult<Boolean> {
            override fun callback(result: Boolean?) {
                // The view is rebuilt only for an explicit false; true or null leave it as it is.
                if (result != null && !result) {
                    collectionView!!.configureWithFreeCollections(this@TWXLibraryActivity, project!!, this@TWXLibraryActivity.style, this@TWXLibraryActivity.cellStyle, this@TWXLibraryActivity, this@TWXLibraryActivity.twxWebviewListener)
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

        toggleDownloadIconClickedOfflineCollectionOption(contentItem, object : TWXCallbackWithResult<Boolean> {
            override fun callback(result: Boolean?) {
                // Same rule as the long press: only a false result rebuilds the collection view.
                if (result != null && !result) {
                    collectionView!!.configureWithFreeCollections(this@TWXLibraryActivity, project!!, this@TWXLibraryActivity.style, this@TWXLibraryActivity.cellStyle, this@TWXLibraryActivity, this@TWXLibraryActivity.twxWebviewListener)
                }
            }
        })
    }

    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?, fakeHeaderView: WebView?) {

    }

    override fun onHideCustomView(fakeHeaderView: WebView?) {

    }

    /**
     * Only the WebView tagged "menu" reacts; it forwards the new height and orientation flag to
     * the menu view. This assumes twxMenuView was created, which happens only for hamburger-menu
     * projects.
     */
    override fun onNewSize(frameHeight: Int, wasLandscape: Boolean, webviewTag: String?) {
        if (webviewTag == "menu") {
            twxMenuView!!.onSizeResize(frameHeight, wasLandscape)
        }
    }

    override fun onDetailPageHideTOC() {}

    override fun onDetailPageToggleTOC() {}

}
