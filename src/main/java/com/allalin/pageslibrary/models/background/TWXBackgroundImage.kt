package com.allalin.pageslibrary.models.background

import com.allalin.pageslibrary.models.TWXTwixlElement

/** The page's background image, spanning the page; [isTransparent] images keep their alpha. */
class TWXBackgroundImage(id: String, x: Double, y: Double, width: Double, height: Double) :
    TWXTwixlElement(id, x, y, width, height, false) {
    var file: String = ""
    var isTransparent = false
}
