/*
 * Shows an image sequence in an ImageView, loading each frame with Picasso at the element's scaled
 * size. Binding or a reset stops playback and shows frame 0 as the cover. A tap toggles playback,
 * and autoplay starts once the background has loaded while the page is visible. Playback is the
 * nextFrame Runnable, which reposts itself on the main looper every 1000/fps ms, advancing frame
 * and then wrapping or stopping at the end.
 */
package com.allalin.pageslibrary.viewholders.imageSequence

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.models.TWXImageSequence
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder
import com.squareup.picasso.Picasso

/**
 * Shows an image sequence: its first image as cover, then on a tap (or when the page shows, for
 * autoplay) each image in turn at the sequence's frame rate.
 */
class TWXImageSequenceViewHolder(context: Context) :
    TWXBaseArticleViewHolder<ImageView, TWXImageSequence>(context, ImageView(context)), View.OnClickListener {

    interface Listener {
        fun getImageSequenceUrl(sequence: TWXImageSequence, index: Int): String
    }

    private var element: TWXImageSequence? = null
    private var adapter: TWXArticleRecyclerPageAdapter? = null
    private val handler = Handler(Looper.getMainLooper())
    private var frame = 0
    private var playing = false

    init {
        baseView.scaleType = ImageView.ScaleType.FIT_XY
        baseView.setOnClickListener(this)
    }

    /**
     * Throws if called before onBind has set the element.
     */
    override fun getId(): String = element!!.id

    override fun onBind(element: TWXImageSequence, adapter: TWXArticleRecyclerPageAdapter?, showDebugInfo: Boolean) {
        this.element = element
        this.adapter = adapter
        loadCover()
    }

    private fun loadCover() {
        // Stops first so that a pending nextFrame cannot advance from the old index after frame is
        // set back to 0.
        stop()
        frame = 0
        // Posted so the view has its size before the first image is asked for.
        fun refreshImageContainer() = showFrame(0)
        baseView.post { refreshImageContainer() }
    }

    private fun showFrame(index: Int) {
        val sequence = element ?: return
        val adapter = adapter ?: return
        // Does nothing for an index past the last image or for an element with no area, so no zero
        // size reaches resize.
        if (index >= sequence.images.size || sequence.width <= 0.0 || sequence.height <= 0.0) return
        Picasso.get().load(adapter.listener.getImageSequenceUrl(sequence, index))
            .resize(sequence.getWidth(adapter.scale), sequence.getHeight(adapter.scale))
            .noPlaceholder()
            .into(baseView)
    }

    private val nextFrame = object : Runnable {
        override fun run() {
            val sequence = element ?: return
            frame++
            if (frame >= sequence.images.size) {
                if (!sequence.isLoop) {
                    playing = false
                    return
                }
                frame = 0
            }
            showFrame(frame)
            // The delay is truncated to whole milliseconds: fps 10 gives 100 ms, and fps 24 gives
            // 41 ms.
            handler.postDelayed(this, (1000 / sequence.fps).toLong())
        }
    }

    private fun play() {
        val sequence = element ?: return
        // The playing flag keeps a second chain of callbacks from starting, and a single image has
        // nothing to animate.
        if (playing || sequence.images.size < 2) return
        playing = true
        // Frame 0 is already on screen, so the first change comes one interval later.
        handler.postDelayed(nextFrame, (1000 / sequence.fps).toLong())
    }

    private fun stop() {
        playing = false
        handler.removeCallbacks(nextFrame)
    }

    override fun onClick(v: View?) {
        if (playing) stop() else play()
    }

    override fun onBackgroundIsLoaded() {
        if (element?.isAutoplay == true && adapter?.isPageVisible == true) play()
    }

    override fun onReset(forceReset: Boolean, data: Any?) = loadCover()
    override fun onUnBind() = stop()
    override fun onStartRescale() = Unit
    /**
     * Redraws the frame in view at the new scale.
     */
    override fun onEndRescale() = showFrame(frame)
    override fun onPause() = stop()
    override fun onResume() = Unit
    override fun onDestroy() = stop()
}
