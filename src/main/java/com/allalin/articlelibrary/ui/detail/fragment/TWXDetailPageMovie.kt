/*
 * Detail fragment for a movie item. On completion it chooses the downloaded file when present,
 * otherwise the item's content URL. It builds an ExoPlayer and a TWXMoviePlayer view and places
 * the view in mainLayout. Download updates for this item copy the streaming address into
 * contentItem. The player is paused on unload and pause and released on reload and destroy. Full
 * screen continues from the current position.
 */
package com.allalin.articlelibrary.ui.detail.fragment

import android.graphics.Color
import android.net.Uri
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.pageslibrary.R
import com.allalin.pageslibrary.views.movie.TWXMoviePlayer
import java.io.File

/**
 * Detail page of a movie item: plays the downloaded file, or the address the download handed back, and opens it
 * full screen on request.
 */
class TWXDetailPageMovie : TWXDetailPage(), TWXMoviePlayer.FullScreenListener {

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
        ): TWXDetailPageMovie {
            return withArguments(TWXDetailPageMovie(), position, project, collection, collectionStyle, contentId, page_number, preloadContentIds)
        }
    }

    /**
     * Built together in onCreateContentCompleteView and cleared together by releasePlayer; a
     * non-null player means the view is built.
     */
    private var exoPlayer: ExoPlayer? = null
    var player: TWXMoviePlayer? = null

    override fun onDownloadArticleUpdate(articleUpdate: TWXArticleUpdate) {
        // A movie that is not kept offline completes with the address to stream from.
        if (articleUpdate.stage == TWXArticleUpdate.STAGE_ARTICLE_COMPLETED && articleUpdate.item.id == contentItem?.id) {
            contentItem!!.contentUrlString = articleUpdate.item.contentUrlString
        }
        // The base page handles every update after the address is copied.
        super.onDownloadArticleUpdate(articleUpdate)
    }

    override fun onCreateLoadView() {
        // Releasing here lets the next completion build a fresh player.
        releasePlayer()
        super.onCreateLoadView()
    }

    override fun onCreateContentCompleteView() {
        if (mainLayout != null && loadingLayout != null) {
            mainLayout!!.removeView(loadingLayout)
        }
        // Stops a second build while a player exists or with no context.
        if (player != null || activityContext == null) return
        super.onCreateContentCompleteView()
        // A downloaded item plays from its local path. Otherwise the stream address is used; when
        // that is null, no player is built and the page stays empty.
        val url = if (contentItem!!.isDownloaded(activityContext!!)) {
            Uri.fromFile(File(contentItem!!.localPath(activityContext!!))).toString()
        } else {
            contentItem!!.contentUrlString
        } ?: return
        exoPlayer = ExoPlayer.Builder(activityContext!!).build()
        // Inflated with mainLayout for its layout parameters, but not attached until below.
        player = layoutInflater.inflate(R.layout.simple_exo_player, mainLayout, false) as TWXMoviePlayer
        player!!.setPlayerControlViews()
        player!!.setPlayer(exoPlayer)
        player!!.videoId = contentItem!!.id
        player!!.setTopBarMode(TWXMoviePlayer.TOP_BAR_MODE_HIDE)
        player!!.setBackgroundColor(Color.BLACK)
        player!!.setFullScreenListener(this)
        player!!.setOnClickListener { onDetailPageToggleNavigationTools() }
        // Loaded once, without repeat.
        player!!.loadUrl(url, false, Player.REPEAT_MODE_OFF, false)
        mainLayout!!.removeAllViews()
        mainLayout!!.addView(
            player,
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
    }

    /** Full screen takes over at the position reached here, with controls and without looping. */
    override fun onFullscreenClicked(moviePlayer: TWXMoviePlayer?) {
        val moviePlayerView = moviePlayer ?: return
        // The inline player is paused; its position (0 without a player) starts the full-screen
        // movie.
        exoPlayer?.pause()
        TWXNavigator.navigateToFullscreenMovie(
            requireActivity(), moviePlayerView.resizeMode, contentItem?.id, exoPlayer?.currentPosition ?: 0L,
            moviePlayerView.url, moviePlayerView.transitionName, true, false, false
        )
    }

    override fun onUnload() {
        // Pausing on unload and pause stops the sound of a page that is no longer shown.
        exoPlayer?.pause()
        super.onUnload()
    }

    override fun onPause() {
        exoPlayer?.pause()
        super.onPause()
    }

    override fun onDestroy() {
        releasePlayer()
        super.onDestroy()
    }

    private fun releasePlayer() {
        // The view is detached from the player before the player is released.
        player?.setPlayer(null)
        player = null
        exoPlayer?.release()
        exoPlayer = null
    }

    override fun onBackPressed(): Boolean {
        return false
    }
}
