package com.allalin.pageslibrary.models

import android.net.Uri
import com.allalin.pageslibrary.layoutManager.TWXLayoutData

/**
 * One element of an article page, placed at x/y with width/height in page units. The rectangle is
 * the element's layout data, so the page's free-flow layout manager places it directly.
 */
open class TWXTwixlElement(id: String, x: Double, y: Double, width: Double, height: Double, isKeepOnScreen: Boolean) :
    TWXLayoutData(id, y, y + height, x, x + width, isKeepOnScreen) {

    /** Name reported to analytics; the element's id when the XML gives none. */
    var analyticsName: String? = null

    /**
     * Stacking order inside its parent: the element's place in the parent's element list, so
     * later elements draw above earlier ones.
     */
    open fun getElevation(parent: TWXMediaHolder): Int {
        return parent.elements.indexOf(this)
    }

    /** Called when the element is bound again; an element keeps no state of its own to put back. */
    open fun reset() = Unit

    companion object {
        /** True for an absolute URL with a scheme and a host, e.g. https://example.com/a. */
        @JvmStatic
        fun isValidWebUrl(url: String?): Boolean {
            if (url.isNullOrEmpty()) return false
            val uri = Uri.parse(url)
            return !uri.scheme.isNullOrEmpty() && !uri.host.isNullOrEmpty()
        }
    }
}
