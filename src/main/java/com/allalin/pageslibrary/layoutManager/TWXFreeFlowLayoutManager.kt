/*
 * Lays out RecyclerView items at fixed rectangles taken from a list of TWXLayoutData, scaled by a
 * zoom factor, and lets the content scroll vertically, horizontally, both ways or not at all.
 * Assigning layoutData records the leftmost, rightmost, topmost and bottommost entries, which
 * later bound scrolling and the edge checks. onLayoutChildren stores the recycler and attaches
 * each item whose scaled rectangle meets the view grown by extraRenderSpace. Scrolls shift every
 * entry's coordinates, attach or recycle views as entries cross that zone, and offset the attached
 * children. Scale changes only request a new layout, so pixel rectangles are re-derived from the
 * stored coordinates in onLayoutChildren.
 */
package com.allalin.pageslibrary.layoutManager

import android.content.Context
import android.graphics.PointF
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IntDef
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.LayoutManager
import androidx.recyclerview.widget.RecyclerView.LayoutParams
import androidx.recyclerview.widget.RecyclerView.Recycler

/**
 * Coordinates in each TWXLayoutData are unscaled, and pixel values are obtained through its
 * getters with the current scale.
 */
class TWXFreeFlowLayoutManager(@ScrollDirection scrollDirection: Int,
    private val context: Context) : LayoutManager() {

    /**
     * Stored on each layout and scroll callback; scrollBy returns at once until it is set, so
     * setInitialOffset and scrollToPosition move nothing before the first onLayoutChildren.
     */
    private lateinit var recycler: RecyclerView.Recycler
    /**
     * The scale last passed to setScale (1.0 until then), restored by reset.
     */
    private var inititialScale = 1.0
    /**
     * Extreme entries found by the layoutData setter, with zero-sized placeholders until a list is
     * assigned. They are entries of the list itself, so they move with scrolling and give the
     * content's current bounds.
     */
    private var lastWidthItem: TWXLayoutData = TWXLayoutData("", 0.0,0.0,0.0,0.0,false)
    private var lastHeightItem: TWXLayoutData = TWXLayoutData("", 0.0,0.0,0.0,0.0,false)
    private var firstWidthItem: TWXLayoutData = TWXLayoutData("", 0.0,0.0,0.0,0.0,false)
    private var firstHeightItem: TWXLayoutData = TWXLayoutData("", 0.0,0.0,0.0,0.0,false)

    /**
     * Chooses which of canScrollHorizontally and canScrollVertically return true: SCROLL_FREE
     * makes both true and SCROLL_NONE makes both false.
     */
    @ScrollDirection
    var scrollDirection: Int = scrollDirection

    /**
     * Zoom factor applied to every unscaled coordinate; setScale, rescale and reset change it, and
     * each of them requests a new layout.
     */
    private var scale = 1.0

    fun getScale(): Double {
        return scale
    }

    fun setScale(scale: Double) {
        this.scale = scale
        // Also becomes the value that reset returns to.
        inititialScale = scale
        requestLayout()
    }

    /**
     * Pixel margins allowed beyond the content edges when clamping scrolls and in the isHorizontal
     * and isVertical edge checks; setSpacing requests no layout, so new values apply from the next
     * scroll or check.
     */
    var spacingTop = 0
        private set
    var spacingBottom = 0
        private set
    var spacingLeft = 0
        private set
    var spacingRight = 0
        private set
    /**
     * Pixels beyond each view edge within which items are still attached, so views exist shortly
     * before they scroll into sight; changing it requests no layout.
     */
    private var extraRenderSpace = 0

    fun setExtraRenderSpace(extraRenderSpace: Int) {
        this.extraRenderSpace = extraRenderSpace
    }

    var layoutData: List<TWXLayoutData> = ArrayList()
        set(value) {

            // Strict comparisons let the first entry in list order win on ties. On an empty list
            // the loop does not run and the previous extremes are kept.
            var maxRight = Double.MIN_VALUE
            var minLeft = Double.MAX_VALUE
            var minTop = Double.MAX_VALUE
            var maxBottom = Double.MIN_VALUE

            value.forEach { layoutData ->
                if (layoutData.right > maxRight) {
                    maxRight = layoutData.right
                    lastWidthItem = layoutData
                }

                if (layoutData.left < minLeft) {
                    firstWidthItem = layoutData
                    minLeft = layoutData.left
                }

                if (layoutData.top < minTop) {
                    firstHeightItem = layoutData
                    minTop = layoutData.top
                }

                if (layoutData.bottom > maxBottom) {
                    maxBottom = layoutData.bottom
                    lastHeightItem = layoutData
                }
            }

            // The list is stored only after its extremes are found, then a new layout attaches the
            // views for it.
            field = value
            requestLayout()
        }

    override fun generateDefaultLayoutParams(): LayoutParams {
        return LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    /**
     * Full content width at the current scale, from the leftmost left edge to the rightmost right
     * edge; it serves as the horizontal scroll extent.
     */
    private fun getRealWidth(): Int {
        return lastWidthItem.getRight(scale) - firstWidthItem.getLeft(scale)
    }

    private fun getRealHeight(): Int {
        return lastHeightItem.getBottom(scale) - firstHeightItem.getTop(scale)
    }

    /**
     * true if the content is at its left edge, false otherwise
     * @return boolean
     */
    fun isHorizontalBegin(): Boolean {
        if (firstWidthItem == null) {
            return true
        } else {
            // True once the leftmost edge minus spacingLeft is at or right of the view's left
            // edge; for example, left 30 with spacingLeft 20 gives 10, so true.
            return (firstWidthItem.getLeft(scale) - spacingLeft) >= 0
        }
    }

    /**
     * true if the content is at its right edge, false otherwise
     * @return boolean
     */
    fun isHorizontalEnd(): Boolean {
        if (lastWidthItem == null) {
            return true
        } else {
            // True when the rightmost edge plus spacingRight fits in the width; for example, width
            // 1000, right 980 and spacingRight 20 give 0, so true.
            return (width - (lastWidthItem.getRight(scale) + spacingRight)) >= 0
        }
    }

    /**
     * true if the content is at its top edge, false otherwise
     * @return boolean
     */
    fun isVerticalBegin(): Boolean {
        if (firstHeightItem == null) {
            return true
        } else {
            // True once the topmost edge minus spacingTop is at or below the view's top edge.
            return (firstHeightItem.getTop(scale) - spacingTop) >= 0
        }
    }

    /**
     * true if the content is at its bottom edge, false otherwise
     * @return boolean
     */
    fun isVerticalEnd(): Boolean {
        if (lastHeightItem == null) {
            return true
        } else {
            // True when the lowest bottom edge plus spacingBottom fits in the height.
            return (height - (lastHeightItem.getBottom(scale) + spacingBottom)) >= 0
        }
    }

    /**
     * These return the current pixel edges of the extreme entries, reflecting both scroll and
     * scale.
     */
    fun getLastWidthItemRight(): Int {
        return lastWidthItem.getRight(scale)
    }

    fun getLastHeightItemBottom(): Int {
        return lastHeightItem.getBottom(scale)
    }

    fun getFirstWidthItemLeft(): Int {
        return firstWidthItem.getLeft(scale)
    }

    fun getFirstHeightItemTop(): Int {
        return firstHeightItem.getTop(scale)
    }

    fun setSpacing(spacingTop: Int, spacingBottom: Int, spacingLeft: Int, spacingRight: Int) {
        this.spacingBottom = spacingBottom
        this.spacingTop = spacingTop
        this.spacingLeft = spacingLeft
        this.spacingRight = spacingRight
    }

    /**
     * Shifts the content by x and y pixels through scrollBy without clamping; it must come after
     * the first layout while the view is attached, or nothing moves.
     */
    fun setInitialOffset(x: Int, y: Int) {
        scrollBy(x, y)
    }

    /**
     * Moves all content by dx and dy pixels, where positive values move it right or down. Each
     * entry is tested at its coordinates from before this step's shift. A newly visible one is
     * laid out there and then moved together with the other children by the offset calls below, so
     * it ends at the shifted place. Entries that leave the zone are recycled unless isKeepOnScreen
     * is set.
     */
    private fun scrollBy(dx: Int, dy: Int) {
        if (this::recycler.isInitialized) {
            if (isAttachedToWindow) {
                //Scroll all items and check visibility
                layoutData.forEachIndexed { index, layoutData ->
                    try {
                        // The zone is the view rectangle grown by extraRenderSpace on each side,
                        // and edges that only touch it count as inside.
                        if (layoutData.getBottom(scale) >= -extraRenderSpace && layoutData.getTop(scale) <= height + extraRenderSpace && layoutData.getRight(
                                scale) >= -extraRenderSpace && layoutData.getLeft(
                                scale) <= width + extraRenderSpace) {
                            if (!layoutData.isVisible) {
                                layoutData.isVisible = true
                                // A view still linked from an earlier pass is recycled before a
                                // fresh one is bound to this position.
                                layoutData.attachedView?.let {
                                    removeAndRecycleView(it, recycler)
                                    layoutData.attachedView = null
                                }
                                val view = recycler.getViewForPosition(index)
                                addView(view, layoutData)
                                layoutData.isVisible = true
                            }
                        } else if (layoutData.isVisible && !layoutData.isKeepOnScreen) {
                            layoutData.attachedView?.let {
                                removeAndRecycleView(it, recycler)
                                layoutData.attachedView = null
                            }
                            layoutData.isVisible = false
                        }
                    } catch (e: Exception) {
                        if (LOG_EXCEPTIONS) {
                            Log.e(LOG_TAG_FOR_EXCEPTIONS, "scrollBy", e)
                        }
                        // A failed entry is marked not visible, so the next scroll tries to attach
                        // it again.
                        layoutData.isVisible = false
                    }
                    // Coordinates are stored unscaled, so the pixel shift is divided by scale: at
                    // scale 2, a dx of -100 moves left by -50, which getLeft(2) turns back into
                    // -100 px.
                    layoutData.updateData(dx / scale, dy / scale)
                }

                //Scroll real views
                if (dx != 0) {
                    // Moves the attached views, including any added just above, by the same pixels
                    // as their data.
                    offsetChildrenHorizontal(dx)
                }
                if (dy != 0) {
                    offsetChildrenVertical(dy)
                }
            }
        }
    }

    /**
     * Shifts the content so the item's top-left lands at the view origin on each scrollable axis,
     * ignoring spacing and edge limits; for example, an item at left 300 px is moved by -300.
     * Out-of-range positions do nothing, and with SCROLL_NONE a zero shift still runs the
     * visibility pass.
     */
    override fun scrollToPosition(position: Int) {
        if (layoutData != null && position >= 0 && position < layoutData.size) {
            if (canScrollVertically()) {
                if (canScrollHorizontally()) {
                    scrollBy(-layoutData[position].getLeft(scale),
                        -layoutData[position].getTop(scale))
                } else {
                    scrollBy(0, -layoutData[position].getTop(scale))
                }
            } else {
                if (canScrollHorizontally()) {
                    scrollBy(-layoutData[position].getLeft(scale), 0)
                } else {
                    scrollBy(0, 0)
                }
            }
        }
    }

    /**
     * Sets the params, measures, adds, then places the view. Storing it in
     * layoutData.attachedView lets later scrolls find and recycle it.
     */
    private fun addView(view: View, layoutData: TWXLayoutData) {
        // The exact pixel size minus decorations is written before measuring, so the child plus
        // its decorations fills the item's rectangle.
        view.layoutParams = getItemParams(view, layoutData)
        measureChildWithMargins(view, layoutData.getWidth(scale), layoutData.getHeight(scale))
        layoutData.attachedView = view
        addView(view)
        // The decorated bounds are placed at the item's scaled rectangle.
        layoutDecoratedWithMargins(view, layoutData.getLeft(scale), layoutData.getTop(scale),
            layoutData.getRight(scale), layoutData.getBottom(scale))
    }

    /**
     * Edits the view's existing params in place and returns them; for a 100 px tall slot with 4 px
     * top and 4 px bottom decoration, height becomes 92.
     */
    private fun getItemParams(view: View, layoutData: TWXLayoutData): ViewGroup.LayoutParams {
        val topDecorationHeight = getTopDecorationHeight(view)
        val bottomDecorationHeight = getBottomDecorationHeight(view)
        val leftDecorationWidth = getLeftDecorationWidth(view)
        val rightDecorationWidth = getRightDecorationWidth(view)
        val verticalDecoration = topDecorationHeight + bottomDecorationHeight
        val horizontalDecoration = leftDecorationWidth + rightDecorationWidth
        val params = view.layoutParams
        params.height = layoutData.getHeight(scale) - verticalDecoration
        params.width = layoutData.getWidth(scale) - horizontalDecoration
        return view.layoutParams
    }

    /**
     * With auto-measure off, the RecyclerView's own size comes from its measure specs, not from
     * its children.
     */
    override fun isAutoMeasureEnabled(): Boolean {
        return false
    }

    /**
     * Rebuilds all views from scratch: links are cleared and every view is scrapped. Items in the
     * visible zone, and keep-on-screen items still marked visible, are then attached again.
     */
    override fun onLayoutChildren(recycler: Recycler, state: RecyclerView.State) {
        this.recycler = recycler
        val itemCount = itemCount
        // Nothing to show, so just remove all views
        if (itemCount == 0) {
            removeAllViews()
            return
        }

        layoutData.forEach {
            it.attachedView = null
            // Keep-on-screen entries keep their flag, which lets the second branch below reattach
            // them even when they are outside the zone.
            if (!it.isKeepOnScreen) {
                it.isVisible = false
            }
        }
        detachAndScrapAttachedViews(recycler)

        // itemCount is the smaller of the adapter count and the list size, so this holds only when
        // the adapter has at least as many items; otherwise nothing is attached.
        if (itemCount == layoutData.size) {
            layoutData.forEachIndexed { index, layoutData ->
                try {
                    //Check visibility
                    if (layoutData.getBottom(scale) >= -extraRenderSpace && layoutData.getTop(
                            scale) <= height + extraRenderSpace && layoutData.getRight(
                            scale) >= -extraRenderSpace && layoutData.getLeft(
                            scale) <= width + extraRenderSpace) {
                        val view = recycler.getViewForPosition(index)
                        addView(view, layoutData)
                        layoutData.isVisible = true
                    } else if (layoutData.isKeepOnScreen && layoutData.isVisible) {
                        val view = recycler.getViewForPosition(index)
                        addView(view, layoutData)
                        layoutData.isVisible = true
                    }
                } catch (e: Exception) {
                    if (LOG_EXCEPTIONS) {
                        Log.e(LOG_TAG_FOR_EXCEPTIONS, "onLayoutChildren", e)
                    }
                    layoutData.isVisible = false
                }
            }
        }
    }

    /**
     * Smaller of the adapter's count and the number of layout entries, so positions past either
     * are never laid out.
     */
    override fun getItemCount(): Int {
        return if (super.getItemCount() < layoutData.size) {
            super.getItemCount()
        } else {
            layoutData.size
        }
    }

    override fun canScrollHorizontally(): Boolean {
        return scrollDirection == SCROLL_HORIZONTAL || scrollDirection == SCROLL_FREE
    }

    override fun canScrollVertically(): Boolean {
        return (scrollDirection == SCROLL_VERTICAL || scrollDirection == SCROLL_FREE)
    }

    /**
     * Clamps the request so the content stops spacingBottom past the lowest bottom edge or
     * spacingTop before the highest top edge. delta is the content shift, and its negation is the
     * distance consumed. For example, height 1000, last bottom 1300 and spacing 0 give delta -300:
     * dy 100 shifts by -100 and returns 100, dy 500 stops at -300 and returns 300, and at the end
     * delta 0 returns 0.
     */
    override fun scrollVerticallyBy(dy: Int, recycler: Recycler, state: RecyclerView.State): Int {
        this.recycler = recycler
        if (itemCount <= 0) return 0
        var delta = 0
        if (dy > 0) {
            delta = height - (lastHeightItem.getBottom(scale) + spacingBottom)
            if (-dy > delta) {
                delta = -dy
            }
        } else {
            // When scrolling up, delta is the positive room left before the first top reaches
            // spacingTop; for example, top -200 gives 200, so a dy of -50 is used in full.
            delta = -(firstHeightItem.getTop(scale) - spacingTop)
            if (dy > -delta) {
                delta = -dy
            }
        }
        if ((dy > 0 && delta < 0) || dy < 0 && delta > 0) {
            scrollBy(0, delta)
            return -delta
        } else {
            return 0
        }
    }

    /**
     * Uses the same clamping as scrollVerticallyBy on the x axis. A zero delta still passes the
     * check below, so scrollBy runs a visibility pass with no shift and 0 is returned.
     */
    override fun scrollHorizontallyBy(dx: Int, recycler: Recycler, state: RecyclerView.State): Int {
        this.recycler = recycler
        if (itemCount <= 0) return 0
        var delta = 0
        if (dx > 0) {
            delta = width - (lastWidthItem.getRight(scale) + spacingRight)
            if (-dx > delta) {
                delta = -dx
            }
        } else {
            delta = -(firstWidthItem.getLeft(scale) - spacingLeft)
            if (dx > -delta) {
                delta = -dx
            }
        }
        if ((dx > 0 && delta <= 0) || dx < 0 && delta >= 0) {
            scrollBy(delta, 0)
            return -delta
        } else {
            return 0
        }
    }

    /**
     * Builds a scroller whose distances bring the item's top-left to the view origin, measured
     * from the item's current scaled position, and whose direction vector is that position itself.
     */
    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        val linearSmoothScroller: LinearSmoothScroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun calculateDyToMakeVisible(view: View, snapPreference: Int): Int {
                return -layoutData[position].getTop(scale)
            }

            override fun calculateDxToMakeVisible(view: View, snapPreference: Int): Int {
                return -layoutData[position].getLeft(scale)
            }

            override fun computeScrollVectorForPosition(targetPosition: Int): PointF {
                return PointF(layoutData[position].getLeft(scale).toFloat(), layoutData[position].getTop(scale).toFloat())
            }
        }
        linearSmoothScroller.targetPosition = position
        startSmoothScroll(linearSmoothScroller)
    }

    /**
     * Left edge of the first visible entry in list order, which need not be the leftmost one.
     */
    override fun computeHorizontalScrollOffset(state: RecyclerView.State): Int {
        for (data in layoutData) {
            if (data.isVisible) {
                return data.getLeft(scale)
            }
        }
        return 0
    }

    /**
     * Reports the full content width, not the on-screen span.
     */
    override fun computeHorizontalScrollExtent(state: RecyclerView.State): Int {
        return getRealWidth()
    }

    /**
     * Pixel span from the first visible entry to the last one of the first unbroken run of visible
     * entries in list order. With visibility false, true, true, false, it is item 2's right minus
     * item 1's left. If no entry is visible, or the run reaches the end of the list, it returns 0.
     */
    override fun computeHorizontalScrollRange(state: RecyclerView.State): Int {
        var lastVisible: TWXLayoutData? = null
        var firstVisible: TWXLayoutData? = null
        for (data in layoutData) {
            if (data.isVisible && (lastVisible == null || lastVisible.isVisible)) {
                if (firstVisible == null) firstVisible = data
                lastVisible = data
            } else if (lastVisible != null && lastVisible.isVisible && !data.isVisible) {
                return lastVisible.getRight(scale) - firstVisible!!.getLeft(scale)
            }
        }
        return 0
    }

    /**
     * Top edge of the first visible entry in list order.
     */
    override fun computeVerticalScrollOffset(state: RecyclerView.State): Int {
        for (data in layoutData) {
            if (data.isVisible) {
                return data.getTop(scale)
            }
        }
        return 0
    }

    override fun computeVerticalScrollExtent(state: RecyclerView.State): Int {
        return getRealHeight()
    }

    /**
     * Same run rule as the horizontal range, using top and bottom edges.
     */
    override fun computeVerticalScrollRange(state: RecyclerView.State): Int {
        var lastVisible: TWXLayoutData? = null
        var firstVisible: TWXLayoutData? = null
        for (data in layoutData) {
            if (data.isVisible && (lastVisible == null || lastVisible.isVisible)) {
                if (firstVisible == null) firstVisible = data
                lastVisible = data
            } else if (lastVisible != null && lastVisible.isVisible && !data.isVisible) {
                return lastVisible.getBottom(scale) - firstVisible!!.getTop(scale)
            }
        }
        return 0
    }

    /**
     * Adds to the current scale without bounds. Screen positions are scale times stored
     * coordinates, so zoom pivots on the view's top-left corner: an item drawn at left 100 at
     * scale 1 moves to 150 after rescale(0.5).
     */
    fun rescale(scaleDelta: Double) {
        scale += scaleDelta
        requestLayout()
    }

    fun reset() {
        // Returns to the last setScale value, or 1.0, keeping any scroll already applied to the
        // coordinates.
        scale = inititialScale
        requestLayout()
    }

    /**
     * Allowed values for scrollDirection; the annotation is kept in source only.
     */
    @IntDef(value = [SCROLL_VERTICAL, SCROLL_HORIZONTAL, SCROLL_FREE, SCROLL_NONE])
    @Retention(AnnotationRetention.SOURCE)
    annotation class ScrollDirection

    companion object {
        private const val LOG_TAG_FOR_EXCEPTIONS = "Free Flow Exception"
        /**
         * When true, exceptions caught during layout and scrolling are logged under
         * LOG_TAG_FOR_EXCEPTIONS.
         */
        private const val LOG_EXCEPTIONS = true
        const val SCROLL_VERTICAL = 0
        const val SCROLL_HORIZONTAL = 1
        const val SCROLL_FREE = 2
        const val SCROLL_NONE = 3
    }
}
