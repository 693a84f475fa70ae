/*
 * An abstract detail-page fragment that reads its project, collection, style and content item id
 * from its arguments and loads that item from the Room database. It then either shows the content
 * at once or downloads it first behind a loading view. init runs from onCreateView: it fills the
 * fields, wires the pager wrapper and the activity as page delegate, and queries the database; the
 * query's onResult calls onLoad. onLoad checks download state on the IO dispatcher and, back on
 * the main thread, either subscribes and starts a download or goes straight to
 * onContentItemCompleted. Download updates then arrive through onDownloadArticleUpdate, which
 * drives the progress, completion and error views that subclasses extend.
 */
package com.allalin.articlelibrary.ui.detail.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.Picasso
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.download.TWXDownloadSubscribe
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXCustomVars
import com.allalin.articlelibrary.databinding.LayoutLoadingCollectionBinding
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDebugKit
import com.allalin.articlelibrary.kits.TWXJavaScriptKit
import com.allalin.articlelibrary.kits.TWXTranslationKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity
import com.allalin.articlelibrary.ui.detail.TWXDetailPageDelegate
import com.allalin.articlelibrary.ui.detail.TWXDetailViewPager
import com.allalin.articlelibrary.ui.error.TWXErrorWithButtonView
import com.allalin.articlelibrary.util.categories.TWXString
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Subclasses supply onBackPressed and may override onLoad, onCreateLoadView,
 * onCreateContentCompleteView and onUnload. The page registers itself as a download subscriber
 * only while its item is pending, and removes itself on completion, on a reported download error
 * and in onDestroy.
 */
abstract class TWXDetailPage : Fragment(), TWXDownloadSubscribe.TWXDownloaderSubscriber {

    companion object {
        /** The arguments every detail page reads, set on [f]. */
        @JvmStatic
        fun <T : TWXDetailPage> withArguments(
            f: T,
            position: Int,
            project: TWXProject?,
            collection: TWXCollection?,
            collectionStyle: TWXCollectionStyle?,
            contentId: String?,
            page_number: Int,
            preloadContentIds: List<String>?
        ): T {
            // These keys must match the ones init reads back. position and page_number are always
            // written here, so init's -1 default for position only comes into play when the
            // arguments were built some other way.
            val args = Bundle()
            try {
                args.putParcelable("project", project)
                args.putParcelable("collection", collection)
                args.putParcelable("style", collectionStyle)
                args.putString("contentItemId", contentId)
                args.putInt("position", position)
                args.putInt("page_number", page_number)
                // The cast succeeds only for null or an ArrayList. For any other List it throws,
                // the empty catch swallows the exception, and the bundle keeps every key put
                // before this line.
                args.putStringArrayList("preloadContentItemIds", preloadContentIds as java.util.ArrayList<String>?)
            } catch (e: Exception) {
            }
            // The bundle is attached even if a put above failed, so init still finds the keys that
            // were written.
            f.arguments = args
            return f
        }
    }
    var activityContext: Context? = null
    var contentItem: TWXContentItem? = null
    var itemStyle: TWXItemStyle? = null
    var collection: TWXCollection? = null
    var project: TWXProject? = null
    /**
     * Set only inside the database query in init, and only when activityContext is non-null at
     * that moment.
     */
    var contentItemLocalFolder: String? = null
        private set
    private var collectionStyle: TWXCollectionStyle? = null
    private var contentItemId: String? = null
    private var pageDelegate: TWXDetailPageDelegate? = null
    /**
     * Taken from the collection style's text colour in init, with Color.GRAY when there is no
     * style.
     */
    private var foregroundColor = 0
    var mainLayout: RelativeLayout? = null
    var loadingLayout: ConstraintLayout? = null
    var errorLayout: TWXErrorWithButtonView? = null
    private lateinit var layoutLoadingCollectionBinding: LayoutLoadingCollectionBinding
    /**
     * Holds the same value as contentItemId and is the key used to ask the download manager about,
     * and to pause, this page's download.
     */
    private var downloadTag: String? = null
    /**
     * Stays -1 when the arguments bundle has no "position" entry; init reports that case in debug
     * mode.
     */
    var position = 0
        private set
    private var inflater: LayoutInflater? = null
    var pageNumber = 0
    private var preloadContentItemIds: List<String>? = null
    /**
     * Registered as a property initializer because AndroidX requires result launchers to be
     * registered before the fragment is created. It is handed to the report-a-problem navigation,
     * and its result is ignored.
     */
    private val launcher = registerForActivityResult(StartActivityForResult()) { }

    var firebaseAnalytics: FirebaseAnalytics? = null
    var detailViewPager: TWXDetailViewPager? = null

    abstract fun onBackPressed(): Boolean

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The root of layout_detail_page is cast to RelativeLayout, so the layout's root must stay
        // a RelativeLayout.
        val view = inflater.inflate(R.layout.layout_detail_page, container, false)
        mainLayout = view as RelativeLayout
        activityContext = context
        this.inflater = inflater
        // init runs every time the view is created, so the database query and the preload
        // downloads are issued again whenever the view is recreated.
        init()
        try {
            // This is the only assignment of the lateinit binding, so any code path that touches
            // it before this line would throw.
            layoutLoadingCollectionBinding = LayoutLoadingCollectionBinding.inflate(layoutInflater, mainLayout, false)
        } catch (ignored: ClassCastException) {
        }
        return mainLayout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onCreateView in the fragment lifecycle, so firebaseAnalytics is already set
        // when init runs.
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
    }

    override fun onStart() {
        // onCreateView sets activityContext once; it is refreshed here on every start.
        activityContext = context
        super.onStart()
    }

    private fun init() {
        val bundle = arguments
        if (bundle != null) {
            // From API 33 the typed getParcelable overload is used; older versions fall back to
            // the deprecated untyped call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                project = bundle.getParcelable("project", TWXProject::class.java)
                collection = bundle.getParcelable("collection", TWXCollection::class.java)
                collectionStyle = bundle.getParcelable("style", TWXCollectionStyle::class.java)
            } else {
                @Suppress("DEPRECATION")
                project = bundle.getParcelable("project")
                @Suppress("DEPRECATION")
                collection = bundle.getParcelable("collection")
                @Suppress("DEPRECATION")
                collectionStyle = bundle.getParcelable("style")
            }
            contentItemId = bundle.getString("contentItemId")
            preloadContentItemIds = bundle.getStringArrayList("preloadContentItemIds")
            // -1 marks a missing position, checked a few lines below.
            position = bundle.getInt("position", -1)
            pageNumber = bundle.getInt("page_number", 0)
        }
        if (activity != null) {
            detailViewPager = TWXDetailViewPager(context)
            // Requires the hosting activity to contain a view with id my_viewpager and
            // collectionStyle to be non-null, since both are dereferenced with !!.
            detailViewPager!!.setViewPager2((activityContext as? Activity)!!.findViewById(R.id.my_viewpager))
            detailViewPager!!.defaultPagingEnabled = collectionStyle!!.allowSwipingInDetailView
        }
        downloadTag = contentItemId
        // If the activity does not implement the delegate, onLoadURL returns false and the
        // navigation-tool and swiping methods below do nothing.
        if (activity is TWXDetailPageDelegate) {
            pageDelegate = activity as TWXDetailPageDelegate?
        }
        // Reported only in debug mode and only inside TWXDetailCollectionActivity; otherwise a
        // missing position is silent.
        if (position == -1 && activity is TWXDetailCollectionActivity &&
            TWXDebugKit.isDebugMode
        ) {
            (activity as TWXBaseCollectionActivity).displayError("PLEASE GIVE POSITION IN ARGUMENTS")
        }
        foregroundColor = collectionStyle?.let { TWXColorKit.parseColor(it.textColor) } ?: Color.GRAY
        // A contentItem assigned before the view is created skips the database query entirely.
        if (contentItem == null) {

            // executeQuery does the database work; onResult then applies the toolbar padding, the
            // cover image and the navigation-tool state before calling onLoad.
            TWXDatabaseHelper.executeTask(activityContext, object : RoomCallback<Boolean> {
                private var isDownloading = false
                override fun executeQuery(database: TWXDatabase): Boolean? {
                    contentItem = database.itemDao()!!.getById(contentItemId)

                    // Records the visit by stamping lastVisit and writing the item back through
                    // insert.
                    contentItem!!.lastVisit = Date()
                    database.itemDao()!!.insert(contentItem!!)
                    // The item style is looked up by project id and item id only when none was
                    // assigned earlier.
                    if (itemStyle == null) {
                        itemStyle =
                            database.itemStyleDao()!!
                                .getById(
                                    project!!.id,
                                    contentItem!!.id
                                )
                    }
                    if (activityContext != null) {
                        isDownloading =
                            TWXDownloadManager.getJobManager(activityContext!!)!!.isDownloadingArticle(downloadTag!!)
                        contentItemLocalFolder = contentItem!!.localFolder(activityContext!!)
                    }
                    // Returns whether the item is downloaded; onLoad checks this state again
                    // itself.
                    return contentItem!!.isDownloaded(activityContext!!)
                }

                override fun onResult(result: Boolean?) {
                    applyToolbarSpaceIfNeeded()
                    // The cover URL is built from the loading image view's current width and
                    // height and the negation of the project's offlineMode flag. The default image
                    // stays in place until it loads.
                    Picasso.get()
                        .load(contentItem!!.getCoverImageUrl(!project!!.offlineMode, layoutLoadingCollectionBinding.imageView.width, layoutLoadingCollectionBinding.imageView.height))
                        .apply {
                            placeholder(R.drawable.default_image)
                        }.into(
                            layoutLoadingCollectionBinding.imageView,
                            null
                        )
                    onLoad()

                    // Only the page currently visible in the pager changes the navigation tools:
                    // they are hidden for indesign-article and image items and shown for every
                    // other type.
                    if (detailViewPager!!.isFragmentVisible(this@TWXDetailPage)) {
                        if (contentItem?.contentType.equals("indesign-article", true) ||
                            contentItem!!.contentType.equals("image", true)
                        ) {
                            onDetailPageHideNavigationTools()
                        } else {
                            onDetailPageShowNavigationTools()
                        }
                    }
                }
            })
        } else {
            // On this path the database is not touched, so lastVisit is not updated and itemStyle
            // stays as assigned.
            applyToolbarSpaceIfNeeded()
            onLoad()
        }

        // For each preload id, a download starts only if that item is neither downloaded nor
        // already being downloaded.
        if (preloadContentItemIds?.isNotEmpty() == true) {
            CoroutineScope(Dispatchers.IO).launch {
                TWXDatabaseHelper.executeTask(activityContext, object : RoomCallback<Any> {

                    override fun executeQuery(database: TWXDatabase): Any? {
                        for (item in preloadContentItemIds!!) {
                            val contentItem = database.itemDao()!!.getById(item)
                            val isDownloading =
                                TWXDownloadManager.getJobManager(activityContext!!)!!
                                    .isDownloadingArticle(item)
                            // The item is fetched again for each preload id, so the downloaded
                            // check always uses the stored record.
                            if (!contentItem?.isDownloaded(activityContext!!)!! && !isDownloading) {
                                TWXDownloadManager.getJobManager(activityContext!!)!!
                                    .downloadArticle(
                                        item,
                                        project!!,
                                        collection!!,
                                        contentItem,
                                        false
                                    )
                            }
                        }
                        return null
                    }

                    // Nothing needs to happen once the preload checks finish.
                    override fun onResult(result: Any?) {

                    }
                })
            }
        }
    }

    // Reserves space below the toolbar so content does not underlap it.
    private fun applyToolbarSpaceIfNeeded() {
        // This is called both from the query's onResult and from the pre-set item path, so it
        // waits until an item and a context exist.
        if (contentItem == null || activityContext == null) return

        // fixed layout content is skipped
        if (isFixedLayoutContent(contentItem?.contentType)) {
            return
        }

        // The top padding is replaced, not added to, so repeated calls still leave exactly one
        // toolbar height.
        mainLayout?.let { layout ->
            val toolbarHeight = toolbarHeightPx(activityContext!!)
            // Always add space below toolbar
            layout.setPadding(
                layout.paddingLeft,
                toolbarHeight,
                layout.paddingRight,
                layout.paddingBottom
            )
        }
    }

    /**
     * Matching ignores case, so "PDF" counts. A null contentType matches none of the types and
     * yields false.
     */
    private fun isFixedLayoutContent(contentType: String?): Boolean {
        return contentType.equals("indesign-article", ignoreCase = true) ||
            contentType.equals("image", ignoreCase = true) ||
            contentType.equals("pdf", ignoreCase = true)
    }

    /**
     * Uses the theme's actionBarSize, resolving references. If the attribute is missing it falls
     * back to 56 dp; for example, density 2.625 gives 147 px.
     */
    private fun toolbarHeightPx(context: Context): Int {
        val tv = TypedValue()
        return if (context.theme.resolveAttribute(R.attr.actionBarSize, tv, true)) {
            TypedValue.complexToDimensionPixelSize(tv.data, context.resources.displayMetrics)
        } else {
            (56 * context.resources.displayMetrics.density).toInt()
        }
    }

    /**
     * Download checks run on the IO dispatcher; view changes run after switching to Main.
     */
    open fun onLoad() {
        val dbCoroutineScope = CoroutineScope(Dispatchers.IO)
        dbCoroutineScope.launch {
            // Without an item or a context the coroutine ends with no view change and no
            // subscription.
            if (contentItem == null || activityContext == null) return@launch
            val completed =
                contentItem!!.isDownloaded(activityContext!!)
            val isDownloading =
                TWXDownloadManager.getJobManager(activityContext!!)!!.isDownloadingArticle(downloadTag!!)
            withContext(Dispatchers.Main) {
                // The online-article comparison here is case-sensitive, unlike the checks
                // elsewhere. In this branch the item is missing, no job runs and the type is not
                // online-article, so the loader appears and the page subscribes. Only the visible
                // page locks orientation and starts the download; neighbouring pages show the
                // loader and wait.
                if (!completed && !isDownloading && !contentItem!!.contentType.equals("online-article")) {
                    // add a loader if the content is not downloaded yet and is not an online article
                    onCreateLoadView()
                    TWXDownloadSubscribe.subscribe(this@TWXDetailPage)
                    if (detailViewPager!!.isFragmentVisible(
                            this@TWXDetailPage
                        ) && activityContext != null
                    ) {
                        // The current orientation is locked while the download runs;
                        // onContentItemCompleted releases it.
                        orientationManager(true)
                        TWXDownloadManager.getJobManager(activityContext!!)!!.downloadArticle(
                            contentItem!!.id, project!!, collection!!,
                            contentItem!!, false
                        )
                    }
                } else if (!completed && !contentItem!!.contentType.equals("online-article")) {
                    // A job is already running for this tag. The page still shows the loader,
                    // subscribes and calls downloadArticle again whatever its visibility, without
                    // locking orientation.
                    TWXDownloadSubscribe.subscribe(this@TWXDetailPage)
                    onCreateLoadView()
                    TWXDownloadManager.getJobManager(activityContext!!)!!.downloadArticle(
                        contentItem!!.id, project!!, collection!!, contentItem!!,
                        false
                    )
                } else {
                    // Downloaded items and online articles go straight to the complete view.
                    onContentItemCompleted()
                }
            }
        }
    }

    /**
     * Handles STAGE_ARTICLE_ADDED by showing the loader.
     */
    private fun onContentItemAdded() {
        onCreateLoadView()
    }

    @SuppressLint("UseRequireInsteadOfGet")
    open fun onCreateLoadView() {
        // Any error view is detached from the layout and its reference dropped here. removeAllViews
        // below also detaches it from the layout.
        errorLayout?.let { mainLayout?.removeView(it) }
        errorLayout = null
        // Returns early when a loading view is already attached or the shimmer is running, so
        // repeated calls from onLoad and from download updates do not rebuild the view.
        if (loadingLayout != null) {
            return
        }
        if (layoutLoadingCollectionBinding.shimmerView.isShimmerStarted) {
            return
        }
        // The same binding root is reused every time, so there is at most one loading view per
        // page.
        loadingLayout = layoutLoadingCollectionBinding.root
        loadingLayout!!.setOnClickListener {
            onDetailPageToggleNavigationTools()
        }
        // Every child is removed, including any content a subclass placed earlier.
        mainLayout!!.removeAllViews()
        mainLayout!!.addView(loadingLayout)
        setColors()
        // The label starts as "1 %", and onContentItemProgress parses this label back, so the "N
        // %" format must be kept.
        layoutLoadingCollectionBinding.progressBar.max = 100
        layoutLoadingCollectionBinding.progressBar.setProgress(1, true)
        layoutLoadingCollectionBinding.textView.text = "1 %"
        layoutLoadingCollectionBinding.progressBar.visibility = View.GONE
        layoutLoadingCollectionBinding.textView.visibility = View.GONE

        // show the download progress after a delay
        Handler(Looper.getMainLooper()).postDelayed({
            // Runs 4000 ms after the loader is shown. It stops the shimmer and reveals the bar and
            // the percentage.
            layoutLoadingCollectionBinding.shimmerView.stopShimmer()
            layoutLoadingCollectionBinding.progressBar.visibility = View.VISIBLE
            layoutLoadingCollectionBinding.textView.visibility = View.VISIBLE
        }, 4000)

    }

    /**
     * The style's text colour drives the indicator, the progress tint and the label; its
     * background colour tints the bar background.
     */
    private fun setColors() {
        // add styling
        if (collectionStyle != null) {
            layoutLoadingCollectionBinding.progressBar.setIndicatorColor(
                TWXColorKit.parseColor(collectionStyle!!.textColor)
            )
            layoutLoadingCollectionBinding.progressBar
                .setBackgroundTintList(
                    ColorStateList.valueOf(
                        TWXColorKit.parseColor(collectionStyle!!.backgroundColor)
                    )
                )
            layoutLoadingCollectionBinding.progressBar
                .setProgressTintList(
                    ColorStateList.valueOf(
                        TWXColorKit.parseColor(collectionStyle!!.textColor)
                    )
                )
            // The track colour is set only for a non-null text colour, which is passed to
            // parseColor with 0.1.
            if (collectionStyle!!.textColor != null) {
                layoutLoadingCollectionBinding
                    .progressBar
                    .setTrackColor(
                        TWXColorKit.parseColor(
                            collectionStyle!!.textColor!!,
                            0.1
                        )
                    )
            }
            layoutLoadingCollectionBinding.textView.setTextColor(
                TWXColorKit.parseColor(collectionStyle!!.textColor)
            )
        } else {
            // With no collection style, the loader is drawn black on white.
            layoutLoadingCollectionBinding.progressBar.setIndicatorColor(Color.BLACK)
            layoutLoadingCollectionBinding.progressBar.setBackgroundTintList(
                ColorStateList.valueOf(
                    Color.WHITE
                )
            )
            layoutLoadingCollectionBinding.progressBar.setProgressTintList(
                TWXColorKit.setButtonColorTint(Color.BLACK, Color.BLACK, Color.BLACK)
            )
            layoutLoadingCollectionBinding.progressBar
                .setTrackColor(
                    TWXColorKit.parseColor(
                        Color.BLACK,
                        0.1
                    )
                )
            layoutLoadingCollectionBinding.textView.setTextColor(Color.BLACK)
        }
    }

    /**
     * Unsubscribes so that download updates stop reaching this page once it is destroyed.
     */
    override fun onDestroy() {
        // remove subscribe
        TWXDownloadSubscribe.remove(this)
        super.onDestroy()
    }

    /**
     * Pauses the download keyed by downloadTag; nothing in this class calls this method itself.
     */
    open fun onUnload() {
        if (activityContext != null) {
            // pause download
            TWXDownloadManager.getJobManager(activityContext!!)!!.pauseArticle(downloadTag!!)
        }
    }

    /**
     * Forwards custom-variable requests from page web views to the project's scripts and settings.
     */
    val twxWebViewListener: TWXWebViewListener = object : TWXWebViewListener {
        override fun onGetCustomVars(url: String, webView: WebView, context: Context) {
            try {
                // Failures are logged and do not reach the web view.
                TWXJavaScriptKit.runGetCustomVars(context, Uri.parse(url), webView, project!!)
            } catch (e: Exception) {
                TWXLogger.error(e)
            }
        }

        override fun onSetCustomVars(url: String, context: Context) {
            // reload starts as true, so a failure inside process still triggers a full reload.
            var reload = true
            try {
                reload = TWXCustomVars.getInstance().process(
                    context,
                    Uri.parse(url),
                    project!!.id
                )
            } catch (e: Exception) {
                TWXLogger.error(e)
            }
            if (reload) {
                // A full reload happens only when the context is one of these two activities; any
                // other context ignores reload.
                if (context is TWXBrowseCollectionActivity) {
                    val browseCollectionActivity = context
                    browseCollectionActivity.forceFullReloadWithHUD()
                } else if (context is TWXDetailCollectionActivity) {
                    val detailCollectionActivity = context
                    detailCollectionActivity.forceFullReloadWithHUD()
                }
            }
        }
    }

    /**
     * Returns the delegate's answer, or false when no delegate is set.
     */
    open fun onLoadURL(url: String?, isWebView: Boolean): Boolean {
        if (pageDelegate != null) {
            return pageDelegate!!.onLoadURL(url, contentItem, isWebView)
        }
        return false
    }

    fun onResetSwiping() {
        if (pageDelegate != null) {
            pageDelegate!!.onResetSwiping()
        }
    }

    /**
     * Each of these forwards to the delegate when one is set and otherwise does nothing.
     */
    fun onDetailPageShowNavigationTools() {
        if (pageDelegate != null) {
            pageDelegate!!.onDetailPageShowNavigationTools()
        }
    }

    fun onDetailPageHideNavigationTools() {
        if (pageDelegate != null) {
            pageDelegate!!.onDetailPageHideNavigationTools()
        }
    }

    fun onDetailPageToggleNavigationTools() {
        if (pageDelegate != null) {
            pageDelegate!!.onDetailPageToggleNavigationTools()
        }
    }

    override fun onDownloadArticleUpdate(articleUpdate: TWXArticleUpdate) {
        try {
            // Updates for other items are ignored. If contentItem is still null the !! throws, and
            // the catch below logs the exception.
            if (activity != null && articleUpdate.item.id == (contentItem!!.id)) {
                if (articleUpdate.stage == TWXArticleUpdate.STAGE_ARTICLE_ADDED) {
                    onContentItemAdded()
                } else if (articleUpdate.stage == TWXArticleUpdate.STAGE_ARTICLE_PROGRESS) {
                    onContentItemProgress(articleUpdate)
                } else if (articleUpdate.stage == TWXArticleUpdate.STAGE_ARTICLE_COMPLETED) {
                    // A completion first pushes the final progress and then shows the complete
                    // view.
                    onContentItemProgress(articleUpdate)
                    onContentItemCompleted()
                } else if (articleUpdate.stage == TWXArticleUpdate.STAGE_ARTICLE_CANCELED) {
                    // A cancellation without a throwable gets a fixed message. This path uses the
                    // string overload, which does not unsubscribe.
                    if (articleUpdate.throwable == null) {
                        onContentItemError("Job was cancelled")
                    } else {
                        onContentItemError(articleUpdate.throwable!!.message)
                    }
                } else if (articleUpdate.stage == TWXArticleUpdate.STAGE_ARTICLE_ERROR) {
                    // An error is shown only inside a TWXBaseCollectionActivity, only with a
                    // throwable, and only when its message is not an invalid-app-key exception.
                    if (activity is TWXBaseCollectionActivity &&
                        articleUpdate.throwable != null &&
                        !(activity as TWXBaseCollectionActivity).isInvalidAppKeyException(
                            articleUpdate.throwable!!.message
                        )
                    ) {
                        onContentItemError(articleUpdate)
                    }
                }
            }
        } catch (ex: java.lang.Exception) {
            TWXLogger.error(ex)
        }
    }

    /**
     * The page reacts only to onDownloadArticleUpdate; these two callbacks are left empty.
     */
    override fun onDownloadFailed(articleUpdate: TWXArticleUpdate) {}

    override fun onDownloadOfflineComplete(downloadId: String) {}

    /**
     * Logs the real message and unsubscribes, then shows the generic could-not-open string
     * formatted with "url".
     */
    private fun onContentItemError(articleUpdate: TWXArticleUpdate) {
        val message = articleUpdate.throwable!!.message
        TWXDownloadSubscribe.remove(this)
        if (context != null) {
            TWXLogger.error(message)
            onContentItemError(getString(R.string.error_could_not_open, "url"))
        }
    }

    fun onContentItemError(message: String?) {
        // Without an attached context no view is built.
        if (context == null) {
            return
        }
        TWXLogger.error(message)
        // A call made while an error view is present replaces that view, so an error reported
        // twice (one item's download can fail in several jobs) still shows.
        if (errorLayout != null) {
            mainLayout!!.removeView(errorLayout)
            errorLayout = null
        }
        // The title comes from titleText. The report button opens report-a-problem for this
        // project, collection and item through launcher.
        errorLayout = TWXErrorWithButtonView(
            activityContext,
            titleText,
            message,
            activityContext!!.getString(R.string.report_a_problem_report_button_title),
            object : TWXCallback {
                override fun callback() {
                    TWXNavigator.navigateToReportAProblemForProject(
                        project,
                        collection,
                        contentItem,
                        activity!!,
                        launcher
                    )
                }
            })
        errorLayout!!.configureWithCollection(project, collectionStyle)
        errorLayout!!.buttonVisibility = View.VISIBLE
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        // Placed below the action_overview view from the pdf library's resources; RelativeLayout
        // ignores the rule when no such sibling exists.
        params.addRule(RelativeLayout.BELOW, com.allalin.pdflibrary.R.id.action_overview)
        mainLayout!!.addView(errorLayout, params)
    }

    /**
     * Order: release the orientation lock back to the project's setting, stop receiving updates,
     * then let the subclass show content.
     */
    private fun onContentItemCompleted() {
        orientationManager(false)
        TWXDownloadSubscribe.remove(this)
        onCreateContentCompleteView()
    }

    /**
     * Progress only moves forward. With the label at "35 %", an update of 30 is ignored and an
     * update of 42 sets the bar to 42 and the label to "42 %".
     */
    private fun onContentItemProgress(articleUpdate: TWXArticleUpdate) {
        val textViewValue = layoutLoadingCollectionBinding.textView
        val id = textViewValue.text
        // Reads the current value back from the label text, which relies on the "N %" format set
        // in onCreateLoadView.
        val oldProgress = id.toString().replace(" %", "").toInt()
        if (articleUpdate.progress > oldProgress) {
            val newProgress = articleUpdate.progress
            layoutLoadingCollectionBinding.progressBar.setProgress(newProgress, true)
            layoutLoadingCollectionBinding.textView.text = "$newProgress %"
        }
    }

    /**
     * Locking keeps the sensor variant of the current orientation; landscape becomes
     * SENSOR_LANDSCAPE, which still allows both landscape rotations. Unlocking hands the choice to
     * TWXActivityKit with the project.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private fun orientationManager(lock: Boolean) {
        if (context != null) {
            val currentOrientation = requireContext().resources.configuration.orientation
            if (lock) {
                if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                } else {
                    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                }
            } else {
                if (activity != null) {
                    TWXActivityKit.setScreenOrientation(requireActivity(), project!!)
                }
            }
        }
    }

    /**
     * Stops and hides the shimmer and hides the progress views; overriding subclasses add the
     * actual content.
     */
    open fun onCreateContentCompleteView() {
        layoutLoadingCollectionBinding.shimmerView.stopShimmer()
        layoutLoadingCollectionBinding.shimmerView.hideShimmer()
        layoutLoadingCollectionBinding.progressBar.visibility =
            View.GONE
        layoutLoadingCollectionBinding.textView.visibility =
            View.GONE
    }

    /**
     * Requires activityContext to be set, so it cannot be called before onCreateView.
     */
    fun translate(key: Int): String {
        return TWXTranslationKit.translate(activityContext!!, key)
    }

    /**
     * Uses the item style's TOC title, remapped through the item's text library and transformed,
     * when both styles and the item exist. Otherwise it uses the item's non-empty title, and
     * otherwise an empty string.
     */
    private val titleText: String
        get() {
            var title = ""
            if (itemStyle != null &&
                itemStyle!!.tocStyle != null &&
                contentItem != null
            ) {
                title = itemStyle!!
                    .transformString(
                        TWXString.remapString(
                            itemStyle!!.tocStyle!!.tocTitleText,
                            contentItem!!.textLibrary
                        ),
                        itemStyle!!.tocStyle!!
                            .tocTitleTextTransform!!
                    )!!

            } else if (contentItem != null &&
                !contentItem!!.title.isNullOrEmpty()
            ) {
                title = contentItem!!.title!!
            }
            return title
        }
}
