package com.allalin.pageslibrary.views.recyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager
import com.allalin.pageslibrary.models.TWXMediaHolder
import com.allalin.pageslibrary.views.viewpager.TWXViewPager

/**
 * Shows one page: its elements at their page rectangles times [scale], laid out by a
 * TWXFreeFlowLayoutManager. A page that scrolls keeps the pager still until it reaches an edge.
 */
class TWXPageCollectionView(
    context: Context,
    attrs: AttributeSet?,
    private val viewPagerListener: TWXViewPager.OnViewPager2Listener?
) : RecyclerView(context, attrs) {

    private val manager = TWXFreeFlowLayoutManager(TWXFreeFlowLayoutManager.SCROLL_NONE, context)

    var scale: Double = 1.0
        set(value) {
            field = value
            manager.setScale(value)
            (adapter as? TWXArticleRecyclerPageAdapter)?.scale = value
        }

    @TWXFreeFlowLayoutManager.ScrollDirection
    var scrollDirection: Int
        get() = manager.scrollDirection
        set(value) {
            manager.scrollDirection = value
        }

    /** A tap on the page itself (not on a button) goes to the page's click listener. */
    private val tapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true
        override fun onSingleTapUp(e: MotionEvent): Boolean = performClick()
    })

    init {
        layoutManager = manager
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        val tap = tapDetector.onTouchEvent(e)
        return super.onTouchEvent(e) || tap
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        if (adapter is TWXArticleRecyclerPageAdapter) {
            adapter.scale = scale
            manager.layoutData = adapter.elements
        }
        super.setAdapter(adapter)
    }

    /** Shows [page] in place of the page shown now. */
    fun refreshPage(page: TWXMediaHolder) {
        manager.layoutData = page.elements
        (adapter as? TWXArticleRecyclerPageAdapter)?.refreshPage(page)
    }

    fun goToTopOfPage(immediate: Boolean) {
        val dy = manager.getFirstHeightItemTop() - manager.spacingTop
        if (immediate) scrollBy(0, dy) else smoothScrollBy(0, dy)
    }

    fun goToBottomOfPage(immediate: Boolean) {
        val dy = manager.getLastHeightItemBottom() + manager.spacingBottom - height
        if (immediate) scrollBy(0, dy) else smoothScrollBy(0, dy)
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        // Between its top and bottom edge a long page takes the vertical swipes itself.
        if (dy != 0 && manager.canScrollVertically())
            viewPagerListener?.onViewPager2Disable(!(manager.isVerticalBegin() || manager.isVerticalEnd()))
    }
}
