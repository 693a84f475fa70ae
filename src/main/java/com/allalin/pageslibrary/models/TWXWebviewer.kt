package com.allalin.pageslibrary.models

/**
 * A web view on a page: a file of the article (e.g. web/index.html) or a web address. A movie
 * file or stream (see [isMovie]) is played by a player instead.
 */
class TWXWebviewer(id: String, x: Double, y: Double, width: Double, height: Double) :
    TWXTwixlElement(id, x, y, width, height, false) {
    var url: String = ""
    var isAllowInteraction = false

    val isMovie: Boolean
        get() = url.substringBefore('?').substringAfterLast('.', "").lowercase() in listOf("mp4", "m4v", "mov", "m3u8")
}
