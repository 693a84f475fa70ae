/*
 * Extends the Media3 player view with overlay buttons (fit, fill, close, fullscreen), seek and
 * play/pause commands, and touch-driven playback, reporting to listeners set by the host. init
 * caches the overlay views and routes their clicks to onClick, which notifies the fullscreen
 * listener, changes the resize mode or finishes the Activity. Every playback method does nothing
 * while no player is attached, so a player must be set before loadUrl, resume or pause take
 * effect. resume and pause toggle playWhenReady and notify onPlayListener, and resume also sends
 * the analytic event configured by setAnalyticParameters.
 */
package com.allalin.pageslibrary.views.movie

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

import com.allalin.pageslibrary.R
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent

open class TWXMoviePlayer : PlayerView, Player.Listener, View.OnClickListener
{
    // Cached by init; setResizeMode and setTopBarMode dereference these with !!, so the layout
    // must contain each id before either is called.
    private var viewFit: View? = null
    private var viewClose: View? = null
    private var imageFit: ImageView? = null
    private var imageClose: ImageView? = null
    private var imageFill: ImageView? = null

    // Set by setAnalyticParameters; while eventType is null, resume sends no analytic event.
    private var eventType: String? = null
    private var analyticName: String? = null
    private var isAutoPlay = false

    private var fullScreenListener: FullScreenListener? = null
    private var exceptionListener: ExceptionListener? = null
    private var onClickListener: OnClickListener? = null
    private var onViewMovieAnalyticEvent: TWXCallbackAnalyticEvent? = null

    private var detector: GestureDetector? = null

    // Gets onPlay from loadUrl (auto play only) and from resume, and onPause from pause.
    var onPlayListener: OnPlayListener? = null

    // Written only by loadUrl, before its player check, so it holds the last requested URL even
    // when nothing was loaded.
    var url: String? = null
        private set
    var videoId: String? = null
        set(id)
        {
            // The !! makes assigning null throw despite the nullable type; an id of "42" gives the
            // transition name "video_player_42".
            field = id!!
            transitionName = "video_player_$id"
        }
    // When true, a touch-down toggles play and pause instead of restarting a paused video.
    var isTWXSound = false

    constructor(context: Context) : this(context, null)
    {
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    {
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
    {
        // Runs after the PlayerView constructor has inflated its layout, so the lookups can find
        // the control views; the two shorter constructors reach it by delegation.
        init()
    }

    private fun init()
    {
        // A lookup yields null when the layout lacks the id; the safe calls here just skip such
        // views.
        findViewById<View?>(R.id.exo_fullscreen_mode)?.setOnClickListener(this)
        imageFill = findViewById<ImageView>(R.id.img_fill_size)
        imageFit = findViewById<ImageView>(R.id.img_fit_size)
        imageClose = findViewById<ImageView>(R.id.img_close)
        viewFit = findViewById<View>(R.id.view_fit)
        viewClose = findViewById<View>(R.id.view_close)

        imageFit?.setOnClickListener(this)
        imageClose?.setOnClickListener(this)
        imageFill?.setOnClickListener(this)
    }

    // Dispatches by view id; the close branch casts context to Activity, so it throws
    // ClassCastException when the view was built with any other context.
    override fun onClick(v: View)
    {
        if (v.id == R.id.exo_fullscreen_mode)
        {
            fullScreenListener?.onFullscreenClicked(this)
        }
        else if (v.id == R.id.img_fill_size)
        {
            // Assigning the property goes through the overridden setResizeMode, which also moves
            // the gray tint; ZOOM crops the video to fill the view while FIT shows all of it.
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        }
        else if (v.id == R.id.img_fit_size)
        {
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        }
        else if (v.id == R.id.img_close)
        {
            (context as Activity).finish()
        }
    }

    override fun setResizeMode(resizeMode: Int)
    {
        // The superclass is updated first, then the tint marks the active button: FIT grays
        // imageFit and clears imageFill, and any other mode, such as FIXED_WIDTH, clears both.
        super.setResizeMode(resizeMode)
        when (resizeMode)
        {
            AspectRatioFrameLayout.RESIZE_MODE_FIT ->
            {
                imageFill!!.backgroundTintList = null
                imageFit!!.backgroundTintList = ColorStateList.valueOf(Color.GRAY)
            }
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM ->
            {
                imageFill!!.backgroundTintList = ColorStateList.valueOf(Color.GRAY)
                imageFit!!.backgroundTintList = null
            }
            else ->
            {
                imageFill!!.backgroundTintList = null
                imageFit!!.backgroundTintList = null
            }
        }
    }

    fun setFullScreenListener(fullScreenListener: FullScreenListener?)
    {
        this.fullScreenListener = fullScreenListener
    }

    override fun onPlayerError(error: PlaybackException)
    {
        exceptionListener?.onVideoException(error)
    }

    fun setFullScreenIcon(resId: Int)
    {
        (findViewById<View>(R.id.exo_fullscreen_mode) as ImageView).setImageResource(resId)
    }

    fun setFullScreenVisibility(visibility: Int)
    {
        findViewById<View>(R.id.exo_fullscreen_mode)!!.visibility = visibility
    }

    /**
     * Seek the video to a given position
     * @param position the time to where to go
     */
    fun goTo(position: Long)
    {
        try
        {
            player?.let {
                // Seeks only while buffering or ready, so an idle or ended player keeps its
                // position; an IllegalStateException from the player is swallowed.
                if (it.playbackState != Player.STATE_IDLE && it.playbackState != Player.STATE_ENDED)
                {
                    it.seekTo(position)
                }
            }

        } catch (ignored: IllegalStateException) { }
    }

    /**
     * Start the {@link TWXMoviePlayer#getPlayer player} to load the {@link TWXMoviePlayer#getUrl url}
     * @param isAutoPlay if the movie is auto playing
     * @param TWXMovieMode the repeat mode of the player
     */
    fun loadUrl(url: String?, isAutoPlay: Boolean, TWXMovieMode: Int, disabled: Boolean)
    {
        this.url = url

        if (player != null)
        {
            // TWXMovieMode is passed unchanged as the Player repeat mode.
            player!!.repeatMode = TWXMovieMode
            player!!.playWhenReady = isAutoPlay

            // Unless disabled, the view stays hidden while the item prepares and reappears 1500 ms
            // later through the main-thread post below; when disabled, visibility is left alone.
            if (!disabled) { this.visibility = INVISIBLE }
            // The !! throws for a null url, after url, repeat mode and playWhenReady have already
            // been changed.
            player!!.setMediaItem(MediaItem.fromUri(url!!))
            player!!.prepare()

            // onPlay is sent as soon as preparation starts, not when the first frame is shown.
            if (isAutoPlay)
                onPlayListener?.onPlay(this)

            if (!disabled)
                Handler(Looper.getMainLooper()).postDelayed({ visibility = VISIBLE }, 1500)
        }
    }

    /**
     * Start or resume the {@link TWXMoviePlayer#getPlayer player} again (only if the playWhenReady isn't set)
     */
    fun resume() {
        if (player != null)
        {
            // Acting only when playWhenReady is false keeps repeated calls from sending onPlay and
            // the analytic event more than once.
            if (!player!!.playWhenReady)
            {
                player!!.playWhenReady = true
                player!!.playbackState

                onPlayListener?.onPlay(this)
                // The view event set by setAnalyticParameters, e.g. ("view-movie", name).
                eventType?.let { onViewMovieAnalyticEvent?.callback(it, analyticName) }
            }
        }
    }

    /**
     * Pause the {@link TWXMoviePlayer#getPlayer player}
     */
    fun pause() {
        if (player != null)
        {
            // There is no state check here, so onPause is sent even when playback is already
            // paused.
            player!!.playWhenReady = false
            player!!.playbackState

            onPlayListener?.onPause(this)
        }
    }

    /**
     * Check if the movie is playing
     * @return if the movie is playing
     */
    fun isPlaying(): Boolean
    {
        // Reports the requested state, so this is also true while the player is still buffering.
        return if (player != null) player!!.playWhenReady else false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean
    {
        // Only a finger-down changes playback: outside sound mode a paused video fades to full
        // opacity over 500 ms and then restarts from 0; in sound mode playback toggles; a playing
        // video outside sound mode is left alone.
        if (ev.action == MotionEvent.ACTION_DOWN)
        {
            if (!isPlaying() && !isTWXSound)
            {
                animate().alpha(1f).setDuration(500).setListener(object : AnimatorListenerAdapter()
                {
                    override fun onAnimationEnd(animation: Animator)
                    {
                        goTo(0)
                        resume()
                    }

                    // Routing cancel to onAnimationEnd means a fade that is cut short still
                    // restarts playback.
                    override fun onAnimationCancel(animation: Animator)
                    {
                        super.onAnimationCancel(animation)

                        onAnimationEnd(animation)
                    }
                }).start()
            }
            else if (isTWXSound)
            {
                if (!isPlaying())
                    resume()
                else
                    pause()
            }

            // Shared by every instance through the companion object, and never cleared within this
            // class.
            isOnTouchEventLaunched = true
        }

        // With a click listener set, the event goes to detector first and counts as consumed if
        // either the detector or the superclass consumes it.
        return if (onClickListener != null) (detector?.onTouchEvent(ev) == true) || super.onTouchEvent(ev) else super.onTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean
    {
        // The detector's result is ignored here, so whether to intercept is left to the
        // superclass.
        detector?.onTouchEvent(ev)

        return super.onInterceptTouchEvent(ev)
    }

    override fun setOnClickListener(onClickListener: OnClickListener?)
    {
        // The listener is kept here rather than passed to the superclass, so View's own click
        // handling never calls it; being clickable lets the view receive the whole touch sequence.
        isClickable = true
        this.onClickListener = onClickListener
    }

    fun setOnViewAnalyticEvent(onViewMovieAnalyticEventListener: TWXCallbackAnalyticEvent)
    {
        onViewMovieAnalyticEvent = onViewMovieAnalyticEventListener
    }

    // Repeats init, replacing the cached control views with fresh lookups and registering onClick
    // on them again.
    fun setPlayerControlViews()
    {
        init()
    }

    fun setExceptionListener(exceptionListener: ExceptionListener?)
    {
        this.exceptionListener = exceptionListener
    }

    fun setAnalyticParameters(eventType: String, analyticName: String, isAutoPlay: Boolean)
    {
        this.eventType = eventType
        this.analyticName = analyticName
        this.isAutoPlay = isAutoPlay
    }

    /**
     * A topbar mode can hide or show buttons on the top of the {@link TWXMoviePlayer video}
     */
    fun setTopBarMode(topBarMode: Int)
        {
            // Needs all five cached views; SHOW and HIDE set every one, WITHOUT_CLOSE hides only
            // the close pair and gives imageFit the left_drawable background that SHOW gives
            // imageClose, and any other value changes nothing.
            when (topBarMode)
            {
                TOP_BAR_MODE_SHOW ->
                {
                    imageFit!!.visibility = VISIBLE
                    imageClose!!.visibility = VISIBLE
                    imageFill!!.visibility = VISIBLE
                    viewClose!!.visibility = VISIBLE
                    viewFit!!.visibility = VISIBLE

                    imageFit!!.setBackgroundResource(R.color.video_control_color)
                    imageClose!!.setBackgroundResource(R.drawable.left_drawable)
                }
                TOP_BAR_MODE_HIDE ->
                {
                    imageFit!!.visibility = GONE
                    imageClose!!.visibility = GONE
                    imageFill!!.visibility = GONE
                    viewClose!!.visibility = GONE
                    viewFit!!.visibility = GONE
                }

                TOP_BAR_MODE_WITHOUT_CLOSE ->
                {
                    imageFit!!.setBackgroundResource(R.drawable.left_drawable)
                    imageClose!!.visibility = GONE
                    viewClose!!.visibility = GONE
                }
            }
        }

    companion object
    {
        /**
         * Mode to show the close, fit and fill buttons
         */
        const val TOP_BAR_MODE_SHOW = 0
        /**
         * Mode to hide top buttons
         */
        const val TOP_BAR_MODE_HIDE = 1
        /**
         * Mode to hide the close button
         */
        const val TOP_BAR_MODE_WITHOUT_CLOSE = 2

        var isOnTouchEventLaunched = false
    }

    interface FullScreenListener
    {
        fun onFullscreenClicked(moviePlayer: TWXMoviePlayer?)
    }

    interface ExceptionListener
    {
        fun onVideoException(error: PlaybackException?)
    }

    interface OnPlayListener
    {
        fun onPlay(moviePlayer: TWXMoviePlayer?)

        fun onPause(moviePlayer: TWXMoviePlayer?)
    }
}
