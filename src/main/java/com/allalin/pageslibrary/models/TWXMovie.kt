package com.allalin.pageslibrary.models

/** A movie on a page; played inline by a player, or full screen when [isFullscreen]. */
class TWXMovie(id: String, x: Double, y: Double, width: Double, height: Double) :
    TWXTwixlElement(id, x, y, width, height, false) {
    var file: String = ""
    var isAutoplay = false
    var isLoop = false
    var isShowControls = false
    var isReturnToPosterFrame = false
    var isFullscreen = false
    /** Seconds between the page being shown and an autoplay start. */
    var delay = 0.0
}
