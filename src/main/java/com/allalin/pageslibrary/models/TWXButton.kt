package com.allalin.pageslibrary.models

/** A tappable image with a normal and a pressed image file and the actions a tap fires. */
class TWXButton(id: String, x: Double, y: Double, width: Double, height: Double) :
    TWXTwixlElement(id, x, y, width, height, false) {
    /** File of the normal image; empty when the button has no image. */
    var normal: String = ""
    var click: String? = null
    val actions = ArrayList<TWXAction>()
}
