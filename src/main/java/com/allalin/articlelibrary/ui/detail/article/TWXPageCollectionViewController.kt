/*
 * Builds an article pager whose adapter gets the pages, the host listeners and the media folders.
 * A layout-change listener on the inner view derives one scale from the first page's size and
 * pushes it to the pager, only when it changes. The host adds view to its layout and forwards
 * resume, pause and page jumps through this controller.
 */
package com.allalin.articlelibrary.ui.detail.article

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.adapter.TWXArticleViewPagerAdapter
import com.allalin.pageslibrary.models.TWXPage
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import com.allalin.pageslibrary.views.viewpager.TWXArticlePageViewPager
import com.allalin.pageslibrary.views.viewpager.TWXViewPager
import kotlin.math.min

/**
 * Shows the pages of one article in a vertical pager, each page scaled to fit the view.
 */
class TWXPageCollectionViewController(
    context: Context,
    launcher: ActivityResultLauncher<Intent>,
    private val pages: List<TWXPage>,
    listener: TWXArticleRecyclerPageAdapter.AdapterListener,
    analyticEventListener: TWXCallbackAnalyticEvent,
    twxWebViewListener: TWXWebViewListener,
    audioPlaysInBackground: Boolean
) {
    /**
     * Public so the host can set a click listener on it.
     */
    val pager = TWXArticlePageViewPager(context)

    /** A long page that scrolls holds the article pager still until it reaches an edge. */
    private val viewPager2Listener = object : TWXViewPager.OnViewPager2Listener {
        // true disables the article pager; false enables it again.
        override fun onViewPager2Disable(on: Boolean) {
            if (on) pager.disable() else pager.enable()
        }
    }

    init {
        // The adapter receives both the pager and the swipe listener above, so pages can hold the
        // pager still.
        pager.pageViewer2.adapter = TWXArticleViewPagerAdapter(
            context, launcher, pages, pager, viewPager2Listener, listener, analyticEventListener,
            twxWebViewListener, TWXFileKit.TWIXL_MEDIA_CONTENT_REPOSITORY, TWXFileKit.TWIXL_MEDIA_CUSTOM_FONTS,
            audioPlaysInBackground
        )
        // Pages take their size from the view once it is laid out.
        pager.pageViewer2.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ -> fitPages(v.width, v.height) }
    }

    val view: View
        get() = pager.pageViewer2

    val currentPageNumber: Int
        get() = pager.getCurrentPage()

    val pageCount: Int
        get() = pages.size

    fun scrollToPage(pageNumber: Int) {
        // Out-of-range numbers are ignored; with 3 pages, both 3 and -1 do nothing.
        if (pageNumber in pages.indices) pager.showPage(pageNumber, false)
    }

    fun onResume() = pager.onResume()

    fun onPause() = pager.onPause()

    /**
     * Starts at 0.0, so the first valid layout always applies a scale.
     */
    private var scale = 0.0

    private fun fitPages(width: Int, height: Int) {
        // The first page's size sets the scale for every page; with no pages nothing happens.
        val page = pages.firstOrNull() ?: return
        // Zero sizes are skipped, which also keeps the division below from using a zero width.
        if (width <= 0 || height <= 0 || page.width <= 0.0) return
        // A fixed page fits both sides: a 1080x1920 view and a 768x1024 page give min(1.406,
        // 1.875) = 1.406. A long page, or one with no height, fits the width only.
        val newScale = if (page.height > 0.0 && !page.isLongPage) min(width / page.width, height / page.height) else width / page.width
        // Repeated layouts at the same size do not push the scale again.
        if (newScale != scale) {
            scale = newScale
            pager.setScale(scale)
        }
    }
}
