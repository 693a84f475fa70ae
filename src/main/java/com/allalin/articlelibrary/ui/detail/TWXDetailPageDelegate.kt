package com.allalin.articlelibrary.ui.detail

import com.allalin.articlelibrary.data.room.models.TWXContentItem

/**
 * The detail screen as its pages see it: links a page opens, its navigation tools (action bar,
 * table of contents, share) and the swiping between pages.
 */
interface TWXDetailPageDelegate {
    fun onLoadURL(url: String?, contentItem: TWXContentItem?, openInNewTab: Boolean): Boolean
    fun onDetailPageShowNavigationTools()
    fun onDetailPageHideNavigationTools()
    fun onDetailPageToggleNavigationTools()
    fun onDetailPageShowTOC()
    fun onDetailPageShowShare(contentItem: TWXContentItem?)
    fun onDisableSwiping()
    fun onResetSwiping()
}
