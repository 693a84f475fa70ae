/*
 * Shows one collection's content items as swipeable detail pages, together with a
 * table-of-contents panel, an optional hamburger drawer and a full-screen overlay for web custom
 * views. onCreate builds the pager and the TOC list and exits early when the base class has no
 * collection or project. reloadData then reads the items from the database through
 * TWXDatabaseHelper.executeTask and hands an ordered list of id and content-type maps to the
 * pager. Page changes come back through onNewPage, which updates contentItem, the title,
 * analytics, back history and the paywall check. Links from pages arrive in onLoadURL, and results
 * from started activities arrive in launcher, which re-reads project, collection and item before
 * acting on the result message. Most methods dereference itemsPager with !!, so they rely on
 * onCreate having got past its null check.
 */
package com.allalin.articlelibrary.ui.activities.detail

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import android.app.Activity
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatDelegate
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.databinding.ActivityDetailBinding
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXTimerKit
import com.allalin.articlelibrary.kits.applyEdgeToEdgeInsets
import com.allalin.articlelibrary.kits.applyTopInsets
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.detail.TWXDetailPageDelegate
import com.allalin.articlelibrary.ui.detail.TWXDetailViewPager
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageArticle
import com.allalin.articlelibrary.ui.detail.toc.TWXTOCMenuAdapter
import com.allalin.articlelibrary.ui.error.TWXErrorWithButtonView
import com.allalin.articlelibrary.ui.menu.TWXMenuView
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import com.allalin.pageslibrary.views.viewpager.TWXViewPager
import com.allalin.pageslibrary.views.webview.TWXWebView
import java.util.Locale

/**
 * Serves as its own delegate for the pager, TOC adapter, article pages, collection adapter and URL
 * navigator, so most callbacks here are invoked by those components rather than by the activity
 * itself.
 */
class TWXDetailCollectionActivity : TWXBaseCollectionActivity(), TWXTOCMenuAdapter.MenuItemSelectedListener,
    TWXDetailPageDelegate, TWXDetailPageArticle.PageListener, TWXBaseCollectionAdapter.CollectionAdapterListener,
    TWXUrlNavigator.TpCollectionCallback, TWXViewPager.OnNewPageListener {
    /**
     * Used as the context for database tasks and navigation calls; many of those calls dereference
     * it with !!.
     */
    @JvmField
    var detailContext: Activity? = null
    private lateinit var activityDetailBinding: com.allalin.articlelibrary.databinding.ActivityDetailBinding
    private var emptyView: com.allalin.articlelibrary.ui.error.TWXErrorWithButtonView? = null
    /**
     * Created only in onCreate's success branch; every later itemsPager!! depends on that.
     */
    private var itemsPager: com.allalin.articlelibrary.ui.detail.TWXDetailViewPager? = null
    private var twxMenuView: com.allalin.articlelibrary.ui.menu.TWXMenuView? = null
    private var tocMenuAdapter: com.allalin.articlelibrary.ui.detail.toc.TWXTOCMenuAdapter? = null
    private var menuTocListview: RecyclerView? = null
    /**
     * Snapshot of the item the activity was opened with; onContentItemClicked compares target
     * collection ids against it.
     */
    private var contentItemReceived: TWXContentItem? = null
    /**
     * Passed to menuItemEnableOnlyOne when the drawer is about to open.
     */
    private var menuDrawerId = TWXActivityKit.K_HAMBURGER_MENU_ID
    /**
     * Stored by onShowCustomView; onHideCustomView calls it to tell the web view that the overlay
     * is gone.
     */
    private var mCustomCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * Handed to TWXUrlNavigator as a TWXWebView cast, so it must be null or of that type.
     */
    private var mCustomWebview: WebView? = null
    /**
     * Records whether the action bar was visible before a custom view was shown, so
     * onHideCustomView can restore that state.
     */
    private var whenIsOnCustomViewWasToolbarShown: Boolean = false
    /**
     * Fallback page number used by currentPageNumber while the pager has no article page; restored
     * from saved state or from the intent.
     */
    private var startupPageNumber: Int = 0
    /**
     * Item the pager should start on; also the fallback for currentPageContentItemId before the
     * pager has a current item.
     */
    private var startContentItemId: String? = null
    /**
     * Set to false in onResume and to true in onPause.
     */
    private var isInBackground: Boolean = false
    /**
     * Filled by refresh and drained in reverse order at the end of reloadData, so each queued
     * callback runs once.
     */
    private val refreshCallBack = ArrayList<TWXCallback?>()
    @JvmField
    var paidCollectionId: String? = null
    /**
     * Handles results of activities started through this launcher: it exits early for the scanner
     * message, then reloads project, collection and item from the database and dispatches on the
     * result message in onResult.
     */
    override var launcher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
        val intentResult = activityResult.data
        // Read from the result's extras, not from the registration, so it is null when the result
        // carries no data.
        val requestCode = intentResult?.extras?.getInt(TWXActivityKit.REQUEST_CODE)
        val resultMessage = getResultMessage(intentResult)
        if (resultMessage == TWXActivityKit.MESSAGE_GO_TO_SCANNER) {
            TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_GO_TO_SCANNER, this)
            return@registerForActivityResult
        } else if (requestCode == TWXActivityKit.K_ENTITLEMENTS_REQUEST_CODE || requestCode == TWXActivityKit.K_PAYWALL_REQUEST_CODE) {
            // Clears the flag that checkIfItemIsPurchase sets when it opens the paywall, but only
            // for entitlement or paywall results.
            paywallActivityCalled = false
        }
        TWXDatabaseHelper.executeTask(detailContext, object : com.allalin.articlelibrary.data.room.RoomCallback<Any?> {
            var paidCollection: TWXCollection? = null
            override fun executeQuery(database: TWXDatabase): Any? {
                // Project, collection and item are re-read because the finished activity may have
                // changed them, for example through a purchase.
                project = database.projectsDao()!!.getProjectById(project?.id)
                collection = database.collectionsDao()!!.getById(collection?.id)
                // Only a linked collection that is already free is remembered; a linked collection
                // that is missing or not free leaves paidCollectionId unchanged.
                if (!collection?.paidCollectionId.isNullOrEmpty()) {
                    paidCollection = database.collectionsDao()!!.getById(this@TWXDetailCollectionActivity.collection?.paidCollectionId)
                    if (paidCollection != null && paidCollection?.isFree == true) {
                        paidCollectionId = paidCollection!!.id
                    }
                }
                // The item is re-read only when one was already set; a null contentItem stays
                // null.
                if (contentItem != null) contentItem =
                    database.itemDao()!!.getById(contentItem?.id)
                return null
            }

            override fun onResult(result: Any?) {
                // A collection that no longer exists in the database sends the user back with
                // MESSAGE_JUST_BACK instead of showing stale data.
                if (collection == null) {
                    TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_JUST_BACK, detailContext!!)
                    return
                }
                setOptionActionBar(showBackButton, this@TWXDetailCollectionActivity.contentItem?.title)
                intentResult?.let {
                    val errorMessage = it.getStringExtra("error")
                    // An error extra stops all further handling; it is shown unless
                    // isInvalidAppKeyException accepts it, and the result message is ignored in
                    // both cases.
                    if (errorMessage != null) {
                        if (!isInvalidAppKeyException(errorMessage)) displayError(errorMessage)
                        return
                    }
                }
                when (resultMessage) {
                    TWXActivityKit.MESSAGE_REFRESH -> {
                        // The collection id extra replaces paidCollectionId before the full
                        // reload, so the later reloadData can navigate to it.
                        paidCollectionId =
                            intentResult?.getStringExtra("com.allalin.twixlreader.COLLECTION_ID")
                        forceFullReloadWithHUD()
                    }
                    // Result message 11 records the collection id and marks the current item free
                    // without reloading; contentItem must be non-null here.
                    11 -> {
                        paidCollectionId =
                            intentResult?.getStringExtra("com.allalin.twixlreader.COLLECTION_ID")
                        contentItem!!.isFree = true
                    }
                    TWXActivityKit.MESSAGE_FINISH -> {
                        // After an entitlement or paywall screen, the activity stays open only
                        // when the project has an entitlement token and the collection is not free
                        // and has been purchased; in every other case it finishes.
                        if (requestCode == TWXActivityKit.K_ENTITLEMENTS_REQUEST_CODE || requestCode == TWXActivityKit.K_PAYWALL_REQUEST_CODE) {
                            if (project!!.hasEntitlementToken() && !collection!!.isFree!! && collection!!.isPurchased(detailContext)) {
                            } else {
                                finish()
                            }
                        } else {
                            finish()
                        }
                    }
                    TWXActivityKit.MESSAGE_GO_TO_ROOT -> {
                        // A non-root collection passes GO_TO_ROOT on to the activity below it; the
                        // root collection reloads itself instead.
                        if (!collection?.isRoot!!) TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_GO_TO_ROOT, detailContext!!)
                        else forceFullReloadWithHUD()
                    }
                    TWXActivityKit.MESSAGE_RELOAD_DATA -> reloadData()
                    // The if inside let yields Unit, so reloadData runs only when intentResult is
                    // null. For example, numberOfBack 3 on a non-root collection calls
                    // finishWithNavigateUp with 2, while 1, or the default -1 when the extra is
                    // missing, does nothing.
                    TWXActivityKit.MESSAGE_NAVIGATE_UP -> intentResult?.let { data ->
                        val numberOfBack = data.getIntExtra(TWXActivityKit.MESSAGE_NUMBERS_OF_BACK, -1)
                        if (numberOfBack > 1 && !collection?.isRoot!!) TWXActivityKit.finishWithNavigateUp(this@TWXDetailCollectionActivity, numberOfBack - 1)
                    } ?: reloadData()
                }
            }
        })
    }

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    companion object {
        private const val TWX_SAVE_STATE_CONTENT_ITEM_ID = "contentItemId"
        private const val TWX_SAVE_STATE_PAGE_NUMBER = "pageNumber"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the many detailContext!! uses after this point are non-null.
        detailContext = this
        // support action bar overlay
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY)
        super.onCreate(savedInstanceState)
        // Both values come from the base class; when either is missing, the layout is skipped and
        // the activity backs out below.
        if (collection != null && project != null) {
            // Started here and reported by printElapsed once the pager and TOC are built.
            TWXTimerKit.startTimer()
            activityDetailBinding = ActivityDetailBinding.inflate(layoutInflater)
            setContentView(activityDetailBinding.root)
            activityDetailBinding.toolbar.applyTopInsets()
            activityDetailBinding.detailRelativeLayout.applyTopInsets()
            activityDetailBinding.contentFrame.applyEdgeToEdgeInsets()
            activityDetailBinding.hamburgerContainer.applyEdgeToEdgeInsets()
            activityDetailBinding.tocContainer.applyEdgeToEdgeInsets()
            setSupportActionBar(activityDetailBinding.toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            contentItemReceived = contentItem
            // After recreation, the saved item id wins; the current item's id is used only when
            // nothing was saved.
            if (savedInstanceState != null) {
                startContentItemId = if (contentItem != null) {
                    savedInstanceState.getString(TWX_SAVE_STATE_CONTENT_ITEM_ID, contentItem?.id)
                } else {
                    savedInstanceState.getString(TWX_SAVE_STATE_CONTENT_ITEM_ID, null)
                }
                // Page number fallback chain: saved value, then the intent's page_number extra,
                // then 0.
                startupPageNumber = savedInstanceState.getInt(
                    TWX_SAVE_STATE_PAGE_NUMBER,
                    intent.getIntExtra("page_number", 0)
                )
            } else {
                startContentItemId = if (contentItem != null) contentItem?.id else null
                startupPageNumber = intent.getIntExtra("page_number", 0)
            }
            // Registers the activity itself as the drawer listener, so drawer events reach this
            // class.
            activityDetailBinding.menuDrawerLayout.addDrawerListener(this)
            itemsPager = TWXDetailViewPager(detailContext)
            itemsPager!!.newPageListener = this
            // A fixed id is given to the pager's inner view; -1 in the layout params is
            // MATCH_PARENT for both width and height.
            itemsPager!!.pageViewer2!!.id = R.id.my_viewpager
            itemsPager!!.pageViewer2!!.isVerticalScrollBarEnabled = false
            val params = RelativeLayout.LayoutParams(-1, -1)
            itemsPager!!.pageViewer2!!.layoutParams = params
            // Disables swiping up front when the style already forbids it; onStyleLoaded applies
            // the style settings again later.
            if (style != null && !style!!.allowSwipingInDetailView) {
                itemsPager!!.pageViewer2!!.isUserInputEnabled = false
            }
            activityDetailBinding.contentFrame.addView(itemsPager!!.pageViewer2)
            // The TOC list is built once here and re-attached to tocContainer each time the TOC is
            // shown.
            menuTocListview = RecyclerView(this, null)
            menuTocListview!!.layoutManager = LinearLayoutManager(this)
            menuTocListview!!.itemAnimator = DefaultItemAnimator()
            tocMenuAdapter = TWXTOCMenuAdapter(this, this, project)
            tocMenuAdapter!!.updateCollection(this, project!!, collection!!)
            menuTocListview!!.adapter = tocMenuAdapter
            menuTocListview!!.setBackgroundColor(Color.WHITE)
            TWXTimerKit.printElapsed("Detail collection view startup")
            val checkDownloading = Runnable { checkDownloadingState() }
            // For an offline collection whose project is still downloading, checkDownloadingState
            // is posted to run 6000 ms later.
            if (collection?.isOffline == true && detailContext != null) {
                val jobManager = TWXDownloadManager.getJobManager(this)!!
                if (jobManager.isDownloadingProject(project!!.id)) {
                    refresh.postDelayed(checkDownloading, 6000L)
                }
            }
            // Runs the paywall check for the starting item; later items are checked in onNewPage.
            contentItem?.let { checkIfItemIsPurchase(it) }
            return
        }
        // Reached only when collection or project was null.
        onBackDispatched()
        TWXLogger.error("COLLECTION  OR PROJECT WAS NULL")
    }

    /**
     * Rebuilt on every invalidateOptionsMenu call, for example on each page change, so the buttons
     * follow the current item and the loading state.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        if (currentContentItem != null) {
            // Share appears only when the current page's item has an article URL and the project
            // allows social sharing.
            if (!TextUtils.isEmpty(currentContentItem!!.articleUrl)) {
                if (project?.allowSocialSharing == true) {
                    installShareButton(menu, project!!)
                }
            }
        }
        if (collection != null && project != null) {
            installTocButton(menu, collection!!, project!!)
        }
        // In hamburger mode the menu button replaces the reload and settings buttons; otherwise
        // the drawer is locked closed.
        if (project?.useHamburgerMenu == true) {
            installMenuButton(menu, project, this)
        } else {
            activityDetailBinding.menuDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            if (isLoadingBackground) {
                installLoadingButton(menu)
            } else if (!TWXPreferences.isTwixlPreviewPublication(detailContext!!)) {
                installReloadButton(menu, project)
            }
            // Settings appear only on a root collection that opens as a detail view.
            if (collection?.isRoot == true && collection?.openCollectionAs.equals("detail", ignoreCase = true)) {
                installSettingsButton(menu, project)
            }
        }
        return true
    }

    override fun onDatabaseError(e: Exception?) {
        displayError(e!!.message)
    }

    override fun onNewSize(size: Int, animate: Boolean, name: String?) {
        // Only resize events named menu are forwarded; twxMenuView exists only after reloadData
        // has built it in hamburger mode.
        if (name == "menu") twxMenuView!!.onSizeResize(
            size,
            animate
        )
    }

    /**
     * Re-reads project, collection and item after logout, then does a full reload with this
     * activity's launcher.
     */
    fun logoutDone() {
        TWXDatabaseHelper.executeTask(detailContext, object : com.allalin.articlelibrary.data.room.RoomCallback<Any?> {
            override fun executeQuery(database: TWXDatabase): Any? {
                project = database.projectsDao()!!.getProjectById(project?.id)
                collection = database.collectionsDao()!!.getById(collection?.id)
                if (contentItem != null) contentItem =
                    database.itemDao()!!.getById(contentItem?.id)
                return null
            }

            override fun onResult(result: Any?) {
                forceFullReloadWithHUD(launcher)
            }
        })
    }

    fun forceFullReloadWithHUD() {
        forceFullReloadWithHUD(launcher)
    }

    private fun closeMenu() {
        activityDetailBinding.menuDrawerLayout.closeDrawers()
    }

    private fun toggleMenu() {
        // An open drawer is closed; this method never opens and closes in the same call.
        if (isDrawerOpen) {
            activityDetailBinding.menuDrawerLayout.closeDrawers()
            return
        }
        try {
            // Opens at END for left-to-right locales and at START otherwise; DrawerLayout throws
            // IllegalArgumentException when no drawer sits at that gravity, and that is logged
            // rather than rethrown.
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR) {
                activityDetailBinding.menuDrawerLayout.openDrawer(Gravity.END)
            } else {
                activityDetailBinding.menuDrawerLayout.openDrawer(Gravity.START)
            }
        } catch (e: IllegalArgumentException) {
            TWXLogger.error(e)
        }
    }

    private fun goToCollection(collectionId: String) {
        // In the callback given to the base class, the paid id is cleared first so reloadData does
        // not follow it again, then the activity finishes with JUST_BACK for detail-style
        // collections and FINISH for all others.
        super.goToCollection(collectionId, this) {
            paidCollectionId = null
            reloadContentItem(contentItem)
            if (collection!!.openCollectionAs.equals("detail", ignoreCase = true)) {
                TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_JUST_BACK, detailContext!!)
            } else {
                TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_FINISH, detailContext!!)
            }
        }
    }

    override fun refresh(callback: TWXCallback?) {
        // The callback is queued here and run at the end of reloadData.
        refreshCallBack.add(callback)
        fullReload(true, null)
    }

    fun launchAction(actionId: String) {
        // The drawer is closed before the action starts.
        closeMenu()
        actionLauncher(actionId)
    }

    /**
     * Rebuilds the hamburger menu and the options menu, reloads the pager from the database unless
     * an offline toggle or entitlement popup is in progress, refreshes the TOC and then drains
     * refreshCallBack.
     */
    override fun reloadData(onClickListener: () -> Unit) {
        super.reloadData(onClickListener)
        TWXLogger.info("Reloading details page: " + collection?.id)
        if (project?.useHamburgerMenu == true) {
            // The old menu view is removed before a new one is created, so repeated reloads don't
            // stack menus.
            activityDetailBinding.hamburgerContainer.removeAllViews()
            twxMenuView =
                com.allalin.articlelibrary.ui.menu.TWXMenuView(
                    this,
                    launcher,
                    "detail",
                    project!!,
                    twxWebviewListener
                )
            twxMenuView!!.configureMenuView(
                this,
                project!!,
                this,
                activityDetailBinding.hamburgerContainer,
                twxMenuView!!
            )
        }
        invalidateOptionsMenu()
        // While either flow is active, the pager keeps its current content and only the menu and
        // TOC are refreshed.
        if (!isToggleOfflineCollection() && !isEntitlementPopupLaunched()) {
            // Captured here for the pager adapter that onResult builds.
            val lifeCycle = lifecycle
            TWXDatabaseHelper.executeTask(
                detailContext,
                object : com.allalin.articlelibrary.data.room.RoomCallback<Any?> {
                    override fun executeQuery(database: TWXDatabase): List<Map<String, String?>> {
                        val itemsForPagerAdapter: MutableList<Map<String, String?>> =
                            ArrayList()
                        try {
                            val items = database.itemDao()!!
                                .getAllFromCollectionId(collection?.projectId, collection?.id)
                            // sortedBy places items with a null sortOrder first, because Kotlin
                            // orders null before any value.
                            val orderedItems = items.sortedBy { it?.sortOrder }
                            for (item in orderedItems) {
                                // Evaluates as (first item is not pdf and this item is pdf) or
                                // weblink or placeholder. A collection starting with an article
                                // drops its pdf items, one starting with a pdf keeps them, and
                                // weblink and placeholder items are always left out.
                                if (orderedItems[0]?.contentType != "pdf" && item?.contentType == "pdf" || item?.contentType == "weblink" || item?.contentType == "placeholder")
                                    continue
                                val map: MutableMap<String, String?> =
                                    ArrayMap()

                                // Each pager entry carries only the id and content type; the pager
                                // resolves the full item itself.
                                map["id"] = item?.id
                                map["contentType"] =
                                    item?.contentType
                                itemsForPagerAdapter.add(map)
                            }
                        } catch (e: Exception) {
                        }
                        return itemsForPagerAdapter
                    }

                    override fun onResult(result: Any?) {
                        val itemsForPagerAdapter = result as List<*>?
                        // keep the result only when every element is a map
                        var listItems: List<Map<String, String?>?>? =
                            itemsForPagerAdapter?.filterIsInstance<Map<String, String?>?>()
                        if (listItems?.size != itemsForPagerAdapter?.size) listItems = null

                        // A null or empty list shows the empty view instead of pages.
                        if (!listItems.isNullOrEmpty()) {
                            if (emptyView != null) {
                                // A previous empty view is removed once items arrive.
                                activityDetailBinding.contentFrame.removeView(emptyView)
                                emptyView = null
                            }
                            if (project != null && collection != null && style != null) {
                                // The adapter is cleared before reloadData so the pager rebuilds
                                // its pages from the new list.
                                itemsPager!!.setAdapter(null)
                                // currentPageNumber is read before the rebuild: the current
                                // article page's number if there is one, otherwise
                                // startupPageNumber.
                                itemsPager!!.reloadData(
                                    supportFragmentManager, lifeCycle,
                                    project!!, collection!!, style!!, listItems as List<Map<String, String>>?, startContentItemId,
                                    currentPageNumber
                                )
                            }
                            if (contentItem != null) {
                                // Then jumps to contentItem without animation, keeping the
                                // position across reloads.
                                itemsPager!!.goToItem(contentItem!!.id, currentPageNumber, false)
                            }
                        } else if (emptyView == null) {
                            emptyView =
                                com.allalin.articlelibrary.ui.error.TWXErrorWithButtonView(
                                    detailContext,
                                    translate(R.string.error_view_nothing_here),
                                    "",
                                    translate(R.string.reload_button),
                                    this@TWXDetailCollectionActivity::reloadData
                                )
                            // The toolbar is shown so the user can still reach the menu while
                            // there are no pages.
                            onDetailPageShowNavigationTools()
                            emptyView!!.configureWithCollection(
                                project,
                                style
                            )
                            activityDetailBinding.contentFrame.addView(
                                emptyView,
                                FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT
                                )
                            )
                        }
                    }
                })
        }
        if (tocMenuAdapter != null && collection != null) {
            // Runs even when the pager query was skipped above.
            tocMenuAdapter!!.updateCollection(this, project!!, collection!!)
        }
        // Runs right after the query task is handed to executeTask, not from its onResult; walking
        // the indices backwards keeps removeAt from shifting entries not yet visited.
        for (i in refreshCallBack.indices.reversed()) {
            val callback = refreshCallBack[i]!!
            callback.callback()
            refreshCallBack.removeAt(i)
        }
    }

    override fun reloadRecyclerView() {
        // Reload with a no-op lambda, so no paid-collection navigation follows.
        reloadData { }
    }

    fun reloadData() {
        // The lambda given to the base reloadData navigates to paidCollectionId when one has been
        // recorded.
        reloadData {
            if (!paidCollectionId.isNullOrEmpty()) {
                goToCollection(paidCollectionId!!)
            }
        }
    }

    override fun onContentItemClicked(contentItem: TWXContentItem?) {
        try {
            // Items that are not highlightable are ignored.
            if (contentItem!!.isHighlightable) {
                if (isDrawerOpen) activityDetailBinding.menuDrawerLayout.closeDrawers()
                if (contentItem.contentType == "weblink") {
                    onLoadURL(contentItem.contentData, contentItem, false)
                } else if (contentItemReceived?.targetCollectionId.equals(contentItem.targetCollectionId, ignoreCase = true)) {
                    moveToContentItem(itemsPager!!.getContentItem(0), 0, false)
                } else {
                    // Any other target opens the item in a new screen through the launcher.
                    com.allalin.articlelibrary.ui.TWXNavigator.navigateToContentItem(
                        contentItem,
                        collection,
                        project!!, 0,
                        detailContext!!,
                        launcher
                    )
                }
            }
        } catch (e: Exception) {
            TWXLogger.error(e)
        }
    }

    /**
     * Download icon clicks and long clicks have no action on this screen.
     */
    override fun onContentItemDownloadIconClicked(contentItem: TWXContentItem?) {
    }

    override fun onContentItemLongClicked(contentItem: TWXContentItem?) {
    }

    /**
     * An item in this collection is shown in the pager; an item from another collection, or one
     * the pager could not reach, opens in a new screen only when keepToc is true. With keepToc
     * false, such items are ignored.
     */
    private fun moveToContentItem(contentItem: TWXContentItem?, pageNumber: Int, keepToc: Boolean) {
        try {
            if (collection?.id == contentItem!!.collectionId) {
                if (!itemsPager!!.goToItem(contentItem.id, pageNumber, false) && keepToc)
                    com.allalin.articlelibrary.ui.TWXNavigator.navigateToContentItem(
                        contentItem,
                        collection,
                        project!!,
                        pageNumber,
                        detailContext!!,
                        launcher
                    )
            } else if (keepToc) {
                com.allalin.articlelibrary.ui.TWXNavigator.navigateToContentItem(
                    contentItem,
                    collection,
                    project!!,
                    pageNumber,
                    detailContext!!,
                    launcher
                )
            }
        } catch (e: Exception) {
            TWXLogger.error(e)
        }
    }

    /**
     * The callback, web view and toolbar fields keep the values of the view already shown when a
     * new view is turned away below.
     */
    override fun onShowCustomView(
        view: View?,
        mCustomCallback: WebChromeClient.CustomViewCallback?,
        mCustomWebview: WebView?
    ) {
        // Only one custom view is shown at a time; a second one is dismissed at once through its
        // own callback.
        if (activityDetailBinding.webviewOverlay.childCount >= 1) {
            mCustomCallback!!.onCustomViewHidden()
            return
        }
        this.mCustomCallback = mCustomCallback
        this.mCustomWebview = mCustomWebview
        //hide toolbar on videos - remember if it was visible before we started to watch a video!
        supportActionBar?.let { whenIsOnCustomViewWasToolbarShown = it.isShowing }
        // hideNavigationTools is called only when the bar is visible, matching what was recorded
        // above.
        if (supportActionBar?.isShowing == true) TWXActivityKit.hideNavigationTools(this)
        val params = RelativeLayout.LayoutParams(-1, -1)
        activityDetailBinding.webviewOverlay.addView(view, params)
        activityDetailBinding.webviewOverlay.visibility = View.VISIBLE
    }

    override fun onHideCustomView(view: WebView?) {
        // Restores the toolbar to its state before the custom view, then clears the overlay and
        // notifies the stored callback; mCustomCallback must have been set by onShowCustomView.
        if (whenIsOnCustomViewWasToolbarShown) showNavigationTools() else hideNavigationTools()
        activityDetailBinding.webviewOverlay.removeAllViews()
        activityDetailBinding.webviewOverlay.visibility = View.GONE
        mCustomCallback!!.onCustomViewHidden()
    }

    override fun onResume() {
        isInBackground = false
        super.onResume()
        // Each return to this screen is tracked as a detail view of the collection.
        TWXNewAnalyticsService.getInstance(this)!!
            .trackCollectionIdView(
                collection,
                project,
                "detail",
                firebaseAnalytics
            )

        // While audio plays in the background the project is not updated now; isReloadNeeded is
        // set instead.
        if (!TWXReaderSettings.audioPlaysInBackground()) updateProject() else this.isReloadNeeded = true

        // Rebuilds the menu so the loading and reload buttons match the current state.
        invalidateOptionsMenu()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == TWXActivityKit.K_HAMBURGER_MENU_ID) {
            toggleMenu()
            return true
        }
        if (menuItem.itemId == TWXActivityKit.K_SHARE_MENU_ID) {
            // Other menu items are disabled before sharing starts; share uses the current pager
            // item and closes the TOC.
            menuItemEnableOnlyOne(TWXActivityKit.K_SHARE_MENU_ID)
            TWXNavigator.navigateToShare(
                project!!,
                collection!!,
                currentContentItem!!,
                this
            )
            onDetailPageHideTOC()
            return true
        }
        return super.onOptionsItemSelected(menuItem)
    }

    override fun onDetailPageToggleTOC() {
        if (activityDetailBinding.tocContainer.visibility == View.VISIBLE) {
            onDetailPageHideTOC()
        } else {
            onDetailPageShowTOC()
        }
    }

    /**
     * The TOC list is detached and re-added on every show; a tap on the overlay hides it, and the
     * drawer is locked closed while it is open.
     */
    override fun onDetailPageShowTOC() {
        activityDetailBinding.tocContainer.removeAllViews()
        activityDetailBinding.tocContainer.addView(menuTocListview)
        activityDetailBinding.tocContainer.visibility = View.VISIBLE
        activityDetailBinding.tocOverlay.visibility = View.VISIBLE
        //add click overlay to remove it again
        activityDetailBinding.tocOverlay.setOnClickListener { onDetailPageHideTOC() }
        activityDetailBinding.menuDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    override fun onDetailPageHideTOC() {
        activityDetailBinding.tocContainer.removeAllViews()
        activityDetailBinding.tocContainer.visibility = View.GONE
        activityDetailBinding.tocOverlay.visibility = View.GONE
        // Hiding the TOC always unlocks the drawer; onCreateOptionsMenu locks it closed again
        // outside hamburger mode.
        activityDetailBinding.menuDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    override fun onDetailPageToggleNavigationTools() {
        // Without an action bar there is nothing to toggle.
        if (supportActionBar == null) return
        if (supportActionBar!!.isShowing)
            onDetailPageHideNavigationTools() else
            onDetailPageShowNavigationTools()
    }

    override fun onDetailPageShowNavigationTools() {
        showNavigationTools()
    }

    override fun onDetailPageHideNavigationTools() {
        // The TOC is closed together with the toolbar.
        if (menuTocListview != null) onDetailPageHideTOC()
        hideNavigationTools()
    }

    override fun onNewPage(position: Int, previousPosition: Int, saveHistory: Boolean) {
        // Refreshes the menu because the share button depends on the current page's item.
        invalidateOptionsMenu()
        val contentItem = itemsPager!!.getContentItem(position)
        if (contentItem != null) {
            this.contentItem = contentItem
            configureWithProject(project, showBackButton, contentItem.title)
            // Analytics fire only when the position really changed.
            if (previousPosition != position) {
                TWXNewAnalyticsService.getInstance(detailContext!!)!!
                    .trackContentItemIdView(
                        project!!,
                        collection,
                        contentItem,
                        1,
                        "",
                        firebaseAnalytics
                    )
            }
            // A previousPosition of -1 means there is no earlier page, so nothing is saved to the
            // back history.
            if (saveHistory && previousPosition != -1) TWXUrlNavigator.onSaveHistoryBack(
                null,
                itemsPager!!.getContentItem(previousPosition),
                0
            )

            this.contentItem?.let {
                checkIfItemIsPurchase(it)
            }
        }
    }

    private fun checkIfItemIsPurchase(contentItem: TWXContentItem) {
        // Only items that point to another item are checked; the target item's collection decides
        // whether the paywall opens.
        if (!contentItem.targetContentItemId.isNullOrEmpty()) {
            TWXDatabaseHelper.executeTask(detailContext, object : RoomCallback<Any?> {
                override fun executeQuery(database: TWXDatabase): TWXCollection? {
                    val targetItem =
                        database.itemDao()?.getById(contentItem.targetContentItemId) ?: return null
                    return database.collectionsDao()!!.find(targetItem.collectionId)
                }

                override fun onResult(o: Any?) {
                    val collection = o as TWXCollection?
                    if (collection?.isFree == false) {
                        TWXNavigator.navigateToPayWall(
                            0,
                            project,
                            collection,
                            contentItem,
                            false, detailContext!!, launcher
                        )
                        paywallActivityCalled = true
                    }
                }
            })
        }
    }

    /**
     * Needs itemsPager, so it must not run before onCreate has built it; the style's swipe and
     * scrollbar settings are applied before the pager is reloaded.
     */
    override fun onStyleLoaded() {
        if (style != null) {
            itemsPager!!.pageViewer2!!.setBackgroundColor(TWXColorKit.parseColor(style!!.backgroundColor))
            if (style!!.allowSwipingInDetailView) {
                itemsPager!!.enable()
            } else {
                itemsPager!!.disable()
            }
            // Both the pager's own flag and the inner view's input setting follow
            // allowSwipingInDetailView, so onResetSwiping and onDisableSwiping switch from the
            // same base.
            itemsPager!!.defaultPagingEnabled = style!!.allowSwipingInDetailView
            itemsPager!!.pageViewer2!!.isHorizontalScrollBarEnabled = style!!.showScrollbars
            itemsPager!!.pageViewer2!!.isUserInputEnabled = style!!.allowSwipingInDetailView
        }
        reloadData { }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The id falls back to startContentItemId, so a start item that has not been shown yet is
        // still saved.
        if (currentPageContentItemId != null) {
            outState.putString(TWX_SAVE_STATE_CONTENT_ITEM_ID, currentPageContentItemId)
        }
        if (currentContentItem != null) {
            // The page number is saved only when the pager has a current item.
            outState.putInt(TWX_SAVE_STATE_PAGE_NUMBER, currentPageNumber)
        }
    }

    /**
     * Returns true when the URL was handled here; internal tp-* schemes are checked first, then
     * item share links, then drawer links, and anything else goes to a new TWXUrlNavigator.
     */
    override fun onLoadURL(url: String?, contentItem: TWXContentItem?, openInNewTab: Boolean): Boolean {
        // The trim predicate strips leading and trailing characters up to and including the space
        // character, which covers control characters.
        val uri = Uri.parse(url!!.trim { it <= ' ' })

        //check to see if the app should handle internally
        if (uri.scheme != null &&
            uri.scheme.equals("tp-restore-purchases", ignoreCase = true)
        ) {
            // Restore purchases run through TWXUrlNavigator, with a full reload as the callback
            // once it finishes.
            TWXUrlNavigator.onLoadUrlTpRestorePurchase(
                uri,
                this,
                project,
                null,
                object : TWXUrlNavigator.FullReloadCallback {
                    override fun onFullReload() {
                        forceFullReloadWithHUD()
                    }
                },
                accountPickerLauncher
            )
            return true
        } else if (uri.scheme != null && uri.scheme.equals("tp-toolbar", ignoreCase = true) && uri.host != null && uri.host.equals(
                "toggle",
                ignoreCase = true
            )
        ) {
            onDetailPageToggleNavigationTools()
            return true
        } else if (uri.scheme != null && uri.scheme.equals("tp-toolbar", ignoreCase = true) && uri.host != null && uri.host.equals(
                "show",
                ignoreCase = true
            )
        ) {
            onDetailPageShowNavigationTools()
            return true
        } else if (uri.scheme != null && uri.scheme.equals("tp-toolbar", ignoreCase = true) && uri.host != null && uri.host.equals(
                "hide",
                ignoreCase = true
            )
        ) {
            onDetailPageHideNavigationTools()
            return true
        } else if (uri.scheme != null && uri.scheme.equals("tp-toc", ignoreCase = true)) {
            onDetailPageShowTOC()
            return true
        } else if (uri.scheme != null && uri.scheme.equals("tp-share", ignoreCase = true)) {
            onDetailPageShowShare(contentItem)
            return true
        } else if (uri.scheme != null && uri.scheme.equals(
                "tp-previous-article",
                ignoreCase = true
            )
        ) {
            // The back history is saved before moving one page back without animation;
            // tp-next-article does the same one page forward.
            TWXUrlNavigator.onSaveHistoryBack(uri, itemsPager!!.currentContentItem, currentPageNumber)
            itemsPager!!.setCurrentItem(itemsPager!!.pageViewer2!!.currentItem - 1, false)
            return true
        } else if (uri.scheme != null && uri.scheme.equals("tp-next-article", ignoreCase = true)) {
            TWXUrlNavigator.onSaveHistoryBack(uri, itemsPager!!.currentContentItem, currentPageNumber)
            itemsPager!!.setCurrentItem(itemsPager!!.pageViewer2!!.currentItem + 1, false)
            return true
        } else if (uri.scheme != null && uri.scheme.equals(
                "tp-first-article",
                ignoreCase = true
            )
        ) {
            TWXUrlNavigator.onSaveHistoryBack(uri, itemsPager!!.currentContentItem, currentPageNumber)
            // Unlike previous and next, first and last call setCurrentItem on the inner view
            // without an animation flag.
            itemsPager!!.pageViewer2!!.setCurrentItem(0)
            return true
        } else if (uri.scheme != null && uri.scheme.equals("tp-last-article", ignoreCase = true)) {
            TWXUrlNavigator.onSaveHistoryBack(uri, itemsPager!!.currentContentItem, currentPageNumber)
            // Without an adapter, the last article falls back to index 0.
            if (itemsPager!!.pageViewer2!!.adapter != null) itemsPager!!.pageViewer2!!
                .setCurrentItem(itemsPager!!.pageViewer2!!.adapter!!.itemCount - 1) else itemsPager!!.pageViewer2!!.setCurrentItem(
                0
            )
            return true
        } else if (contentItem != null && TWXUrlNavigator.onLoadUrlShare(
                uri,
                contentItem.id,
                this,
                project,
                null
            )
        ) {
            onDetailPageHideTOC()
            return true
        } else if (uri.host != null && uri.scheme != null && uri.scheme.equals(
                "tp-collection",
                ignoreCase = true
            ) && (uri.host.equals("hamburger-menu", ignoreCase = true) || uri.host.equals(
                "sidebar",
                ignoreCase = true
            ))
        ) {
            toggleMenu()
            return true
        } else if (itemsPager!!.currentContentItem != null) {
            return TWXUrlNavigator(
                url,
                this,
                launcher,
                project!!,
                collection,
                itemsPager!!.currentContentItem,
                mCustomWebview as TWXWebView?,
                currentPageNumber,
                pageNumberCount,
                openInNewTab
            ).start(this)
        }
        return false
    }

    override fun onUrlLoadIsSameCollection(contentItem: TWXContentItem?, pageNumber: Int) {
        if (contentItem != null) {
            // Non-pdf items move within the pager with keepToc false, so an item the pager can't
            // reach leaves the view unchanged.
            if (contentItem.contentType != "pdf") {
                moveToContentItem(contentItem, pageNumber, false)
                return
            }
            // Pdf items always open in a new screen.
            TWXNavigator.navigateToContentItem(contentItem, collection, project!!, pageNumber, this, launcher)
            return
        }
        // With no item, the collection view itself is opened at the given page number.
        TWXNavigator.navigateToViewControllerForCollection(
            collection,
            null,
            project!!,
            this,
            true,
            false,
            pageNumber,
            launcher
        )
    }

    override fun onUrlLoadIsSameContentItem(pageNumber: Int) {
        // Moves within the current item to the requested page.
        moveToContentItem(itemsPager!!.currentContentItem, pageNumber, false)
    }

    override fun onPreDrawerOpen() {
        // The toolbar is shown and the other menu items are disabled while the drawer opens;
        // closing re-enables them.
        showNavigationTools()
        menuItemEnableOnlyOne(menuDrawerId)
    }

    override fun onPreDrawerClosed() {
        menuItemEnableAlViewsAgain()
    }

    override fun onDetailPageShowShare(contentItem: TWXContentItem?) {
        onDetailPageHideTOC()
        TWXNavigator.navigateToShare(project!!, collection!!, contentItem!!, this)
    }

    override fun onDisableSwiping() {
        itemsPager!!.disable()
    }

    override fun onResetSwiping() {
        // Without a style, swiping stays as it is.
        if (style != null) {
            if (style!!.allowSwipingInDetailView) {
                itemsPager!!.enable()
            } else {
                itemsPager!!.disable()
            }
        }
    }

    override fun menuItemSelected(contentItem: TWXContentItem?) {
        // keepToc is true, so an item outside the pager is opened in a new screen before the TOC
        // closes.
        moveToContentItem(contentItem, 0, true)
        onDetailPageHideTOC()
    }

    override fun onPause() {
        isInBackground = true
        super.onPause()
    }

    override fun toggleDebugOption() {
        super.toggleDebugOption()
        if (twxMenuView != null) {
            if (twxMenuView!!.adapter != null) twxMenuView!!.refresh()
        }
        // The current position is saved as the start position so the reload returns to the same
        // item and page.
        startupPageNumber = currentPageNumber
        startContentItemId = currentPageContentItemId
        reloadData { }
    }

    /**
     * Item at the inner view's current index; it can be null.
     */
    private val currentContentItem: TWXContentItem?
        get() = itemsPager!!.getContentItem(itemsPager!!.pageViewer2!!.currentItem)

    /**
     * The pager's current item id, falling back to startContentItemId.
     */
    private val currentPageContentItemId: String?
        get() = if (itemsPager!!.currentContentItem != null) {
            itemsPager!!.currentContentItem!!.id
        } else startContentItemId

    /**
     * Only article pages have page numbers; any other page falls back to startupPageNumber.
     */
    private val currentPageNumber: Int
        get() = if (itemsPager!!.currentDetailPage is TWXDetailPageArticle) {
            (itemsPager!!.currentDetailPage as TWXDetailPageArticle).currentPageNumber
        } else {
            startupPageNumber
        }

    /**
     * Pages that aren't articles report 0 pages.
     */
    private val pageNumberCount: Int
        get() = if (itemsPager!!.currentDetailPage is TWXDetailPageArticle) {
            (itemsPager!!.currentDetailPage as TWXDetailPageArticle).pageNumberCount
        } else {
            0
        }

    private fun goBack() {
        // Records the collection as a browse view before the base back handling runs.
        TWXNewAnalyticsService.getInstance(this)!!
            .trackCollectionIdView(
                collection,
                project,
                "browse",
                firebaseAnalytics
            )
        super.onBackDispatched()
    }

}
