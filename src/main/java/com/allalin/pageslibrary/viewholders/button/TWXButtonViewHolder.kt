/*
 * Shows one page element in an ImageView and reacts to it. A TWXButton gets its normal image
 * through Picasso, switches to the pressed image while touched, and on click sends each of its
 * actions and an analytics event. A TWXMovie is handed to the adapter's listener as fullscreen.
 * onBind must run before touch, click or rescale handling, because those read the element and
 * adapter it stores; onEndRescale just binds the same element again.
 */
package com.allalin.pageslibrary.viewholders.button

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.allalin.pageslibrary.R
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.models.TWXAction
import com.allalin.pageslibrary.models.TWXButton
import com.allalin.pageslibrary.models.TWXMovie
import com.allalin.pageslibrary.models.TWXTwixlElement
import com.allalin.pageslibrary.models.interfaces.IVideoViewHolder
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class TWXButtonViewHolder : TWXBaseArticleViewHolder<ImageView, TWXTwixlElement>, View.OnTouchListener, View.OnClickListener, IVideoViewHolder {

    /**
     * Element from the last onBind; the next bind compares it by identity to tell a rebind of the
     * same element from a new one.
     */
    private var element: TWXTwixlElement? = null
        /**
         * URLs from the adapter listener; null means there is no image of that kind, so touch
         * handling skips that swap.
         */
        private var normalFile: String? = null
    private var clickFile: String? = null
    private var showDebugInfo = false

    private var adapter: TWXArticleRecyclerPageAdapter? = null

    /**
     * Set when the movie is handed to fullscreen; it stops onResume from opening it again until
     * onBind or onReset clears it.
     */
    private var movieIsInFullscreen = false

    private val onAnalyticEventListener: TWXCallbackAnalyticEvent

    interface Listener {
        fun getButtonNormalUrl(button: TWXButton): String?
        fun getButtonClickUrl(button: TWXButton): String?
        fun onButtonClicked(action: TWXAction)
    }

    constructor(context: Context, onAnalyticEventListener: TWXCallbackAnalyticEvent) : super(context, ImageView(context)) {
        this.onAnalyticEventListener = onAnalyticEventListener

        // Raised elevation makes the button draw above lower siblings in the same parent.
        baseView?.elevation = 50f
    }

    override fun getId(): String  = element!!.id

    override fun onBind(element: TWXTwixlElement, adapter: TWXArticleRecyclerPageAdapter?, showDebugInfo: Boolean) {
        super.onBind(element, adapter, showDebugInfo)
        movieIsInFullscreen = false
        val previousElement = this.element
        this.element = element
        this.adapter = adapter

        if (element is TWXButton) {
            element.reset()
            // Only a different element clears the old image; a rebind of the same one keeps it so
            // it can serve as the placeholder below.
            if (previousElement !== element) { // new element
                baseView?.setImageDrawable(null)
            }
            this.showDebugInfo = showDebugInfo

            // An empty normal name means the button has no image, so the view is cleared instead.
            if (element.normal != "") {
                normalFile = adapter!!.listener.getButtonNormalUrl(element)
                clickFile = adapter.listener.getButtonClickUrl(element)

                val normalCreator = if (normalFile != null) Picasso.get().load(normalFile!!) else null
                val clickCreator = if (clickFile != null) Picasso.get().load(clickFile!!) else null
                // Both dimensions must be positive before resizing to the scaled size; otherwise
                // the view is cleared.
                if (normalCreator != null && element.width > 0.0 && element.height > 0.0) {
                    normalCreator.resize(element.getWidth(adapter.scale), element.getHeight(adapter.scale))
                    // On a rebind of the same element the current drawable stays visible while the
                    // new load runs, instead of going blank.
                    if (previousElement === element && baseView != null) {
                        normalCreator.placeholder(baseView.drawable)
                    } else {
                        normalCreator.placeholder(R.drawable.empty_drawable)
                    }
                    normalCreator.into(baseView!!, null)
                } else {
                    baseView?.setImageDrawable(null)
                }

                if (clickCreator != null && element.width > 0.0 && element.height > 0.0) {
                    clickCreator.resize(element.getWidth(adapter.scale), element.getHeight(adapter.scale))
                    if (previousElement === element && baseView != null) {
                        clickCreator.placeholder(baseView.drawable)
                    } else {
                        clickCreator.placeholder(R.drawable.empty_drawable)
                    }
                    // The pressed image is loaded into a target whose callbacks do nothing, so
                    // this does not change the view; the touch handler loads it again into the
                    // view.
                    clickCreator.into(target)
                }
            } else {
                baseView?.setImageDrawable(null)
            }
            if (element!!.normal != "") {
                baseView?.tag = element!!.normal
            }
        } else if (element is TWXMovie) {
            clickFile = null
            normalFile = null
            // An autoplay movie opens fullscreen at once, but only while the adapter reports the
            // page as visible.
            if (element.isAutoplay && adapter!!.isPageVisible) {
                resume()
            }
        }
        baseView?.setOnTouchListener(this)
        baseView?.setOnClickListener(this)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val element = element
        if (element is TWXButton) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (clickFile != null && element.width > 0.0 && element.height > 0.0) {
                        val clickCreator = Picasso.get().load(clickFile!!)
                        // Using the current drawable as placeholder keeps the image visible while
                        // the pressed one loads.
                        clickCreator.placeholder(baseView.drawable)
                        val width = element.getWidth(adapter!!.scale)
                        val height = element.getHeight(adapter!!.scale)
                        clickCreator.resize(width, height)
                        clickCreator.into(baseView, null)
                    }
                }

                // Cancel is handled like up, so the normal image comes back when a gesture ends
                // outside the view.
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> if (normalFile != null && element.width > 0.0 && element.height > 0.0) {
                    val normalCreator = Picasso.get().load(normalFile!!)
                    normalCreator.placeholder(baseView.drawable)
                    val width = element.getWidth(adapter!!.scale)
                    val height = element.getHeight(adapter!!.scale)
                    normalCreator.resize(width, height)
                    normalCreator.into(baseView, null)
                }
            }
        }
        // Returning false leaves the event unconsumed, so the view still delivers onClick.
        return false
    }

    override fun onClick(v: View) {
        val element = element

        when (element) {
            is TWXButton -> {
                for (action in element.actions) {
                    adapter!!.listener.onButtonClicked(action)

                    // Falls back to the action URL when analyticsName is null or empty; for
                    // example, an action with analyticsName "" and url "a" is logged as "a".
                    val actionName = if (action.analyticsName.isNullOrEmpty()) action.url else action.analyticsName
                    onAnalyticEventListener.callback("view-button", actionName)
                }
            }
            is TWXMovie -> {
                play()
            }
        }
    }

    override fun onUnBind() {
        baseView?.setImageDrawable(null)
    }

    override fun onReset(forceReset: Boolean, data: Any?) {
        movieIsInFullscreen = false
    }

    override fun onStartRescale() {

    }

    override fun onEndRescale() {
        if (element != null) {
            // Rebinding with the same element lets onBind reuse the current drawable as
            // placeholder while images reload at the adapter's current scale.
            onBind(element!!, this.adapter, this.showDebugInfo)
        }
    }

    override fun onPause() {

    }

    override fun onResume() {
        if (element is TWXMovie) {
            // The fullscreen flag keeps an autoplay movie from reopening on every resume once it
            // has already been handed to fullscreen.
            if ((element as TWXMovie).isAutoplay && adapter!!.isPageVisible && !movieIsInFullscreen) {
                resume()
            }
        }
    }

    override fun onDestroy() {
        baseView?.setImageDrawable(null)
    }

    override fun onBackgroundIsLoaded() {

    }

    override val isPlaying: Boolean
        get() = false

    override fun stop() {

    }

    override fun pause() {

    }

    /**
     * play and resume act the same: both mark fullscreen first and then pass the element to the
     * listener.
     */
    override fun play() {
        movieIsInFullscreen = true
        adapter!!.listener.onFullscreenClicked(null, element)
    }

    override fun resume() {
        movieIsInFullscreen = true
        adapter!!.listener.onFullscreenClicked(null, element)
    }

    /**
     * Receives the pressed-image load started in onBind; its callbacks leave the view unchanged.
     */
    private val target = object : Target {
        override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {

        }

        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {

        }

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

        }
    }
}
