package com.allalin.articlelibrary.ui.collection.base.decoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager

/**
 * Add a divider to a free floating recycler view.
 * @param direction The divider direction. 1 is vertical, any other value is horizontal.
 * @param value The size of the divider.
 * @param color The color of the divider.
 * @param isDraw If we draw the divider.
 */
class TWXItemDivider(private val direction : Int, var value : Int, private val color : Int, var isDraw : Boolean) : RecyclerView.ItemDecoration() {

    /**
     * Static fields.
     */
    companion object {

        /**
         * Default value for the drawing horizontal divider.
         */
        const val HORIZONTAL_DIVIDER = 0

        /**
         * Default value for the drawing vertical divider.
         */
        const val VERTICAL_DIVIDER = 1

    }

    /**
     * Represents the maximum difference that the elements can have.
     */
    var maxDifference = 0

    /**
     * The layout manager of the recycler view.
     */
    private var manager : TWXFreeFlowLayoutManager? = null

    /**
     * Rectangle with the current view bounds.
     */
    private val mBounds = Rect()

    /**
     * Calculates the offset of each item based on its position. It verifies if the items are in the extremes and prevents to draw the divider.
     * @param outRect The output rectangle. This will represent the item out of bounds, so it's possible to apply a part of the divider default size.
     * @param view The view of the current element.
     * @param parent The recycler view to which the decoration is applied.
     * @param state The recycler view's state.
     */
    override fun getItemOffsets(outRect : Rect, view : View, parent : RecyclerView, state : RecyclerView.State) {
        if (parent.layoutManager == null) {
            return
        }
        // Any other manager type throws, because layoutData and the first/last item edges are read
        // from TWXFreeFlowLayoutManager.
        if (parent.layoutManager !is TWXFreeFlowLayoutManager) {
            throw RuntimeException("I ONLY WHANT TO WORK WITH A FREE FLOW MANAGER")
        }
        // The manager is cached here and in onDraw. onDraw refreshes it before calling the draw
        // helpers, so their manager!! reads follow an assignment.
        manager = (parent.layoutManager as TWXFreeFlowLayoutManager)
        if (direction == VERTICAL_DIVIDER) {
            // This is the adapter position. It indexes the manager's layoutData, which needs an
            // entry for each adapter item.
            val childCount = parent.getChildAdapterPosition(view)
            val layoutData = manager!!.layoutData!!
            val layout = layoutData[childCount]
            val mngr = manager!!

            val right = layout.getRight(mngr.getScale())
            val left = layout.getLeft(mngr.getScale())
            // An item gets a trailing half-divider unless its right edge lies within maxDifference
            // of the last item's right edge. It gets a leading half unless its left edge lies
            // within maxDifference of the first item's left edge. Items on the outer edges
            // therefore get no gap on that side, and two neighbours each add value/2 to form one
            // divider.
            val hasBorder = (((right < mngr.getLastWidthItemRight() - maxDifference)))
            val hasLeftBorder = ((left > mngr.getFirstWidthItemLeft() + maxDifference))
            if (hasBorder) {
                if (hasLeftBorder) {
                    // outRect[a, b, c] = d calls Rect.set(left, top, right, bottom). Example:
                    // value 10 gives 5 per inner side. Integer division drops odd pixels, so value
                    // 7 gives 3 + 3 = 6.
                    outRect[value / 2, 0, value / 2] = 0
                } else {
                    outRect[0, 0, value / 2] = 0
                }
            } else {
                if (hasLeftBorder) {
                    outRect[value / 2, 0, 0] = 0
                } else {
                    outRect[0, 0, 0] = 0
                }
            }
        } else {
            val childCount = parent.getChildAdapterPosition(view)
            val layoutData = manager!!.layoutData!!
            val layout = layoutData[childCount]
            val mngr = manager!!

            val bottom = layout.getBottom(mngr.getScale())
            val top = layout.getTop(mngr.getScale())
            // This is the same rule as the vertical branch, applied to top and bottom edges
            // against the first and last item heights.
            val hasBorder = ((bottom < mngr.getLastHeightItemBottom() - maxDifference))
            val hasTopBorder = ((top > mngr.getFirstHeightItemTop() + maxDifference))
            if (hasBorder) {
                if (hasTopBorder) {
                    outRect[0, value / 2, 0] = value / 2
                } else {
                    outRect[0, 0, 0] = value / 2
                }
            } else {
                if (hasTopBorder) {
                    outRect[0, value / 2, 0] = 0
                } else {
                    outRect[0, 0, 0] = 0
                }
            }
        }
    }

    /**
     * Called before drawing the items. Sets the manager and draws the dividers when enabled.
     * @param c The canvas to work with.
     * @param parent The recycler view to which the decoration will be applied.
     * @param state The recycler view's state.
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.layoutManager != null) {
            if (parent.layoutManager !is TWXFreeFlowLayoutManager) {
                throw RuntimeException("I ONLY WHANT TO WORK WITH A FREE FLOW MANAGER")
            }
            manager = (parent.layoutManager as TWXFreeFlowLayoutManager)
            // With isDraw false, getItemOffsets still reserves the gaps, but nothing is painted
            // into them.
            if (isDraw) {
                if (direction == VERTICAL_DIVIDER) {
                    drawVertical(c, parent)
                } else {
                    drawHorizontal(c, parent)
                }
            }
        }
    }

    /**
     * Like the offsets, it updates the bounds of the item and draw the divider into the canvas.
     * @param canvas The canvas to work with.
     * @param view The recycler view to which the decoration will be applied.
     */
    private fun drawVertical(canvas: Canvas, view: RecyclerView) {
        canvas.save()
        for (i in 0 until view.childCount) {
            val child = view.getChildAt(i)
            // Decorated bounds include the offsets added in getItemOffsets. The strips drawn here
            // therefore fill the reserved half-divider space, not the item itself.
            view.getDecoratedBoundsWithMargins(child, mBounds)
            val layoutRight = mBounds.right
            val layoutLeft = mBounds.left
            val hasBorder = ((layoutRight < manager!!.getLastWidthItemRight() - maxDifference))
            val hasLeftBorder = ((layoutLeft > manager!!.getFirstWidthItemLeft() + maxDifference))
            if (hasLeftBorder) {
                // The leading strip is value/2 wide, measured from the decorated left edge.
                // Example: value 10 with left 100 covers 100 to 105.
                val rightEnd = layoutLeft + value / 2
                val paintBorder = Paint()
                paintBorder.color = color
                canvas.drawRect(
                    Rect(
                        layoutLeft,
                        mBounds.top,
                        rightEnd,
                        mBounds.bottom,
                    ),
                    paintBorder,
                )
            }
            if (hasBorder) {
                // The trailing strip covers the last value/2 pixels before the decorated right
                // edge.
                val rightStart = layoutRight - value / 2
                val paintBorder = Paint()
                paintBorder.color = 0xFFFFFF - color
                canvas.drawRect(
                    Rect(
                        rightStart,
                        mBounds.top,
                        layoutRight,
                        mBounds.bottom,
                    ),
                    paintBorder,
                )
            }
        }
        canvas.restore()
    }

    /**
     * Same as the vertical, but with inverted values. For the bottom or top, not left or right.
     * @param canvas The canvas to work with.
     * @param view The recycler view to which the decoration will be applied.
     */
    private fun drawHorizontal(canvas: Canvas, view: RecyclerView) {
        canvas.save()
        for (i in 0 until view.childCount) {
            val child = view.getChildAt(i)
            view.getDecoratedBoundsWithMargins(child, mBounds)
            val layoutBottom = mBounds.bottom
            val layoutTop = mBounds.top
            val hasBorder = ((layoutBottom < manager!!.getLastHeightItemBottom() - maxDifference))
            val hasTopBorder = ((layoutTop > manager!!.getFirstHeightItemTop() + maxDifference))
            if (hasTopBorder) {
                val bottomEnd = layoutTop + value / 2
                val paintBorder = Paint()
                paintBorder.color = color
                canvas.drawRect(
                    Rect(
                        mBounds.left,
                        layoutTop,
                        mBounds.right,
                        bottomEnd,
                    ),
                    paintBorder,
                )
            }
            if (hasBorder) {
                val bottomStart = layoutBottom - value / 2
                val paintBorder = Paint()
                paintBorder.color = 0xFFFFFF - color
                canvas.drawRect(
                    Rect(
                        mBounds.left,
                        bottomStart,
                        mBounds.right,
                        layoutBottom,
                    ),
                    paintBorder,
                )
            }
        }
        canvas.restore()
    }
}
