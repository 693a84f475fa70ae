/*
 * Shows a search screen for one project, with a search bar above a result collection and an
 * optional drawer menu. Each text change goes through search, which checks reachability and query
 * length and then starts a shouldExecuteQuery loop on the main-thread handler. That loop waits
 * until the text has stayed the same for one 500 ms tick before asking the collection view to
 * search. onCreate builds the views, loads the search collection and cell styles from Room in the
 * background, then colours the screen and runs the query passed in the intent. reloadData, called
 * on create, on resume and from reloadRecyclerView, rebuilds the tab bar and hamburger menu.
 */
package com.allalin.articlelibrary.ui.activities.collection.search

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.RelativeLayout

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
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
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.kits.applyEdgeToEdgeInsets
import com.allalin.articlelibrary.kits.applyTopInsets
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity
import com.allalin.articlelibrary.ui.base.TWXSearchView
import com.allalin.articlelibrary.ui.collection.TWXCollectionView
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.menu.TWXMenuView
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import com.allalin.pageslibrary.views.webview.TWXWebView

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TWXSearchActivity : TWXBaseCollectionActivity(), TWXBaseCollectionAdapter.CollectionAdapterListener,
    TWXWebView.CustomViewListener {

    /**
     * Assigned in onCreate before any other use; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var activityBrowseBinding: ActivityBrowseBinding

    /**
     * False while the query is blank; onNewSize then forces the result height to 0 so nothing
     * shows.
     */
    private var canSearch = true
    private var cellStyle: TWXIStyle? = null
    var collectionView: TWXCollectionView? = null
    /**
     * Bound to the main looper, so the delayed clear and debounce ticks run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * True while a debounce loop is pending, so further keystrokes only update searchQuery instead
     * of starting a second loop.
     */
    private var isLoopCall = false
    /**
     * Holds searchQuery as it was at the last tick; reset to null after a query runs, so the next
     * loop always waits at least one tick.
     */
    private var previousSearch: String? = null
    private var searchQuery: String? = null
    private var searchView: TWXSearchView? = null
    private var twxMenuView: TWXMenuView? = null
    /**
     * Registered as the activity is constructed, before it starts, as the result API requires;
     * results are ignored.
     */
    override var launcher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}

    private fun closeMenu() {
        activityBrowseBinding.menuDrawerLayout.closeDrawers()
    }

    /**
     * Runs on the UI thread. Offline, it stops with a network error and zero height only when the
     * project can't be searched locally; otherwise offline searching goes on.
     */
    private fun search(query: String) {
        runOnUiThread {
            if (!TWXHttpKit.isReachable(this)) {
                // Requires project to be set, which onCreate does from the intent before any
                // search.
                if (!TWXDatabaseHelper.canSearch(this, project!!)) {
                    collectionView!!.configureWithError(
                        R.string.error_no_network_connection,
                        R.string.empty,
                        R.string.empty
                    )
                    collectionView!!.onSizeResize(0, true)
                    return@runOnUiThread
                }
            }
            // Too short queries clear the error view after a short delay
            if (TextUtils.isEmpty(query) || query.trim { it <= ' ' }.length < 2) {
                // Doesn't stop the flow: a one-letter query like "a" still reaches the search
                // below, and only the error view is cleared later.
                handler.postDelayed(
                    {
                        collectionView!!.configureWithError(R.string.empty, R.string.empty, R.string.empty)
                    },
                    500
                )
            }
            // Trimming drops every char up to a space, so "  " counts as blank, sets canSearch
            // false and collapses the results.
            if (query.trim { it <= ' ' }.length > 0) {
                canSearch = true
                searchQuery = query
                if (!isLoopCall) {
                    shouldExecuteQuery()
                }
            } else {
                canSearch = false
                collectionView!!.onSizeResize(0, true)
            }
        }
    }

    /**
     * Debounce by polling: typing "cat" stores previousSearch "cat" and checks again 500 ms later;
     * if it is still "cat" the search runs, but if it became "cats" meanwhile the loop stores
     * "cats" and waits another tick.
     */
    private fun shouldExecuteQuery() {
        isLoopCall = true
        if (previousSearch == searchQuery) {
            // Only trimmed queries longer than 3 chars are tracked, so "cat" is searched but not
            // recorded and "cats" is both.
            if (searchQuery!!.trim { it <= ' ' }.length > 3)
                TWXNewAnalyticsService.getInstance(this)!!
                        .trackSearch(project!!, searchQuery!!)
            collectionView!!.search(
                this,
                style,
                project,
                cellStyle,
                searchQuery,
                this,
                twxWebviewListener,
                TWXCallback {
                    // Switches to the main dispatcher before changing the view to show the
                    // nothing-found message.
                    CoroutineScope(Dispatchers.Main).launch {
                        collectionView!!.configureWithErrorTopMessage(R.string.contentitems_nothing_found)
                    }
                }
            )
            // Clearing both flags lets the next keystroke start a fresh loop that waits a full
            // tick again.
            isLoopCall = false
            previousSearch = null
        } else {
            previousSearch = searchQuery
            handler.postDelayed(
                {
                    this@TWXSearchActivity.shouldExecuteQuery()
                },
                500
            )
        }
    }

    /**
     * Opens the drawer from END in left-to-right locales and from START otherwise; DrawerLayout
     * throws IllegalArgumentException when no drawer has that gravity, which is logged instead of
     * crashing.
     */
    private fun toggleMenu() {
        if (isDrawerOpen)
            activityBrowseBinding.menuDrawerLayout.closeDrawers()
        else
            try {
                if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) ==
                    View.LAYOUT_DIRECTION_LTR
                )
                    activityBrowseBinding.menuDrawerLayout.openDrawer(GravityCompat.END)
                else
                    activityBrowseBinding.menuDrawerLayout.openDrawer(GravityCompat.START)
            } catch (e: IllegalArgumentException) {
                TWXLogger.error(e)
            }
    }

    /**
     * Closes the drawer first, so the action's screen doesn't open behind an open menu.
     */
    fun launchAction(action: String?) {
        closeMenu()
        actionLauncher(action)
    }

    /**
     * Looks up the item's collection by collectionId on a background task, then marks the item as
     * opened from search and navigates to it; any failure there is only logged.
     */
    override fun onContentItemClicked(item: TWXContentItem?) {
        if (isDrawerOpen)
            activityBrowseBinding.menuDrawerLayout.closeDrawers()
        TWXDatabaseHelper.executeTask(
            this,
            object : RoomCallback<TWXCollection?> {
                override fun executeQuery(database: TWXDatabase): TWXCollection? =
                    database.collectionsDao()!!.getById(item!!.collectionId)!!

                override fun onResult(collection: TWXCollection?) {
                    try {
                        TWXNewAnalyticsService.getInstance(this@TWXSearchActivity)!!
                            .setSearchSource(item?.id!!)
                        TWXNavigator.navigateToContentItem(
                            item, collection, project!!, 0,
                            this@TWXSearchActivity, launcher
                        )
                    } catch (e: Exception) {
                        TWXLogger.error(e)
                    }
                }
            }
        )
    }

    /**
     * Downloads aren't offered from search results.
     */
    override fun onContentItemDownloadIconClicked(item: TWXContentItem?) = Unit

    override fun onContentItemLongClicked(item: TWXContentItem?) = Unit

    /**
     * Order matters: project must be read before configureWithProject and the style query, and the
     * search view must exist before the styles are applied to it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From API 33 the typed getParcelableExtra is used; older versions fall back to the
        // untyped call.
        project = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent.getParcelableExtra("project", TWXProject::class.java)
        else
            intent.getParcelableExtra("project")
        activityBrowseBinding = ActivityBrowseBinding.inflate(layoutInflater)
        setSupportActionBar(activityBrowseBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setContentView(activityBrowseBinding.root)

        activityBrowseBinding.toolbar.applyTopInsets()
        activityBrowseBinding.contentFrame.applyEdgeToEdgeInsets()

        // Later replaced by the listener set at the end of onCreate, since the layout keeps a
        // single refresh listener.
        activityBrowseBinding.swipeRefreshLayout.setOnRefreshListener {
            reloadData {}
        }
        configureWithProject(project, true, getString(com.allalin.pdflibrary.R.string.action_search))

        val relativeLayout = RelativeLayout(this)

        // Installing search bar and result view
        searchView = TWXSearchView(this).apply {
            setOnTextChangedListener(object : TWXSearchView.OnTextChangedListener {
                override fun onTextChanged(view: TWXSearchView, newText: CharSequence) {
                    search(newText.toString())
                }
            })
            setBackgroundColor(Color.GRAY)
            setForegroundColor(Color.WHITE)
            // The id is what the RelativeLayout.BELOW rule for the result view refers to.
            id = R.id.my_search_view
        }
        relativeLayout.addView(
            searchView,
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT,
            ),
        )
        // The "search" tag matches the type onNewSize checks; the reload button calls search(""),
        // which collapses the results.
        collectionView = TWXCollectionView(
            "search", this,
            launcher,
            R.string.empty,
            R.string.empty,
            R.string.reload_button,
            { search("") },
        )
        val collectionlp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT,
        )
        // Keeps the results under the search bar, not hidden behind it.
        collectionlp.addRule(RelativeLayout.BELOW, R.id.my_search_view)
        relativeLayout.addView(
            collectionView, collectionlp,
        )
        activityBrowseBinding.contentFrame.addView(
            relativeLayout,
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT,
            ),
        )
        activityBrowseBinding.menuDrawerLayout.addDrawerListener(this)

        reloadData {}

        // Both styles are read off the main thread into fields, and onResult applies them; without
        // both, the activity ends with an error.
        TWXDatabaseHelper.executeTask(
            this,
            object : RoomCallback<Any?> {
                override fun executeQuery(database: TWXDatabase): Any? {
                    style = database.collectionStyleDao()!!.getFromCollectionStyleId(
                        project?.id,
                        project?.searchCollectionStyleId
                    )
                    cellStyle = database.itemStyleDao()!!.getById(
                        project?.id,
                        project?.searchCellStyleId
                    )
                    return null
                }

                override fun onResult(result: Any?) {
                    if (style != null && cellStyle != null) {
                        val backgroundColor = TWXColorKit.parseColor(style!!.backgroundColor)
                        activityBrowseBinding.contentFrame.setBackgroundColor(backgroundColor)
                        collectionView!!.setUpEmptyView(project, style)
                        collectionView!!.configureWithError(
                            R.string.empty, R.string.empty,
                            R.string.empty
                        )
                        // The foreground stays black either way: light backgrounds get a light
                        // gray bar, dark ones a white bar.
                        if (TWXColorKit.colorIsLight(backgroundColor)) {
                            searchView!!.setForegroundColor(Color.BLACK)
                            searchView!!.setBackgroundColor(Color.LTGRAY)
                        } else {
                            searchView!!.setForegroundColor(Color.BLACK)
                            searchView!!.setBackgroundColor(Color.WHITE)
                        }

                        // Local copy that shadows the field: a missing extra becomes "", which
                        // opens the keyboard, while any other value is put in the bar; search runs
                        // in both cases.
                        var searchQuery: String? = intent.getStringExtra("searchQuery")
                        if (searchQuery == null) {
                            searchQuery = ""
                        }
                        if (searchQuery == "") {
                            TWXActivityKit.showKeyboard(this@TWXSearchActivity)
                        } else {
                            searchView!!.setEditText(searchQuery)
                        }
                        search(searchQuery)
                    } else {
                        TWXActivityKit.finishWithError(
                            "No search style defined!",
                            this@TWXSearchActivity,
                        )
                    }
                }
            },
        )

        // Pull-to-refresh runs a full reload and hides the spinner when it ends.
        activityBrowseBinding.swipeRefreshLayout.setOnRefreshListener {
            fullReload(false) { activityBrowseBinding.swipeRefreshLayout.isRefreshing = false }
        }
    }

    /**
     * Hamburger projects get a menu button, or a loading button during background loading; other
     * projects lock the drawer closed and show reload except in preview publications.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        if (project != null && project!!.useHamburgerMenu) {
            if (isLoadingBackground) {
                installLoadingButton(menu)
            } else {
                installMenuButton(
                    menu,
                    project, this
                )
            }
        } else {
            activityBrowseBinding.menuDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            if (isLoadingBackground) {
                installLoadingButton(menu)
            } else if (!TWXPreferences.isTwixlPreviewPublication(this)) {
                installReloadButton(menu, project)
            }
        }
        return true
    }

    /**
     * Needs a non-null exception; its localized message is shown in an alert.
     */
    override fun onDatabaseError(e: Exception?) {
        TWXAlerter.showError(e!!.localizedMessage, this)
    }

    override fun onDetailPageHideTOC() = Unit

    override fun onDetailPageToggleTOC() = Unit

    override fun onHideCustomView(view: WebView?) = Unit

    /**
     * Routes size changes by the tag each view was made with; "menu" relies on twxMenuView, which
     * reloadData creates only for hamburger projects.
     */
    override fun onNewSize(size: Int, resize: Boolean, type: String?) {
        if (type == "search")
            collectionView!!.onSizeResize(if (canSearch) size else 0, resize)
        else if (type == "menu")
            twxMenuView!!.onSizeResize(size, resize)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // Back is dispatched, but the item still goes on to super, whose result is returned.
        if (menuItem.itemId == android.R.id.home) onBackDispatched()
        else if (menuItem.itemId == TWXActivityKit.K_HAMBURGER_MENU_ID) {
            toggleMenu()
            return true
        }
        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * Rebuilds tab bar and menu each time the screen comes back.
     */
    override fun onResume() {
        super.onResume()
        reloadData {}
    }

    override fun onShowCustomView(
        view: View?,
        callback: WebChromeClient.CustomViewCallback?,
        webView: WebView?,
    ) = Unit

    override fun onStyleLoaded() = Unit

    /**
     * The tab bar callback passes its inset to the results so they aren't covered; the hamburger
     * container is cleared first so menus don't pile up across reloads.
     */
    override fun reloadData(onClickListener: () -> Unit) {
        super.reloadData(onClickListener)
        TWXActivityKit.installTabBarIfNeeded(
            this,
            project,
            contentItem,
            collection,
            activityBrowseBinding.bottomNavigation,
            activityBrowseBinding.topNavContainer,
            activityBrowseBinding.topNavigation,
            launcher,
        ) {
            collectionView?.applyBottomInset(it)
        }
        if (project != null && project!!.useHamburgerMenu) {
            activityBrowseBinding.hamburgerContainer.removeAllViews()
            twxMenuView = TWXMenuView(this, launcher, "browse", project!!, twxWebviewListener)
            twxMenuView!!.configureMenuView(
                this,
                project!!, this, activityBrowseBinding.hamburgerContainer, twxMenuView!!,
            )
        }
        // Horizontal scrolling (matched case-insensitively) disables pull-to-refresh; other or
        // missing directions leave it as it is.
        style?.let {
            it.scrollDirection?.let { dir ->
                activityBrowseBinding.swipeRefreshLayout.isEnabled =
                    !dir.equals(
                        "horizontal",
                        true,
                    )
            }
        }
        // Close the "Pull To Refresh" indicator
        activityBrowseBinding.swipeRefreshLayout.isRefreshing = false
    }

    /**
     * Rebuilds the whole screen through reloadData rather than only the list.
     */
    override fun reloadRecyclerView() {
        reloadData {}
    }
}
