package com.allalin.pageslibrary.models

/** A sound on a page, played by an invisible player on tap or automatically. */
class TWXSound(id: String, x: Double, y: Double, width: Double, height: Double) :
    TWXTwixlElement(id, x, y, width, height, false) {
    var file: String = ""
    var isAuto = false
    var isLoop = false
}
