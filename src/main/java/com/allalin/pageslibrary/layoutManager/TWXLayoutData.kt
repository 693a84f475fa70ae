/*
 * Holds one item's rectangle in unscaled units: its current position after scrolling, the position
 * it was built with, and the attach state the layout manager keeps for it. Integer pixel edges
 * come from the getters that take a scale. Scrolling moves the rectangle either by steps or to an
 * absolute offset from the start.
 */
package com.allalin.pageslibrary.layoutManager

import android.view.View
import kotlin.math.ceil
import kotlin.math.floor

open class TWXLayoutData(
    var id: String,
    var top: Double,
    var bottom: Double,
    var left: Double,
    var right: Double,
    val isKeepOnScreen: Boolean) {

    /**
     * Constructor coordinates, used as the base for updateDataFromOrig.
     */
    private val origTop = top
    private val origBottom = bottom
    private val origLeft = left
    private val origRight = right

    var isVisible = false
    private var dx = 0.0
    private var dy = 0.0
    var attachedView: View? = null

    val height: Double
        get() = bottom - top

    val width: Double
        get() = right - left

    /**
     * Swaps the axes of the current rectangle, so the horizontal extent becomes the vertical one
     * and the vertical becomes horizontal.
     */
    fun reverse() {
        val tempLeft = left
        val tempRight = right

        left = top
        right = bottom

        top = tempLeft
        bottom = tempRight
    }

    /**
     * Top and left round down while bottom and right round up, so the pixel rectangle covers the
     * fractional one: at scale 1.5, left 3 and right 7 give 4 and 11, width 7.
     */
    fun getBottom(scale: Double): Int {
        return ceil(scale * bottom).toInt()
    }

    fun getHeight(scale: Double): Int {
        return getBottom(scale) - getTop(scale)
    }

    fun getLeft(scale: Double): Int {
        return floor(scale * left).toInt()
    }

    fun getRight(scale: Double): Int {
        return ceil(scale * right).toInt()
    }

    fun getTop(scale: Double): Int {
        return floor(scale * top).toInt()
    }

    fun getWidth(scale: Double): Int {
        return getRight(scale) - getLeft(scale)
    }

    /**
     * Moves by one step and adds it to the running dx and dy totals.
     */
    open fun updateData(dx: Double, dy: Double) {
        this.dx += dx
        this.dy += dy
        bottom += dy
        top += dy
        left += dx
        right += dx
    }

    /**
     * Sets an absolute offset from the constructor position, replacing any earlier moves.
     */
    fun updateDataFromOrig(dx: Double, dy: Double) {
        this.dx = dx
        this.dy = dy
        bottom = origBottom + dy
        top = origTop + dy
        left = origLeft + dx
        right = origRight + dx
    }
}
