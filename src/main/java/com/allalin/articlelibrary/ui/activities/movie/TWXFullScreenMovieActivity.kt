/*
 * Plays one movie URL full screen through an ExoPlayer shown in a TWXMoviePlayer view, configured
 * entirely from intent extras. onCreate builds the player, inflates and configures the view, loads
 * the URL, and seeks to a saved or starting position. Only then does it set the content and hide
 * the status bar. The playback position survives recreation through onSaveInstanceState and the
 * PLAYER_POSITION key. The activity closes when the full-screen button is tapped, or when playback
 * ends and the poster-frame flag was set. onDestroy releases the player.
 */
package com.allalin.articlelibrary.ui.activities.movie

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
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
import androidx.media3.exoplayer.ExoPlayer
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity
import com.allalin.pageslibrary.R
import com.allalin.pageslibrary.views.movie.TWXMoviePlayer

class TWXFullScreenMovieActivity : TWXBaseActivity(), TWXMoviePlayer.FullScreenListener, Player.Listener {

    companion object {
        /**
         * Bundle key for the playback position in milliseconds. It is written in
         * onSaveInstanceState and read back in onCreate when the activity is recreated.
         */
        private const val PLAYER_POSITION = "player.position"
    }

    /* Player */
    private var exoPlayer: ExoPlayer? = null
    /**
     * Taken from "movie.poster_frame". When true, reaching the end of playback finishes the
     * activity.
     */
    private var returnToPoster: Boolean = false
    /**
     * View inflated from simple_exo_player. Its root view becomes the activity's content.
     */
    private var player: TWXMoviePlayer? = null

    override fun onDatabaseError(e: java.lang.Exception?) {}

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // Must run before setContentView, which happens only at the end of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        /* Exoplayer */
        exoPlayer = ExoPlayer.Builder(this).build()

        /* Load intent */
        val id = intent.getStringExtra("movie.player.id")
        val uri = intent.getStringExtra("movie.player.uri")
        // Defaults to 0 when the extra is absent, and is used only on a fresh start, never after
        // recreation.
        val startPosition = intent.getLongExtra("movie.player.position", 0)

        /* Movie settings */
        val transition = intent.getStringExtra("movie.transition")
        val loop = intent.getBooleanExtra("movie.loop", false)

        returnToPoster = intent.getBooleanExtra("movie.poster_frame", false)
        val controller = intent.getBooleanExtra("movie.movie_controls", true)

        /* Create new player */
        player = layoutInflater.inflate(R.layout.simple_exo_player, null) as TWXMoviePlayer
        player!!.setPlayerControlViews()

        /* Add the exoplayer to the playerview */
        player!!.setPlayer(exoPlayer)

        /* Configure colors etc */
        player!!.setTopBarMode(TWXMoviePlayer.TOP_BAR_MODE_SHOW)
        // Whatever resize value the intent carries, or 0 without one, is passed to the view
        // unchanged.
        player!!.setResizeMode(intent.getIntExtra("movie.resize", 0))
        // Playback controls are shown unless the caller passes false.
        player!!.setUseController(controller)
        player!!.setBackgroundColor(Color.BLACK)

        player!!.setFullScreenIcon(com.allalin.articlelibrary.R.drawable.ic_fullscreen_exit)
        player!!.setFullScreenListener(this)

        // This registration is what routes state changes to onPlaybackStateChanged below.
        exoPlayer!!.addListener(this)

        // With no URI nothing is loaded or seeked, but the empty player view is still shown.
        if (uri != null) {
            // The loop flag only chooses between REPEAT_MODE_ALL and REPEAT_MODE_OFF. The other
            // loadUrl arguments are the same in both branches.
            if (loop) {
                player!!.loadUrl(uri, true, Player.REPEAT_MODE_ALL, false)
            } else {
                player!!.loadUrl(uri, true, Player.REPEAT_MODE_OFF, false)
            }

            // A non-null bundle means the activity was recreated, so the saved position wins over
            // the intent's. For example, a saved 42000 ms is used even if the intent said 10000. A
            // bundle without the key yields 0.
            if (bundle != null) {
                val savedPosition = bundle.getLong(PLAYER_POSITION)
                player!!.goTo(savedPosition)
            } else {
                player!!.goTo(startPosition)
            }
        }

        /* Set transition name */
        player!!.setTransitionName(transition)

        /* Set content */
        setContentView(player!!.rootView)

        // API 30 and later hide the status bar through the insets controller. Older versions use
        // the deprecated full-screen window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window?.insetsController?.hide(WindowInsets.Type.statusBars())
        } else {
            @Suppress("DEPRECATION")
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    /**
     * Releases the ExoPlayer and detaches it from the view. Nulling the field makes the let block
     * in onSaveInstanceState skip saving.
     */
    override fun onDestroy() {
        super.onDestroy()
        exoPlayer!!.release()
        exoPlayer = null
        player!!.setPlayer(null)
    }

    /**
     * A position is stored only while an ExoPlayer exists.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        exoPlayer?.let {
            outState.putLong(PLAYER_POSITION, it.currentPosition)
        }
        super.onSaveInstanceState(outState)
    }

    /* Fullscreen clicked */
    override fun onFullscreenClicked(player: TWXMoviePlayer?) {
        finish()
    }

    /* Exo Listener */
    override fun onAudioAttributesChanged(audioAttributes: AudioAttributes) {}

    /**
     * This and the other empty Player.Listener overrides ignore their events. Only
     * onPlaybackStateChanged acts.
     */
    override fun onAudioSessionIdChanged(audioSessionId: Int) {}

    override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {}

    override fun onCues(cues: List<Cue>) {}

    override fun onCues(cueGroup: CueGroup) {}

    override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {}

    override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) {}

    override fun onEvents(player: Player, events: Player.Events) {}

    override fun onIsLoadingChanged(isLoading: Boolean) {}

    override fun onIsPlayingChanged(isPlaying: Boolean) {}

    override fun onLoadingChanged(isLoading: Boolean) {}

    override fun onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs: Long) {}

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {}

    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {}

    override fun onMetadata(metadata: Metadata) {}

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {}

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}

    /**
     * Logs every state change. Only STATE_ENDED closes the activity, and only when returnToPoster
     * is set. A looping movie under REPEAT_MODE_ALL restarts instead of ending, so this close
     * applies to non-looping playback.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        TWXLogger.info("PLAYER STATE" + playbackState)
        if (playbackState == Player.STATE_ENDED) {
            if (returnToPoster) {
                finish()
            }
        }
    }

    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {}

    /**
     * Playback errors are ignored: the activity stays open and shows no message of its own.
     */
    override fun onPlayerError(error: PlaybackException) {}

    override fun onPlayerErrorChanged(error: PlaybackException?) {}

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {}

    override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) {}

    override fun onPositionDiscontinuity(reason: Int) {}

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
    }

    override fun onRenderedFirstFrame() {}

    override fun onRepeatModeChanged(repeatMode: Int) {}

    override fun onSeekBackIncrementChanged(seekBackIncrementMs: Long) {}

    override fun onSeekForwardIncrementChanged(seekForwardIncrementMs: Long) {}

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}

    override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) {}

    override fun onSurfaceSizeChanged(width: Int, height: Int) {}

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {}

    override fun onTracksChanged(tracks: Tracks) {}

    override fun onTrackSelectionParametersChanged(trackSelectionParameters: TrackSelectionParameters) {}

    override fun onVideoSizeChanged(videoSize: VideoSize) {}

    override fun onVolumeChanged(volume: Float) {}
}
