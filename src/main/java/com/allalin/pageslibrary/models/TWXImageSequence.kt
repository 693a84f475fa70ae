package com.allalin.pageslibrary.models

/** Images shown one after another in one frame, at [fps] frames a second. */
class TWXImageSequence(id: String, x: Double, y: Double, width: Double, height: Double) :
    TWXTwixlElement(id, x, y, width, height, false) {
    val images = ArrayList<String>()
    var fps = 10.0
    var isAutoplay = false
    var isLoop = false
}
