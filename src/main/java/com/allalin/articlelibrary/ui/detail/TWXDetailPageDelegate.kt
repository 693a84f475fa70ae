package com.allalin.articlelibrary.ui.detail

import com.allalin.articlelibrary.data.room.models.TWXContentItem

/**
 * What a detail page asks of the screen that hosts it: links, swiping, the navigation tools, the TOC and sharing.
 */
interface TWXDetailPageDelegate {
    fun onLoadURL(url: String?, contentItem: TWXContentItem?, openInNewTab: Boolean): Boolean
    fun onResetSwiping()
    fun onDisableSwiping()
    fun onDetailPageShowNavigationTools()
    fun onDetailPageHideNavigationTools()
    fun onDetailPageToggleNavigationTools()
    fun onDetailPageShowTOC()
    fun onDetailPageShowShare(contentItem: TWXContentItem?)
}
