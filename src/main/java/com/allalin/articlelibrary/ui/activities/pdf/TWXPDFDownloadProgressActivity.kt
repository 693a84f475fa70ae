package com.allalin.articlelibrary.ui.activities.pdf

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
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
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.databinding.LayoutLoadingCollectionBinding
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity
import com.allalin.articlelibrary.ui.activities.base.TWXMenuItemsClickListener
import com.allalin.articlelibrary.util.categories.TWXString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.squareup.picasso.Picasso

class TWXPDFDownloadProgressActivity : TWXBaseActivity(), TWXMenuItemsClickListener,
    TWXDownloadSubscribe.TWXDownloaderSubscriber {
    /**
     * Filled by the query in getTitleText, then used there to transform the table-of-contents
     * title.
     */
    private var itemStyle: TWXItemStyle? = null
    private lateinit var layoutLoadingCollectionBinding: LayoutLoadingCollectionBinding
    private var coverThumbnail: String? = null
    /**
     * Set the first time the PDF controller is opened; reloadData and onDownloadArticleUpdate both
     * check it, so a finished download and an already-downloaded check cannot open the viewer
     * twice.
     */
    var isStarted: Boolean = false
    /**
     * Taken from the "page_number" extra, default 0, and passed to the PDF controller.
     */
    var pageNumber: Int = 0
    /**
     * Written on the IO dispatcher in reloadData and read right after on Main within the same
     * coroutine.
     */
    var isDownloaded: Boolean = false
    /**
     * True from onCreate until a completed, failed or canceled update arrives; while false, later
     * updates are ignored.
     */
    private var isSubscribed = false
    private var isCanceled = false

    /**
     * Registered as a field initializer so registration happens before the activity starts, which
     * the activity result API requires; paywall, project reload, viewer and menu navigations all
     * report back to handleLauncherResult.
     */
    private val launcher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) { result ->
            handleLauncherResult(result)
        }

    /**
     * Looks up the item style in the database and passes the resulting title to callback from
     * onResult.
     */
    private fun getTitleText(callback: TWXCallbackWithResult<String?>) {
        TWXDatabaseHelper.executeTask(
            this,
            object : RoomCallback<Any?> {
                override fun executeQuery(db: TWXDatabase): TWXItemStyle? {
                    // With no content item the query returns null, so onResult falls back to the
                    // empty title.
                    val item = contentItem ?: return null
                    return db.itemStyleDao()!!
                        .getById(project?.id, item.id)
                }

                override fun onResult(result: Any?) {
                    itemStyle = result as TWXItemStyle?
                    val tocStyle = itemStyle?.tocStyle
                    val contentItem = this@TWXPDFDownloadProgressActivity.contentItem
                    // Picks the styled table-of-contents title when the style, its tocStyle and
                    // the item all exist, the plain item title when only the item exists, and ""
                    // otherwise; a present tocStyle must carry a non-null tocTitleTextTransform or
                    // the !! throws.
                    val output: String? = if (itemStyle != null && tocStyle != null && contentItem != null) {
                        val processed = TWXString.remapString(tocStyle.tocTitleText, contentItem.textLibrary)
                        itemStyle!!.transformString(processed, tocStyle.tocTitleTextTransform!!)
                    } else if (contentItem != null) {
                        contentItem.title
                    } else {
                        ""
                    }
                    callback.callback(output)
                }
            },
        )
    }

    /**
     * The launcher contract carries no request code, so the code and message are read from the
     * returned intent's extras instead.
     */
    private fun handleLauncherResult(result: ActivityResult) {
        val intentResult = result.data
        val requestCode = intentResult?.extras?.getInt(TWXActivityKit.REQUEST_CODE)
        var paidCollectionId =
            intentResult?.extras?.getString("com.allalin.twixlreader.COLLECTION_ID")

        if (result.resultCode == RESULT_OK && requestCode == TWXActivityKit.K_PAYWALL_REQUEST_CODE) {
            // A missing message extra reads as 2, which takes the else branch below and finishes
            // with that message.
            val message = intentResult!!.getIntExtra("com.allalin.twixlreader.MESSAGE", 2)

            // Messages 1 and 11 both refresh project, collection and item from the database first;
            // onResult then reloads the whole project for 1, or marks the copies free and reruns
            // the gate for 11.
            if (message == 1 || message == 11) {
                TWXDatabaseHelper.executeTask(this, object : RoomCallback<Any?> {
                    override fun executeQuery(db: TWXDatabase): Void? {
                        val projectsDao = db.projectsDao()!!
                        project = projectsDao.getProjectById(project?.id)

                        val collectionsDao = db.collectionsDao()!!
                        collection = collectionsDao.getById(collection?.id)
                        collection?.paidCollectionId?.takeIf { it.isNotEmpty() }?.let {
                            val paidCollection = db.collectionsDao()!!.getById(collection?.paidCollectionId)
                            if (paidCollection != null && paidCollection.isFree == true) {
                                paidCollectionId = paidCollection.id
                            }
                        }

                        val itemsDao = db.itemDao()!!
                        // Requires contentItem to be set; a null item throws here on the database
                        // thread.
                        contentItem = itemsDao.getById(contentItem!!.id)

                        return null
                    }

                    override fun onResult(result: Any?) {
                        if (message == 1) {
                            reloadProject()
                            setReloadData(true)
                        } else {
                            // With both in-memory copies marked free, the isFree conditions in
                            // reloadData stop sending the user back to the paywall; the
                            // isPurchased conditions still apply.
                            contentItem!!.isFree = true
                            collection!!.isFree = true
                            reloadData()
                        }
                    }
                })
            } else {
                onBackDispatched()
                TWXActivityKit.finishWithMessage(message, this, collection, contentItem)
            }
        } else if (!paidCollectionId.isNullOrEmpty()) {
            val data = Intent()
            data.putExtra("com.allalin.twixlreader.COLLECTION_ID", paidCollectionId)
            setResult(RESULT_OK, data)
            finish()
        } else {
            // Any other result that carries data refreshes the records, then finishes with the
            // "error" extra if one is present or reruns reloadData; a result without data finishes
            // with MESSAGE_JUST_BACK.
            if (intentResult != null) {
                TWXDatabaseHelper.executeTask(this, object : RoomCallback<Any?> {
                    override fun executeQuery(db: TWXDatabase): Void? {
                        val projectsDao = db.projectsDao()!!
                        project = projectsDao.getProjectById(project?.id)

                        val collectionsDao = db.collectionsDao()!!
                        collection = collectionsDao.getById(collection?.id)

                        if (contentItem != null) {
                            val itemDao = db.itemDao()!!
                            contentItem = itemDao.getById(contentItem!!.id)
                        }

                        return null
                    }

                    override fun onResult(result: Any?) {
                        val error = intentResult.getStringExtra("error")
                        if (error != null) {
                            TWXActivityKit.finishWithError(error, this@TWXPDFDownloadProgressActivity)
                        } else {
                            reloadData()
                        }
                    }
                })
            } else {
                TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_JUST_BACK, this)
            }
        }
    }

    /**
     * Runs 4 seconds after a download check starts; it reveals the bar and percentage label that
     * reloadData hid and stops the shimmer.
     */
    private fun showLoading() {
        layoutLoadingCollectionBinding.shimmerView.stopShimmer()
        layoutLoadingCollectionBinding.progressBar.visibility = View.VISIBLE
        layoutLoadingCollectionBinding.textView.visibility = View.VISIBLE
    }

    /**
     * Routes the current item: to the paywall when any of the four access conditions fails,
     * otherwise to the viewer or a new download.
     */
    fun reloadData() {
        val item = contentItem
        val collection = collection
        // Reviewer mode lifts only the isFree conditions, never the isPurchased ones; for example,
        // a free item in an unpurchased collection still goes to the paywall, and a collection
        // whose isFree is null throws on the !!.
        if ((item != null && !item.isPurchased(this)) ||
            (item != null && !item.isFree && !TWXReaderSettings.isReviewerMode()) ||
            (collection != null && !collection.isPurchased(this)) ||
            (collection != null && !collection.isFree!! && !TWXReaderSettings.isReviewerMode())
        ) {
            TWXNavigator.navigateToPayWall(
                1,
                project,
                collection,
                contentItem,
                false,
                this,
                launcher,
            )
            // The loading views are hidden while the paywall is in front of them.
            layoutLoadingCollectionBinding.shimmerView.hideShimmer()
            layoutLoadingCollectionBinding.progressBar.visibility = View.GONE
            layoutLoadingCollectionBinding.textView.visibility = View.GONE
        } else if (item != null) {
            val activity = this
            layoutLoadingCollectionBinding.shimmerView.startShimmer()
            // The bar starts at 1 of 100 with the label "1 %" so it is not empty once showLoading
            // reveals it.
            layoutLoadingCollectionBinding.progressBar.max = 100
            layoutLoadingCollectionBinding.progressBar.setProgress(1, true)
            layoutLoadingCollectionBinding.textView.text = "1 %"
            layoutLoadingCollectionBinding.progressBar.visibility = View.GONE
            layoutLoadingCollectionBinding.textView.visibility = View.GONE

            // The progress views only appear when loading takes longer than 4 seconds
            Handler(Looper.getMainLooper()).postDelayed({
                this@TWXPDFDownloadProgressActivity.showLoading()
            }, 4000)

            // Download state is read off the main thread, and navigation or the download request
            // happens back on Main. Exceptions are printed and end the activity with their error.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val downloaded = contentItem!!.isDownloaded(this@TWXPDFDownloadProgressActivity)
                    isDownloaded = downloaded

                    val manager = TWXDownloadManager.getJobManager(activity)!!
                    val downloading = manager.isDownloadingArticle(contentItem!!.id)

                    withContext(Dispatchers.Main) {
                        // An article that is already downloaded or still downloading opens in the
                        // viewer and this screen closes; otherwise a download starts, and its
                        // progress comes back through onDownloadArticleUpdate.
                        if (isDownloaded || downloading) {
                            if (!isStarted) {
                                isStarted = true
                                TWXNavigator.navigateToPDFControllerForContentItem(project!!, activity.collection, contentItem, pageNumber, activity, launcher)
                                finish()
                            }
                        } else {
                            // Requires project and collection to be non-null; a null throws here
                            // and the catch below finishes with that error.
                            TWXDownloadManager.getJobManager(activity)!!.downloadArticle(contentItem!!.id, project!!, activity.collection!!, contentItem!!, false)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    withContext(Dispatchers.Main) {
                        TWXActivityKit.finishWithError(e.message ?: e.toString(), this@TWXPDFDownloadProgressActivity)
                    }
                }
            }
        }
    }

    /**
     * Reloads the project through the navigator with the shared launcher, so its result also
     * reaches handleLauncherResult.
     */
    fun reloadProject() {
        TWXNavigator.reloadProject(project, false, true, this, launcher)
    }

    /**
     * Same reload as reloadProject but with the caller's launcher, and it also flags the data for
     * reloading.
     */
    override fun forceFullReloadWithHUD(launcher: ActivityResultLauncher<Intent>) {
        TWXNavigator.reloadProject(project, false, true, this, launcher)
        setReloadData(true)
    }

    /**
     * Subscribes before reloadData can start a download, so no progress update is missed; the
     * binding is inflated before reloadData runs because reloadData writes to the loading views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isSubscribed = true
        TWXDownloadSubscribe.subscribe(this)

        val intent = intent
        val intentExtras = intent.extras

        // On API 33 and later the type-checked getParcelable is used, and the untyped form below
        // it is used on older versions; the extras bundle itself must be present or the !! throws.
        contentItem = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intentExtras!!.getParcelable(
                "contentItem",
                TWXContentItem::class.java,
            )
        } else {
            intentExtras!!.getParcelable("contentItem")
        }

        project = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intentExtras.getParcelable("project", TWXProject::class.java)
        } else {
            intentExtras.getParcelable("project")
        }

        collection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intentExtras.getParcelable(
                "collection",
                TWXCollection::class.java,
            )
        } else {
            intentExtras.getParcelable("collection")
        }

        pageNumber = intent.getIntExtra("page_number", 0)
        coverThumbnail = intent.getStringExtra("cover.thumbnail")

        getTitleText(object : TWXCallbackWithResult<String?> {
            override fun callback(result: String?) {
                configureWithProject(project, true, result)
            }
        })

        if (project != null) {
            // The status bar takes a darkened version of the project's navigation bar background
            // color.
            var statusBarColor = TWXColorKit.parseColor(project!!.navBarBackgroundColor)
            statusBarColor = TWXColorKit.darkenColor(statusBarColor)

            val window = window
            // From API 35 the status bar color setter no longer applies, so the color is painted
            // on the decor view behind the bars instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                @Suppress("DEPRECATION")
                window.statusBarColor = statusBarColor
            } else {
                window.decorView.setBackgroundColor(statusBarColor)
            }

            // A light status color gets the light system UI setting; otherwise the dark setting is
            // applied only when getSystemUIDark reports true.
            if (TWXColorKit.colorIsLight(statusBarColor)) {
                TWXActivityKit.setSystemUILight(this)
            } else if (TWXActivityKit.getSystemUIDark(this)) {
                TWXActivityKit.setSystemUIDark(this)
            }
        }

        layoutLoadingCollectionBinding = LayoutLoadingCollectionBinding.inflate(
            layoutInflater,
        )
        setContentView(layoutLoadingCollectionBinding.root)

        // The collection style is kept in this callback's own field because executeQuery returns
        // null; it is loaded only when both project and collection are known.
        TWXDatabaseHelper.executeTask(this, object : RoomCallback<Any?> {
            private var style: TWXCollectionStyle? = null

            override fun executeQuery(db: TWXDatabase): Any? {
                if (project != null && collection != null) {
                    style = db.collectionStyleDao()!!
                        .getFromCollectionStyleId(project?.id, collection?.collectionStyleId)
                }
                return null
            }

            override fun onResult(result: Any?) {
                var backgroundColor = Color.WHITE
                if (style != null) {
                    backgroundColor = TWXColorKit.parseColor(style!!.backgroundColor)
                }

                // Passes the style's background color, or white when no style was found, to the
                // overload that loads the cover.
                this@TWXPDFDownloadProgressActivity.onCreate(backgroundColor)

                if (style != null) {
                    layoutLoadingCollectionBinding.progressBar.setIndicatorColor(
                        *intArrayOf(TWXColorKit.parseColor(style!!.textColor)),
                    )
                    layoutLoadingCollectionBinding.progressBar.setBackgroundTintList(
                        ColorStateList.valueOf(
                            TWXColorKit.parseColor(style!!.backgroundColor),
                        ),
                    )
                    layoutLoadingCollectionBinding.progressBar.setProgressTintList(
                        ColorStateList.valueOf(
                            TWXColorKit.parseColor(style!!.textColor),
                        ),
                    )
                    // The track uses the text color passed to parseColor with 0.1, the same way
                    // the fallback branch below passes black.
                    layoutLoadingCollectionBinding.progressBar.setTrackColor(
                        TWXColorKit.parseColor(
                            style!!.textColor!!,
                            .1,
                        ),
                    )
                    layoutLoadingCollectionBinding.textView.setTextColor(
                        TWXColorKit.parseColor(
                            style!!.textColor,
                        ),
                    )
                } else {
                    layoutLoadingCollectionBinding.progressBar.setIndicatorColor(Color.BLACK)
                    layoutLoadingCollectionBinding.progressBar.setBackgroundTintList(
                        ColorStateList.valueOf(
                            Color.WHITE,
                        ),
                    )
                    layoutLoadingCollectionBinding.progressBar.setProgressTintList(
                        TWXColorKit.setButtonColorTint(
                            Color.BLACK,
                            Color.BLACK,
                            Color.BLACK,
                        ),
                    )
                    layoutLoadingCollectionBinding.progressBar.setTrackColor(TWXColorKit.parseColor(Color.BLACK, .1))
                    layoutLoadingCollectionBinding.textView.setTextColor(Color.BLACK)
                }
            }
        })

        reloadData()
    }

    /**
     * Loads the cover into the image view through Picasso with a default placeholder, sized from
     * the view's current width and height, and sets both backgrounds; contentItem and project must
     * be non-null.
     */
    private fun onCreate(backgroundColor: Int) {
        val requestManager = Picasso.get()
        val coverUrl = contentItem!!.getCoverImageUrl(
            !project!!.offlineMode,
            layoutLoadingCollectionBinding.imageView.width,
            layoutLoadingCollectionBinding.imageView.height,
        )
        val builder = requestManager.load(coverUrl)
        builder.placeholder(R.drawable.default_image)
        builder.into(layoutLoadingCollectionBinding.imageView, null)
        layoutLoadingCollectionBinding.container.setBackgroundColor(backgroundColor)
        layoutLoadingCollectionBinding.imageView.setBackgroundColor(
            TWXColorKit.parseColor(
                ContextCompat.getColor(this, com.allalin.pdflibrary.R.color.dark_gray),
                .05,
            ),
        )
    }

    /**
     * Assumes a non-null exception; a null e throws on the !!.
     */
    override fun onDatabaseError(e: Exception?) {
        TWXAlerter.showError(e!!.message, this)
    }

    /**
     * Unsubscribing here covers the case where no completion, error or cancel update arrived
     * before the activity was destroyed.
     */
    override fun onDestroy() {
        TWXDownloadSubscribe.remove(this)
        super.onDestroy()
    }

    override fun onDetailPageHideTOC() {}

    override fun onDetailPageToggleTOC() {}

    /**
     * Ignores updates for other articles or after unsubscribing; for example, an update with
     * progress 42 sets the bar to 42 and the label to "42 %".
     */
    override fun onDownloadArticleUpdate(update: TWXArticleUpdate) {
        if (!isSubscribed || isCanceled) {
            return
        }

        if (update.item.id != contentItem!!.id) {
            return
        }

        layoutLoadingCollectionBinding.progressBar.setProgress(update.progress, true)
        layoutLoadingCollectionBinding.textView.text = "${update.progress} %"

        // On completion it unsubscribes first, so no later update reaches the views, and opens the
        // viewer only if reloadData has not already done so.
        if (update.stage == TWXArticleUpdate.STAGE_ARTICLE_COMPLETED) {
            isSubscribed = false
            TWXDownloadSubscribe.remove(this)

            if (!isStarted) {
                isStarted = true
                TWXNavigator.navigateToPDFControllerForContentItem(project!!, collection, contentItem, pageNumber, this, launcher)
                layoutLoadingCollectionBinding.shimmerView.stopShimmer()
            }
        } else if (update.stage == TWXArticleUpdate.STAGE_ARTICLE_ERROR || update.stage == TWXArticleUpdate.STAGE_ARTICLE_CANCELED) {
            isSubscribed = false
            TWXDownloadSubscribe.remove(this)

            try {
                if (update.throwable != null && update.throwable!!.message != null) {
                    TWXLogger.error(update.item.id + "ERROR", update.throwable)
                }
                finish()
            } catch (e: Exception) {
                TWXLogger.error(e)
            }
        }
    }

    override fun onDownloadFailed(update: TWXArticleUpdate) {}

    override fun onDownloadOfflineComplete(downloadId: String) {}

    /**
     * Menu handling is delegated to TWXActivityKit with this activity's launcher, collection and
     * item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return TWXActivityKit.onOptionsItemSelected(this, launcher, this, item, null, collection, contentItem)
    }
}
