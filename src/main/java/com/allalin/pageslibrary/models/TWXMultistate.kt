package com.allalin.pageslibrary.models

/** A frame that shows one of its states at a time; the reader swipes between them. */
class TWXMultistate(id: String, x: Double, y: Double, width: Double, height: Double) :
    TWXTwixlElement(id, x, y, width, height, false) {
    val states = ArrayList<TWXMediaHolder>()
    var isShowScrollViewIndicator = false
    var scrollViewIndicatorActiveColor: String? = null
    var scrollViewIndicatorInactiveColor: String? = null
    var scrollViewIndicatorBackgroundColor: String? = null
    /** 0..1 */
    var scrollViewIndicatorOpacity = 1.0
}
