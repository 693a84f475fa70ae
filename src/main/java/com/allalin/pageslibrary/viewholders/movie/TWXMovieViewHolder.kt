/*
 * Shows one movie, web-viewer or sound element of an article page in a media3-based player view,
 * and drives its poster fade, autoplay, tap and lifecycle behaviour. onBind gets a Player and the
 * media URL from the adapter's listener, sets up the view for the element's kind, and loads the
 * URL with the view hidden at alpha 0. Playback starts from a tap through onClick, or from
 * onBackgroundIsLoaded: sounds call onClick at once, and movies call it after a per-movie delay on
 * a Timer. onReset and onPause pause, hide the view and cancel any pending timer, and onDestroy
 * hands the player back and detaches listeners. The flags wasPlaying, shouldMovieResume and
 * forcePause carry state between these callbacks.
 */
package com.allalin.pageslibrary.viewholders.movie

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.media3.common.AudioAttributes
import androidx.media3.common.DeviceInfo
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.ui.AspectRatioFrameLayout

import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.databinding.SimpleExoPlayerBinding
import com.allalin.pageslibrary.helper.TWXAudioFocusHelper
import com.allalin.pageslibrary.models.TWXMovie
import com.allalin.pageslibrary.models.TWXSound
import com.allalin.pageslibrary.models.TWXTwixlElement
import com.allalin.pageslibrary.models.TWXWebviewer
import com.allalin.pageslibrary.models.interfaces.IVideoViewHolder
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder
import com.allalin.pageslibrary.views.movie.TWXMoviePlayer

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holder for a TWXMoviePlayer view. It listens to the player's exceptions, playback state, taps,
 * fullscreen clicks and play or pause reports, and forwards most of them to the adapter's listener
 * together with the currently bound element.
 */
class TWXMovieViewHolder(context: Context,
                         private val audioPlaysInBackground: Boolean,
                         onAnalyticEventListener: TWXCallbackAnalyticEvent) : TWXBaseArticleViewHolder<TWXMoviePlayer, TWXTwixlElement>(
    context, defineTWXMovie(context, onAnalyticEventListener)
), TWXMoviePlayer.ExceptionListener, Player.Listener, TWXMoviePlayer.FullScreenListener, IVideoViewHolder, View.OnClickListener, TWXMoviePlayer.OnPlayListener {

    /**
     * Set in onBind and used for every listener call, so callbacks that reach adapter!! before the
     * first bind throw.
     */
    private var adapter: TWXArticleRecyclerPageAdapter? = null
    private var element: TWXTwixlElement? = null
    /**
     * Becomes true once playback has been started by the autoplay path or by tapping a sound.
     * onBackgroundIsLoaded uses it so autoplay is not scheduled twice, and onReset clears it.
     */
    private var wasPlaying = false
    /**
     * Pending resume for the movie fade-in. It is set when the fade starts and consumed at the
     * fade's end, so a reset during the fade clears it and the movie stays paused.
     */
    private var shouldMovieResume = false
    /**
     * Set only by the audio-focus loss callback, so the onPause it triggers really pauses a
     * background sound. That onPause resets it to false.
     */
    private var forcePause = false
    /**
     * Pending delayed autoplay for a movie. It is cancelled and nulled in onReset and onPause, so
     * a delayed onClick cannot fire after the page has left.
     */
    private var timer: Timer? = null

    companion object {
        /**
         * Length in milliseconds of both the poster fade-in in onClick and the fade-out in
         * onPlaybackStateChanged.
         */
        const val POSTER_FRAME_ANIMATION_DURATION = 500
    }

    /**
     * The shutter and the background are set to fully transparent ARGB, so only the video surface
     * shows once alpha is raised. Because the holder is never recycled, it keeps its own view and
     * player binding.
     */
    init {
        baseView?.setExceptionListener(this)

        baseView?.onPlayListener = this
        baseView?.setShutterBackgroundColor(0x00000000)
        baseView?.setBackgroundColor(0x00000000)

        setIsRecyclable(false)
    }

    override fun getId(): String {
        // Needs onBind to have run first, because the !! throws while no element is bound.
        return element!!.id
    }

    override val isPlaying: Boolean
        get() = baseView!!.isPlaying()

    /**
     * Handles every element kind in the same way: it swaps in the element's player, then loads the
     * URL with a loop flag of 1 or 0 taken from isLoop.
     */
    override fun onBind(element: TWXTwixlElement, adapter: TWXArticleRecyclerPageAdapter?, doubleTap: Boolean) {
        super.onBind(element, adapter, doubleTap)

        this.adapter = adapter

        // Clear out the previous player and its listener
        if (baseView?.player != null) {
            // The old player is detached before the listener's new one is attached, so events from
            // a player that belongs to another element never reach this holder.
            baseView.player?.removeListener(this)
            baseView.player = null
        }

        // The adapter is required here, and the !! throws if it is null.
        baseView?.player = adapter!!.getListener().getMovieHolderPlayer(element)
        baseView?.setFullScreenListener(this)
        baseView?.videoId = element!!.id
        baseView?.contentDescription = element!!.id

        this.element = element

        when (element) {
            is TWXMovie -> {

                baseView!!.setAnalyticParameters("view-movie", element.analyticsName.toString(), element.isAutoplay)

                val videoUrl = adapter!!.getListener().getVideoUrlPlayer(element)

                baseView.isTWXSound = false
                baseView.tag = "movie_" + element.id
                baseView.setControllerAutoShow(false)
                baseView.setUseController(element.isShowControls)
                baseView.setTopBarMode(TWXMoviePlayer.TOP_BAR_MODE_HIDE)
                // loadUrl takes the loop flag as an int, for example isLoop true gives 1.
                val loop = if (element.isLoop) 1 else 0

                // Only movies that return to the poster frame listen for the end of playback
                if (element.isReturnToPosterFrame) {
                    // Registering this holder is what lets onPlaybackStateChanged fade the movie
                    // back to its poster at the end. Other movies never get STATE_ENDED here.
                    baseView.player?.addListener(this)
                } else {
                    baseView.player?.removeListener(this)
                }

                // The movie starts invisible, and the tap listener set below is what fades it in
                // through onClick.
                baseView.alpha = 0f
                baseView.setOnClickListener(this)
                baseView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                baseView.loadUrl(videoUrl, false, loop, false)
            }

            is TWXWebviewer -> {
                val webViewerUrl = adapter!!.getListener().getWebviewUrl(element)
                // Unlike movies and sounds, a web viewer is shown at once with its controller and
                // a close-capable top bar, and no tap listener is set.
                baseView?.setTopBarMode(TWXMoviePlayer.TOP_BAR_MODE_WITHOUT_CLOSE)
                baseView?.isTWXSound = false

                baseView?.loadUrl(webViewerUrl, false, 0, false)
                baseView?.showController()

                baseView?.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
                baseView?.setUseController(true)
                baseView?.setVisibility(View.VISIBLE)
            }

            is TWXSound -> {
                baseView!!.setAnalyticParameters("view-sound", element.analyticsName.toString(), element.isAuto)

                val soundUrl = adapter!!.getListener().getSoundUrlPlayer(element)

                // Sounds are kept invisible with no controller, and taps on the view toggle play
                // and pause in onClick.
                baseView.isTWXSound = true
                baseView.tag = "sound_" + element.id
                baseView.setTopBarMode(TWXMoviePlayer.TOP_BAR_MODE_HIDE)
                val loop = if (element.isLoop) 1 else 0

                baseView.loadUrl(soundUrl, false, loop, true)
                baseView.setOnClickListener(this)
                baseView.setBackgroundColor(0x00000000)
                baseView.alpha = 0f
                baseView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
                baseView.setUseController(false)
            }
        }
    }

    override fun onAudioAttributesChanged(audioAttributes: AudioAttributes) {
        //not implemented
    }

    /**
     * Player exceptions are passed to the adapter's listener as page exceptions.
     */
    override fun onVideoException(e: PlaybackException?) {
        adapter!!.getListener().onArticlePageException(e)
    }

    // Listener that ignores all player events
    private val listener: Player.Listener = object : Player.Listener {
        override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {
            //not implemented
        }

        override fun onEvents(player: Player, events: Player.Events) {
            //not implemented
        }

        override fun onIsLoadingChanged(isLoading: Boolean) {
            //not implemented
        }

        override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
            //not implemented
        }

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
            //not implemented
        }

        override fun onPlayerError(error: PlaybackException) {
            //not implemented
        }

        override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
            // not implemented
        }

        override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) {
            // not implemented
        }

        override fun onMetadata(metadata: Metadata) {
            //not implemented
        }

        override fun onRepeatModeChanged(repeatMode: Int) {
            //not implemented
        }

        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
            //not implemented
        }

        override fun onTracksChanged(tracks: Tracks) {
            //not implemented
        }

        override fun onAudioAttributesChanged(audioAttributes: AudioAttributes) {
            //not implemented
        }

        override fun onAudioSessionIdChanged(audioSessionId: Int) {
            //not implemented
        }

        @Deprecated("Deprecated in Java")
        override fun onLoadingChanged(isLoading: Boolean) {
            // not used
        }

        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            // not used
        }

        @Deprecated("Deprecated in Java")
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // not used
        }

        override fun onSeekForwardIncrementChanged(seekForwardIncrementMs: Long) {
            //not implemented
        }

        override fun onSeekBackIncrementChanged(seekBackIncrementMs: Long) {
            //not implemented
        }

        override fun onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs: Long) {
            //not implemented
        }

        override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) {
            //not implemented
        }

        override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {
            //not implemented
        }

        override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
            // not used
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            // not used
        }

        override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) {
            // not used
        }

        override fun onVolumeChanged(volume: Float) {
            //not implemented
        }

        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            // not used
        }

        override fun onPlaybackStateChanged(state: Int) {
        }

        override fun onPlayerErrorChanged(error: PlaybackException?) {
            // not used
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            // not used
        }

        @Deprecated("Deprecated in Java")
        override fun onPositionDiscontinuity(reason: Int) {
            // not used
        }

        override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) {
            // not used
        }

        override fun onCues(cueGroup: CueGroup) {
            // not used
        }

        override fun onSurfaceSizeChanged(width: Int, height: Int) {
            // not used
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            // not used
        }

        override fun onRenderedFirstFrame() {
            // not used
        }

        @Deprecated("Deprecated in Java")
        override fun onCues(cues: MutableList<Cue>) {
            // not used
        }
    }

    /**
     * Called by a real tap, or with a null view by the autoplay path. For a movie it fades the
     * view in; for a sound it toggles playback; for anything else it resumes from the start.
     */
    override fun onClick(view: View?) {
        if (element is TWXMovie) { // A single tap on a movie poster
            // Alpha 1 means the fade-in has already finished, so a second call does nothing.
            if (baseView!!.alpha == 1f) {
                // movie should be playing, dafuqn? abort!
                return
            }

            baseView.alpha = 0f
            // Taps are removed while the movie shows, so they cannot restart the fade. onReset or
            // the end-of-playback fade restores them.
            baseView.setOnClickListener(null) // remove click
            shouldMovieResume = true
            baseView.animate().alpha(1f).setDuration(POSTER_FRAME_ANIMATION_DURATION.toLong())
                .setListener(object : AnimatorListenerAdapter() {
                    // A cancelled fade takes the same path as a finished one, so the view ends
                    // fully visible and playback still resumes.
                    override fun onAnimationCancel(animation: Animator) {
                        onAnimationEnd(animation)
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        baseView.alpha = 1f
                        if (shouldMovieResume) {
                            resume()
                            shouldMovieResume = false
                        }

                        // The seek to 0 follows the resume, so playback always restarts from the
                        // beginning instead of from where it was last paused.
                        baseView.goTo(0)
                    }
                }).start()
        } else if (element is TWXSound) {
            if (isPlaying) {
                pause()
            } else {
                resume()

                baseView?.goTo(0)

                // Marks the sound as started, so a later onBackgroundIsLoaded does not start it
                // again.
                wasPlaying = true
            }
        } else {
            // Dafuq, who taps on a webviewer...
            resume()
            baseView?.goTo(0)
        }
    }

    /**
     * Returns the holder to its unplayed state: flags cleared, playback paused and rewound, and,
     * for movies, the poster shown again with taps re-enabled.
     */
    public override fun onReset(articleHasChanged: Boolean, data: Any?) {
        wasPlaying = false
        shouldMovieResume = false
        pause()
        baseView?.goTo(0)

        if (element is TWXMovie) {
            baseView?.setOnClickListener(this)
            baseView?.alpha = 0f
        }

        // Cancel timer if there is one.
        try {
            if (timer != null) {
                timer!!.cancel()
                timer = null
            }
        } catch (e: Exception) {
            // Shouldn't happen, just in case.
        }
    }

    override fun onDestroy() {
        // Gives the element's player back to the listener. The Boolean result is not used.
        if (adapter != null && element != null) adapter!!.getListener().unbindMovieHolderPlayer(element)

        baseView?.onPlayListener = null
        baseView?.player?.removeListener(this)
        baseView?.player = null
    }

    /**
     * Autoplay entry point. It runs only while wasPlaying is false and the element is an autoplay
     * movie (isAutoplay) or an auto sound (isAuto).
     */
    override fun onBackgroundIsLoaded() {
        if (!wasPlaying && (element is TWXSound && (element as TWXSound).isAuto || element is TWXMovie && (element as TWXMovie).isAutoplay)) {
            if (element is TWXMovie && !wasPlaying) {
                val movie = element as TWXMovie

                // TimerTask runs on the Timer's own thread, so onClick is sent to the main
                // dispatcher before it touches the view.
                val task: TimerTask = object : TimerTask() {
                    override fun run() {
                        CoroutineScope(Dispatchers.Main).launch { onClick(null) }
                    }
                }
                timer = Timer()
                // delay is in seconds, so for example a delay of 2 schedules the fade-in after
                // 2000 ms, and a delay of 0 schedules it at once.
                timer!!.schedule(task, movie.delay.toLong() * 1000)
                // Set when the timer is scheduled, not when it fires, so repeated background loads
                // during the delay schedule nothing more.
                wasPlaying = true
            } else if (element is TWXSound && !wasPlaying) {
                onClick(null)
            }
        } else if (wasPlaying && baseView!!.alpha > 0f && element !is TWXSound) {
            // A movie that was already revealed is made visible again.
            baseView.visibility = View.VISIBLE
        }
    }

    override fun play() {
        baseView?.resume()
    }

    override fun resume() {
        baseView?.resume()
    }

    override fun pause() {
        baseView?.pause()
    }

    /**
     * Unlike pause, this also rewinds to the start.
     */
    override fun stop() {
        baseView?.pause()
        baseView?.goTo(0)
    }

    /**
     * For a sound that may keep playing in the background, this requests audio focus and returns
     * without pausing. Losing focus later re-enters this method with forcePause set, and that call
     * takes the normal pause path.
     */
    override fun onPause() {
        if (element is TWXSound && audioPlaysInBackground && !forcePause) {
            TWXAudioFocusHelper.setAudioFocus(context, object : TWXAudioFocusHelper.TWXAudioFocusCallback {
                override fun onPauseAudio() {
                    forcePause = true
                    onPause()
                }

                override fun onResumeAudio() {
                }
            })
            return
        } else {
            // Cleared here, so the next lifecycle pause of a background sound goes back to
            // requesting focus.
            forcePause = false
        }

        TWXAudioFocusHelper.abandonAudioFocus()

        pause()

        wasPlaying = isPlaying
        baseView?.alpha = 0f

        // Autoplaying media that do not loop are rewound so they start again from the beginning,
        // while looping media keep their position.
        if (element is TWXMovie && (element as TWXMovie).isAutoplay && !(element as TWXMovie).isLoop) {
            baseView?.goTo(0)
        } else if (element is TWXSound && (element as TWXSound).isAuto && !(element as TWXSound).isLoop) {
            baseView?.goTo(0)
        }

        // Cancel timer if there is one.
        try {
            if (timer != null) {
                timer!!.cancel()
                timer = null
            }
        } catch (e: Exception) {
            // Shouldn't happen, just in case.
        }
    }

    /**
     * Only releases audio focus. Playback is not restarted here.
     */
    override fun onResume() {
        TWXAudioFocusHelper.abandonAudioFocus()
    }

    /**
     * Pauses and drops the player from the view, but keeps this holder registered as its listener.
     * onBind removes that listener on the next bind.
     */
    override fun onUnBind() {
        pause()
        baseView?.player = null
    }

    @Deprecated("Deprecated in Java")
    override fun onCues(cues: MutableList<Cue>) {
        //not implemented
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        //not implemented
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {
        //not implemented
    }

    @Deprecated("Deprecated in Java")
    override fun onLoadingChanged(isLoading: Boolean) {
        //not implemented
    }

    override fun onPositionDiscontinuity(reason: Int) {
        //not implemented
    }

    override fun onRenderedFirstFrame() {
        //not implemented
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        //not implemented
    }

    override fun onPlayerErrorChanged(error: PlaybackException?) {
        //not implemented
    }

    override fun onTracksChanged(tracks: Tracks) {
        //not implemented
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        //not implemented
    }

    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
        //not implemented
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        //not implemented
    }

    @Suppress("DEPRECATION")
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        //not implemented
    }

    override fun onPlayerError(error: PlaybackException) {
        //not implemented
    }

    /**
     * Reached only for return-to-poster movies, the only ones onBind registers for. It fades a
     * fully revealed movie back to alpha 0, then restores the tap listener, rewinds and pauses, so
     * the next tap replays from the poster.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_ENDED) { // this only applies in case of a return poster frame only movie
            if (element is TWXMovie) {
                val movie = element as TWXMovie

                if (movie.isReturnToPosterFrame && !movie.isLoop) {
                    if (baseView!!.alpha == 1f) {
                        baseView.alpha = 1f
                        baseView.animate().alpha(0f).setDuration(POSTER_FRAME_ANIMATION_DURATION.toLong())
                            .setListener(object : AnimatorListenerAdapter() {
                                // A cancelled fade-out still finishes the poster reset, in the
                                // same way as in onClick.
                                override fun onAnimationCancel(animation: Animator) {
                                    onAnimationEnd(animation)
                                }

                                override fun onAnimationEnd(animation: Animator) {
                                    baseView.alpha = 0f
                                    baseView.setOnClickListener(this@TWXMovieViewHolder) // set click here
                                    baseView.goTo(0)
                                    pause()
                                }
                            }).start()
                    }
                }
            }
        }
    }

    /**
     * Reports playback starting to the adapter's listener with the underlying Player and the bound
     * element. player must not be null.
     */
    override fun onPlay(player: TWXMoviePlayer?) {
        if (adapter != null && adapter!!.getListener() != null) {
            adapter!!.getListener().onPlay(player!!.player, element)
        }
    }

    override fun onPause(player: TWXMoviePlayer?) {
        if (adapter != null && adapter!!.getListener() != null) {
            adapter!!.getListener().onPause(player!!.player, element)
        }
    }

    /**
     * A rescale is treated as a lifecycle pause, and its end only releases audio focus through
     * onResume.
     */
    override fun onStartRescale() {
        onPause()
    }

    override fun onEndRescale() {
        onResume()
    }

    /**
     * Safe calls here mean a missing adapter or listener skips the callback, with no exception
     * thrown.
     */
    override fun onFullscreenClicked(player: TWXMoviePlayer?) {
        adapter?.getListener()?.onFullscreenClicked(player, element)
    }

    /**
     * Supplies, per element, the URLs and the Player this holder uses, and receives play, pause
     * and fullscreen reports. onBind takes the Player from getMovieHolderPlayer, and onDestroy
     * hands it back through unbindMovieHolderPlayer.
     */
    interface MovieViewHolderListener {
        fun getVideoUrlPlayer(movie: TWXMovie): String

        fun getSoundUrlPlayer(sound: TWXSound): String
        fun onPlay(player: Player?, twxTwixlElement: TWXTwixlElement?)
        fun onPause(player: Player?, twxTwixlElement: TWXTwixlElement?)
        fun onFullscreenClicked(player: TWXMoviePlayer?, twxTwixlElement: TWXTwixlElement?)

        fun getMovieHolderPlayer(element: TWXTwixlElement?): Player?
        fun unbindMovieHolderPlayer(element: TWXTwixlElement?): Boolean
    }
}

/**
 * Builds the view the holder wraps from simple_exo_player, so it has the fit, fill and close
 * controls; context must not be null or this throws.
 */
fun defineTWXMovie(context: Context?, onAnalyticEventListener: TWXCallbackAnalyticEvent?): TWXMoviePlayer {
    val movie = SimpleExoPlayerBinding.inflate(LayoutInflater.from(context!!)).videoPlayerView
    // The analytics listener is attached only when one is given.
    onAnalyticEventListener?.let { movie.setOnViewAnalyticEvent(it) }
    return movie
}
