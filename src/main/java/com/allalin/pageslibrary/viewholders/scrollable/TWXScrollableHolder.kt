/*
 * Shows a scrollable frame's elements in a nested page collection view that scrolls freely. The
 * view gets its own page adapter, built from the parent adapter's launcher, listeners, position,
 * repositories and background-audio flag. onScrolled adds up the scroll deltas into
 * scrolledX/scrolledY, and onReset animates them back to zero. Pause, resume, reset and unbind are
 * passed on to the nested adapter.
 */
package com.allalin.pageslibrary.viewholders.scrollable

import android.animation.ValueAnimator
import android.content.Context
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager
import com.allalin.pageslibrary.models.TWXMediaHolder
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder
import com.allalin.pageslibrary.views.recyclerview.TWXPageCollectionView
import kotlin.math.roundToInt

/**
 * Shows a scrollable frame: its elements in a page collection view of the frame's size that
 * scrolls freely. Leaving the page scrolls it back to its start.
 */
class TWXScrollableHolder(context: Context, parentAdapter: TWXArticleRecyclerPageAdapter) :
    TWXBaseArticleViewHolder<TWXPageCollectionView, TWXMediaHolder>(
        context, TWXPageCollectionView(context, null, parentAdapter.viewPagerListener)
    ) {

    private var element: TWXMediaHolder? = null
    /**
     * Pixels scrolled since the last bind, summed from scroll deltas. Both are zero when the frame
     * is at its start.
     */
    private var scrolledX = 0
    private var scrolledY = 0

    init {
        baseView.scrollDirection = TWXFreeFlowLayoutManager.SCROLL_FREE
        baseView.addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
                scrolledX += dx
                scrolledY += dy
            }
        })
    }

    override fun getId(): String = element!!.id

    override fun onBind(element: TWXMediaHolder, adapter: TWXArticleRecyclerPageAdapter?, showDebugInfo: Boolean) {
        this.element = element
        // A freshly bound frame starts unscrolled, so the sums start again from zero.
        scrolledX = 0
        scrolledY = 0
        // Needs a non-null parent adapter. The nested adapter resumes at once only if the page is
        // already visible; otherwise it waits for onResume.
        baseView.adapter = TWXArticleRecyclerPageAdapter(context, adapter!!.launcher, element, adapter.listener, adapter.position,
            adapter.analyticEventListener, adapter.twxWebViewListener, adapter.viewPagerListener,
            adapter.fileContentRepositoryName, adapter.fileFontRepositoryName, adapter.isAudioPlaysInBackground)
            .also { if (adapter.isPageVisible) it.onResume() }
        baseView.scale = adapter.scale
    }

    override fun onReset(forceReset: Boolean, data: Any?) {
        (baseView.adapter as? TWXArticleRecyclerPageAdapter)?.onReset(forceReset, data)
        // The frame is already at its start, so there is nothing to animate.
        if (scrolledX == 0 && scrolledY == 0) return
        // Copies the offsets, because scrolledX/scrolledY change during the animation as each
        // scrollBy reports back through onScrolled.
        val startX = scrolledX
        val startY = scrolledY
        val animator = ValueAnimator.ofFloat(1f, 0f)
        // Scrolls back over the animation: at fraction f the frame stands at f times where it was.
        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            // Example: startX 200 with value 0.5 gives a target of 100. If scrolledX is 150, this
            // scrolls by -50. At value 0 the target is 0, which is the start.
            baseView.scrollBy((startX * value).roundToInt() - scrolledX, (startY * value).roundToInt() - scrolledY)
        }
        animator.duration = 300
        animator.start()
    }

    /**
     * Pauses the frame's elements when the holder is unbound.
     */
    override fun onUnBind() {
        (baseView.adapter as? TWXArticleRecyclerPageAdapter)?.onPause()
    }
    override fun onStartRescale() = Unit
    override fun onEndRescale() {
        // Runs only once onBind has set the element; the cast assumes the adapter that onBind
        // installed.
        element?.let { baseView.scale = (baseView.adapter as TWXArticleRecyclerPageAdapter).scale }
    }
    override fun onPause() {
        (baseView.adapter as? TWXArticleRecyclerPageAdapter)?.onPause()
    }
    override fun onResume() {
        (baseView.adapter as? TWXArticleRecyclerPageAdapter)?.onResume()
    }
    override fun onDestroy() = Unit
    override fun onBackgroundIsLoaded() = Unit
}
