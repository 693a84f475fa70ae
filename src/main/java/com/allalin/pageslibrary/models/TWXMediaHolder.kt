package com.allalin.pageslibrary.models

/**
 * An element that holds other media elements in its own coordinates: a page, a multistate state
 * or a scrollable frame. Its elements are laid out by one page collection view.
 */
open class TWXMediaHolder(id: String, x: Double, y: Double, width: Double, height: Double) :
    TWXTwixlElement(id, x, y, width, height, false) {
    val elements = ArrayList<TWXTwixlElement>()
}
