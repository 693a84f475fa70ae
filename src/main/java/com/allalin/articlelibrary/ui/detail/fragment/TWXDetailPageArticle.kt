/*
 * Detail fragment for an article package. Once content is complete, it parses the article XML on
 * the IO dispatcher. Back on the main thread it builds a TWXPageCollectionViewController, puts its
 * view in mainLayout and jumps to pageNumber. As the page adapter's listener, it resolves element
 * files against the item's local folder and routes PDF and other links. It keeps one ExoPlayer per
 * element id. Engine events are turned into analytics with a 1-based page number. A null
 * controller means the pages are not built yet; onCreateLoadView resets it so a later completion
 * builds them again.
 */
package com.allalin.articlelibrary.ui.detail.fragment

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.detail.article.TWXPageCollectionViewController
import com.allalin.articlelibrary.ui.detail.article.util.TWXFile
import com.allalin.articlelibrary.ui.detail.article.util.TWXPdfUtil
import com.allalin.articlelibrary.ui.detail.tasks.TWXArticleXmlProcessTask
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.models.TWXAction
import com.allalin.pageslibrary.models.TWXButton
import com.allalin.pageslibrary.models.TWXImageSequence
import com.allalin.pageslibrary.models.TWXMovie
import com.allalin.pageslibrary.models.TWXSound
import com.allalin.pageslibrary.models.TWXTwixlElement
import com.allalin.pageslibrary.models.TWXWebviewer
import com.allalin.pageslibrary.models.background.TWXBackgroundImage
import com.allalin.pageslibrary.models.background.TWXTumb
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.views.movie.TWXMoviePlayer
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Detail page of an article package: reads its pages and shows them with the page engine; the elements' files,
 * links, movies and analytics come back here.
 */
class TWXDetailPageArticle : TWXDetailPage(), TWXArticleRecyclerPageAdapter.AdapterListener, TWXCallbackAnalyticEvent {

    companion object {
        @JvmStatic
        fun newInstance(
            position: Int,
            project: TWXProject?,
            collection: TWXCollection?,
            collectionStyle: TWXCollectionStyle?,
            contentId: String?,
            page_number: Int,
            preloadContentIds: List<String>?
        ): TWXDetailPageArticle {
            // Arguments are stored by withArguments from the base page.
            return withArguments(TWXDetailPageArticle(), position, project, collection, collectionStyle, contentId, page_number, preloadContentIds)
        }
    }

    /** Implemented by the screen hosting the article pages. */
    interface PageListener {
        fun refresh(callback: TWXCallback?)
    }

    /**
     * Registered at construction, as fragments must do before they start; results are ignored.
     */
    private val launcher = registerForActivityResult(StartActivityForResult()) { }
    private var controller: TWXPageCollectionViewController? = null
    /**
     * One player per element id, released on unbind or in onDestroy.
     */
    private val players = HashMap<String, ExoPlayer>()

    val currentPageNumber: Int
        get() = controller?.currentPageNumber ?: pageNumber

    val pageNumberCount: Int
        get() = controller?.pageCount ?: 0

    fun scrollToPage(pageNumber: Int) {
        // Stored so a controller built later opens at this page.
        this.pageNumber = pageNumber
        controller?.scrollToPage(pageNumber)
    }

    override fun onCreateLoadView() {
        // Clearing the controller lets the next completion build the pages again.
        controller = null
        super.onCreateLoadView()
    }

    override fun onCreateContentCompleteView() {
        // The loading view is removed even when the checks below return early.
        if (mainLayout != null && loadingLayout != null) {
            mainLayout!!.removeView(loadingLayout)
        }
        // Stops a second build while one controller exists or with no context.
        if (controller != null || activityContext == null) return
        super.onCreateContentCompleteView()
        // The folder is read on the main thread, before the coroutine starts.
        val articleFolder = contentItem!!.localPath(activityContext!!)
        CoroutineScope(Dispatchers.IO).launch {
            // A parse exception is logged and handled the same way as no pages.
            val pages = try {
                TWXArticleXmlProcessTask(articleFolder).call()
            } catch (e: Exception) {
                TWXLogger.error(e)
                null
            }
            withContext(Dispatchers.Main) {
                // Checked again after the parse: the context may be gone, or another call may have
                // built a controller meanwhile.
                if (activityContext == null || controller != null) return@withContext
                // A null or empty page list shows the no-content error instead.
                if (pages.isNullOrEmpty()) {
                    onContentItemError(getString(R.string.error_no_content_available))
                    return@withContext
                }
                val newController = TWXPageCollectionViewController(
                    activityContext!!, launcher, pages, this@TWXDetailPageArticle, this@TWXDetailPageArticle,
                    twxWebViewListener, TWXReaderSettings.audioPlaysInBackground()
                )
                controller = newController
                // Taps on the pager toggle the navigation tools.
                newController.pager.onClickListener = View.OnClickListener { onDetailPageToggleNavigationTools() }
                mainLayout!!.removeAllViews()
                mainLayout!!.addView(
                    newController.view,
                    RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                )
                // An out-of-range stored page is ignored by the controller.
                newController.scrollToPage(pageNumber)
            }
        }
    }

    override fun onPause() {
        // The controller pauses before the fragment does and resumes after it.
        controller?.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        controller?.onResume()
    }

    override fun onDestroy() {
        // Every player still held is released before the fragment goes.
        for (player in players.values) player.release()
        players.clear()
        super.onDestroy()
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    /** A file of the article package as a URL; web URLs stay as they are. */
    private fun fileUrl(file: String?): String {
        if (TWXTwixlElement.isValidWebUrl(file)) return file!!
        return Uri.fromFile(File(contentItem!!.localPath(activityContext!!), file ?: "")).toString()
    }

    //region AdapterListener =====================================
    override fun getBackgroundUrl(image: TWXBackgroundImage, scale: Double): String = fileUrl(image.file)

    override fun getTumbUrl(tumb: TWXTumb): File? {
        // Uses the first background image among the thumbnail's parent's elements; none gives
        // null.
        val background = tumb.parent?.elements?.firstOrNull { it is TWXBackgroundImage } as TWXBackgroundImage? ?: return null
        return File(contentItem!!.localPath(activityContext!!), background.file)
    }

    /**
     * An empty normal image gives null.
     */
    override fun getButtonNormalUrl(button: TWXButton): String? = if (button.normal.isEmpty()) null else fileUrl(button.normal)

    override fun getButtonClickUrl(button: TWXButton): String? = button.click?.let { fileUrl(it) }

    override fun onButtonClicked(action: TWXAction) {
        // Actions without a URL do nothing.
        val url = action.url ?: return
        // A linked PDF opens in the PDF viewer, downloaded first when it is on the web.
        if (Uri.parse(url).path?.endsWith(".pdf", ignoreCase = true) == true && activity != null) {
            TWXPdfUtil.handlePdf(requireActivity(), this, launcher, url, 0)
            return
        }
        onLoadURL(url, false)
    }

    override fun getVideoUrlPlayer(movie: TWXMovie): String = fileUrl(movie.file)

    override fun getSoundUrlPlayer(sound: TWXSound): String = fileUrl(sound.file)

    /**
     * index must lie within the sequence's images.
     */
    override fun getImageSequenceUrl(sequence: TWXImageSequence, index: Int): String = fileUrl(sequence.images[index])

    override fun getWebviewUrl(webviewer: TWXWebviewer): String {
        if (TWXTwixlElement.isValidWebUrl(webviewer.url)) return webviewer.url!!
        return TWXFile.getWebviewUrl(webviewer.url ?: "", File(contentItem!!.localPath(activityContext!!)))
    }

    override fun onPlay(player: Player?, twxTwixlElement: TWXTwixlElement?) {}

    override fun onPause(player: Player?, twxTwixlElement: TWXTwixlElement?) {}

    /** The movie goes on full screen where it is now, looping and with controls as the element says. */
    override fun onFullscreenClicked(player: TWXMoviePlayer?, twxTwixlElement: TWXTwixlElement?) {
        // Only movie elements go full screen; others are ignored.
        val movie = twxTwixlElement as? TWXMovie ?: return
        val exoPlayer = player?.player
        // The inline player is paused, and its position (0 without a player) is handed to the
        // full-screen screen.
        exoPlayer?.pause()
        TWXNavigator.navigateToFullscreenMovie(
            requireActivity(), 0, movie.id, exoPlayer?.currentPosition ?: 0L, player?.url,
            player?.transitionName, movie.isShowControls, movie.isReturnToPosterFrame, movie.isLoop
        )
    }

    override fun getMovieHolderPlayer(element: TWXTwixlElement?): Player? {
        if (element == null || activityContext == null) return null
        // The first request for an element creates its player; later requests reuse it.
        return players.getOrPut(element.id) { ExoPlayer.Builder(activityContext!!).build() }
    }

    override fun unbindMovieHolderPlayer(element: TWXTwixlElement?): Boolean {
        // An element with no player, or a null element, returns false.
        val player = players.remove(element?.id) ?: return false
        player.release()
        return true
    }

    override fun onArticlePageException(e: Exception?) {
        TWXLogger.error(e)
    }
    //endregion ==================================================

    /** The page engine's events, counted against the article page shown (1-based). */
    override fun callback(event: String, name: String?) {
        val context = activityContext ?: return
        val analytics = TWXNewAnalyticsService.getInstance(context) ?: return
        // The controller counts from 0, so the third page (index 2) is reported as 3.
        val page = currentPageNumber + 1
        // Events other than these three are not tracked.
        when (event) {
            "view-button" -> analytics.trackViewButton(project!!, collection, contentItem, page, name ?: "")
            "view-movie" -> analytics.trackViewMovie(project!!, collection, contentItem, page, name ?: "")
            "view-sound" -> analytics.trackViewSound(project!!, collection, contentItem, page, name ?: "")
        }
    }
}
