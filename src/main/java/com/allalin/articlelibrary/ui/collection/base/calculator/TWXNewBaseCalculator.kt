/*
 * Computes a free-flow grid layout for a TWXFreeFlowLayoutManager. Subclasses supply each
 * position's style and keep-on-screen flag, and the setters supply the manager, column count and
 * spacing. start runs layout on an IO coroutine, which packs items row by row into the gaps left
 * by taller items of earlier rows and then posts the TWXLayoutData list to the manager on the main
 * thread. The isRenewDataHappening flag is set by start and cleared only after that post, so calls
 * made in between launch no second pass. The setters must run before start, since layout reads the
 * manager, column count and spacing.
 */
package com.allalin.articlelibrary.ui.collection.base.calculator

import android.content.Context
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager
import com.allalin.pageslibrary.layoutManager.TWXLayoutData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.floor

/**
 * Subclasses decide each position's size through TWXIStyle; this base class does the packing and
 * hands the result to the manager.
 */
abstract class TWXNewBaseCalculator(val context: Context) {

    /**
     * start returns false while this is null, and layout dereferences it with !! throughout.
     */
    private var manager: TWXFreeFlowLayoutManager? = null
    /**
     * The column width is the usable cross width divided by this, so it must be set above zero
     * before start.
     */
    private var numberOfColumns: Int = 0
    /**
     * Added to each row height: half of it on the first row and all of it on later rows. At the
     * end, half of it is trimmed from the lowest open items.
     */
    private var spacing: Int = 0
    /**
     * True from the moment start launches a pass until the result is posted on the main thread;
     * start launches nothing while it is set.
     */
    private var isRenewDataHappening: Boolean = false

    /**
     * A null style makes layout consume that position without placing it.
     */
    abstract fun getItemStyle(position: Int): TWXIStyle?

    abstract fun keepOnScreen(position: Int): Boolean

    fun setManager(manager: TWXFreeFlowLayoutManager?) {
        this.manager = manager
    }

    fun setNumberOfColumns(numberOfColumns: Int) {
        this.numberOfColumns = numberOfColumns
    }

    fun setSpacing(spacing: Int) {
        this.spacing = spacing
    }

    /**
     * Returns the first value that is positive and below the last one, otherwise the last one.
     * Layout calls it with the span width and then the full usable width, so with a 300-wide area
     * a span of 200 stays 200, while 400 or 0 becomes 300.
     */
    private fun getColumnValue(vararg values: Double): Double {
        for (graph in values) {
            if (graph > 0 && graph < values[values.size - 1]) {
                return graph
            }
        }
        return values[values.size - 1]
    }

    /**
     * Returns the first value above the threshold (half the spacing on the first row, the full
     * spacing later), or 0 if none passes. The row height plus spacing comes first, so it wins
     * whenever the scaled rowHeight is positive, and rowSpan times the column width is the
     * fallback.
     */
    private fun getRowValue(isFirst: Boolean, vararg values: Double): Double {
        for (graph in values) {
            if (isFirst) {
                if (graph > spacing / 2) {
                    return graph
                }
            } else {
                if (graph > spacing) {
                    return graph
                }
            }
        }
        return 0.0
    }

    // Places the items row by row, filling the gaps left by the items of the previous rows.
    private fun layout(viewWidth: Int, viewHeight: Int, itemsCount: Int) {
        val allItems = arrayListOf<TWXLayoutData>()
        // Items still open, kept in left-to-right order through the insertion index; each row
        // looks for gaps between them.
        val lastFilledRow = arrayListOf<TWXLayoutData>()

        // For a horizontally scrolling manager, the margins are read with the axes swapped, so
        // top, left and the usable width are all measured across the direction that does not
        // scroll.
        val isDefaultLayoutManager = manager!!.canScrollHorizontally()
        var top = if (isDefaultLayoutManager) {
            manager!!.spacingLeft.toDouble()
        } else {
            manager!!.spacingTop.toDouble()
        }
        val startLeft = if (isDefaultLayoutManager) {
            manager!!.spacingTop.toDouble()
        } else {
            manager!!.spacingLeft.toDouble()
        }
        val spacingRight =
            if (isDefaultLayoutManager) manager!!.spacingBottom.toDouble() else manager!!.spacingRight.toDouble()
        val validWidth =
            if (isDefaultLayoutManager) viewWidth.toDouble() - startLeft - spacingRight else viewHeight.toDouble() - startLeft - spacingRight
        val currentW = (validWidth / numberOfColumns).toDouble()
        val maxRight = validWidth + startLeft
        var left = startLeft
        // -1 means no bottom yet, both here and for rowBottom.
        var currentBottom = -1.0

        var index = 0
        var lastLoadedRow = 0
        // Each outer pass fills one row. The inner loop keeps placing items until one overruns,
        // the items run out, or no slot is found.
        while (index < itemsCount) {
            var rowBottom = currentBottom
            do {
                var width = 0.0
                var height = 0.0
                var placeItem = false
                if (getItemStyle(index) != null) {
                    val style = getItemStyle(index)!!
                    // lastLoadedRow is 0 only for the first row, which gets half the spacing
                    // instead of the full spacing.
                    val currentH: Double = if (lastLoadedRow == 0) {
                        TWXPixelKit.scaledPixel(style.rowHeight.toFloat(), context).toDouble() + spacing / 2
                    } else {
                        TWXPixelKit.scaledPixel(
                            style.rowHeight.toFloat(),
                            context
                        ).toDouble() + spacing.toDouble()
                    }
                    val valueW = style.colSpan * currentW
                    val valueH = style.rowSpan * currentW
                    width = getColumnValue(valueW, validWidth)
                    height = getRowValue(lastLoadedRow == 0, currentH, valueH)
                }

                // A null style or a zero size consumes the position without creating
                // TWXLayoutData, so the ids in the result can skip numbers.
                if (width == 0.0 || height == 0.0) {
                    index++
                    left = startLeft
                    placeItem = true
                } else {
                    // When the first item has the same floored size as the manager's current first
                    // item, top and left start from the manager's first-item offsets instead of
                    // the margins.
                    if (index == 0) {
                        if (manager!!.layoutData != null && manager!!.layoutData.isNotEmpty()) {
                            val firstWidth = manager!!.layoutData[0].width
                            val firstHeight = manager!!.layoutData[0].height
                            if (floor(height) == floor(firstHeight) && floor(width) == floor(firstWidth)) {
                                top = manager!!.getFirstHeightItemTop().toDouble()
                                left = manager!!.getFirstWidthItemLeft().toDouble()
                            }
                        }
                    }

                    // The first gap, from the previous open item's right edge (or startLeft) to
                    // the next item's left edge, that fits the width wins. Otherwise the item goes
                    // after the last open item if it still ends within maxRight. Example with zero
                    // margins and 100-wide columns: given an open item at 0..100, a new item 200
                    // wide finds no gap before it and is placed at 100..300.
                    var insertItem = 0
                    if (lastFilledRow.size > 0) {
                        for (position in 0 until lastFilledRow.size) {
                            val value = lastFilledRow[position]
                            val lastRight = if (position > 0) {
                                lastFilledRow[position - 1].right
                            } else {
                                startLeft
                            }
                            if (floor(lastRight + width) <= floor(value.left)) {
                                insertItem = position
                                left = lastRight
                                placeItem = true
                                break
                            }
                        }
                        val lastItem = lastFilledRow[lastFilledRow.size - 1]
                        // If neither fits, placeItem stays false, the inner loop ends and the row
                        // closes.
                        if (!placeItem && floor(lastItem.right + width) <= floor(maxRight)) {
                            insertItem = lastFilledRow.size
                            left = lastItem.right
                            placeItem = true
                        }
                    } else {
                        placeItem = true
                        left = startLeft
                        insertItem = 0
                    }

                    if (placeItem) {
                        // An item that would overrun maxRight is pulled back to startLeft.
                        val data = if (floor(left + width) > floor(maxRight)) {
                            TWXLayoutData(
                                index.toString(),
                                top,
                                top + height,
                                startLeft,
                                startLeft + width,
                                keepOnScreen(index)
                            )
                        } else {
                            TWXLayoutData(
                                index.toString(),
                                top,
                                top + height,
                                left,
                                left + width,
                                keepOnScreen(index)
                            )
                        }

                        // Keeps the smallest bottom in the row, starting from the smallest bottom
                        // carried over from earlier rows.
                        if (floor(rowBottom) == -1.0 || floor(rowBottom) > floor(data.bottom)) {
                            rowBottom = data.bottom
                        }

                        allItems.add(data)
                        lastFilledRow.add(insertItem, data)
                        index++
                    }
                }
            } while (floor(left + width) <= floor(maxRight) && index < itemsCount && placeItem)

            // Open items that end at or above rowBottom are removed, and the next top becomes
            // their bottom. The rest stay open, and the smallest of their bottoms seeds the next
            // row. Example: a 200-high item at 0..100 and a 100-high item at 100..300 give
            // rowBottom 100. The short one is removed, and the next row starts at top 100 and can
            // fill 100..300 beside the tall one.
            lastLoadedRow++
            val filterRow = lastFilledRow.size - 1
            currentBottom = -1.0
            if (filterRow >= 0) {
                for (position in filterRow downTo 0) {
                    val last = lastFilledRow[position]
                    if (floor(last.bottom) <= floor(rowBottom)) {
                        top = last.bottom
                        lastFilledRow.removeAt(position)
                    } else if (floor(currentBottom) == -1.0 || floor(currentBottom) > floor(last.bottom)) {
                        currentBottom = last.bottom
                    }
                }
            }
        }

        // The lowest bottom among the items still open after the last row.
        var maxBottom = 0.0
        lastFilledRow.forEachIndexed { _, data ->
            if (floor(data.bottom) > floor(maxBottom)) {
                maxBottom = data.bottom
            }
        }

        // Each open item reaching maxBottom whose style has a positive rowHeight is replaced at
        // the same index in allItems. The copy's bottom is its top plus its height minus half the
        // spacing, so it ends 5 higher when spacing is 10.
        for (position in lastFilledRow.size - 1 downTo 0) {
            val last = lastFilledRow[position]
            val indexInAll = allItems.indexOf(last)
            val style = getItemStyle(last.id.toInt())
            if (style != null) {
                if (floor(last.bottom) >= floor(maxBottom)) {
                    if (style.rowHeight > 0) {
                        val newLast = TWXLayoutData(
                            last.id,
                            last.top,
                            last.top + (last.height - spacing.toDouble() / 2),
                            last.left,
                            last.left + last.width,
                            last.isKeepOnScreen
                        )
                        allItems.add(indexInAll, newLast)
                        allItems.remove(last)
                    }
                }
            }
        }

        // Both branches post the list and clear isRenewDataHappening on the main thread; the
        // horizontal branch first calls reverse() on every item.
        if (!isDefaultLayoutManager) {
            CoroutineScope(Dispatchers.Main).launch {
                manager!!.layoutData = allItems
                isRenewDataHappening = false
            }
        } else {
            allItems.forEach { item ->
                item.reverse()
            }
            CoroutineScope(Dispatchers.Main).launch {
                manager!!.layoutData = allItems
                isRenewDataHappening = false
            }
        }
    }

    /**
     * Returns true whenever there are items and the manager is set with a nonzero width and
     * height, even when a pass is already running and none is launched. Returns false otherwise.
     */
    fun start(itemsCount: Int): Boolean {
        if (itemsCount > 0) {
            if (manager != null && manager!!.height != 0) {
                if (manager!!.width != 0) {
                    if (!isRenewDataHappening) {
                        isRenewDataHappening = true
                        CoroutineScope(Dispatchers.IO).launch {
                            // The manager's height is passed as viewWidth and its width as
                            // viewHeight; layout reads these as the cross extent for each
                            // orientation.
                            layout(manager!!.height, manager!!.width, itemsCount)
                        }
                    }
                    return true
                }
            }
        }
        return false
    }
}
