/*
 * Creates and owns a ViewPager2 with the given orientation, and reports each page selection to the
 * subclass through onNewPage and to an optional OnNewPageListener, along with the previous
 * position. User swiping is switched by enable and disable. The init also registers a static
 * TWXWebView scroll callback so a web view can turn swiping off and back on. disabledByScroll
 * records that the web view did the disabling, which lets it re-enable even though input is then
 * off.
 */
package com.allalin.pageslibrary.views.viewpager

import android.content.Context
import android.view.View
import com.allalin.pageslibrary.R
import com.allalin.pageslibrary.views.webview.TWXWebView
import androidx.viewpager2.widget.ViewPager2
import androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback

abstract class TWXViewPager(context: Context, @Orientation orientation: Int = ORIENTATION_HORIZONTAL) {

    abstract fun onNewPage(myPage: Int)

    var orientation: Int = 0
        private set
    var isPagingEnabled = true
        private set
    /**
     * True only while paging is off because the web view callback turned it off.
     */
    private var disabledByScroll = false

    fun setPagingEnabled(pagingEnabled: Boolean) {
        // Stores the flag only; unlike enable and disable, it leaves the pager's
        // isUserInputEnabled untouched.
        isPagingEnabled = pagingEnabled
    }

    interface OnViewPager2Listener {
        fun onViewPager2Disable(on: Boolean)
    }

    /**
     * OBJECTS & VIEWS
     */
    private var viewPager2: ViewPager2
    val pageViewer2: ViewPager2
        get() = viewPager2

    /**
     * The page callback and orientation from init stay on the previous pager and are not moved to
     * this one.
     */
    fun setViewPager2(viewPager2: ViewPager2) {
        this.viewPager2 = viewPager2
    }

    init {
        viewPager2 = ViewPager2(context)
        isPagingEnabled = true

        viewPager2.contentDescription = context.getString(R.string.items_pager)
        // Following the locale makes horizontal swipes run right to left in RTL languages.
        viewPager2.layoutDirection = View.LAYOUT_DIRECTION_LOCALE
        this.orientation = orientation
        viewPager2.orientation = orientation
        viewPager2.isUserInputEnabled = isPagingEnabled
        viewPager2.registerOnPageChangeCallback(object : OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                onNewPage(position)
                // lastPage still holds the previous position here, so moving from 2 to 3 reports
                // (3, 2, isScrolledPage) and then stores 3. isScrolledPage is cleared after each
                // report.
                newPageListener?.onNewPage(position, lastPage, isScrolledPage)
                isScrolledPage = false
                lastPage = position
            }
        })

        // Paging follows the web view scroll state, but only while user input is enabled or was turned off by the web view
        TWXWebView.setTWXCallbackScrollWebView(TWXWebView.TWXCallbackScrollWebView { enablePaging ->
            if (viewPager2.isUserInputEnabled || disabledByScroll) {
                // A web view disable sets this true, so a later enable passes the guard despite
                // input being off, and then clears it.
                disabledByScroll = !enablePaging
                if (enablePaging) {
                    enable()
                } else {
                    disable()
                }
            }
        })
    }

    open fun disable() {
        isPagingEnabled = false
        if (viewPager2 != null) {
            viewPager2.isUserInputEnabled = false
        }
    }

    open fun enable() {
        isPagingEnabled = true
        if (viewPager2 != null) {
            viewPager2.isUserInputEnabled = true
        }
    }

    /**
     * PAGE CHANGE CALLBACK
     */
    var newPageListener: OnNewPageListener? = null
    /**
     * Starts at 0, so the first report gives 0 as the last page.
     */
    private var lastPage = 0
    private var isScrolledPage = false

    interface OnNewPageListener {
        fun onNewPage(page: Int, lastPage: Int, isScrolledPage: Boolean)
    }

    fun setCurrentItem(currentItem: Int, animate: Boolean) {
        // Acts on whichever pager is current; animate picks smooth scrolling.
        viewPager2.setCurrentItem(currentItem, animate)
    }

    companion object {
        /**
         * ORIENTATION
         */
        const val ORIENTATION_HORIZONTAL = 0
        const val ORIENTATION_VERTICAL = 1
    }

    @Retention(
            AnnotationRetention.SOURCE
    )
    /**
     * Source-only marker for orientation ints, ORIENTATION_HORIZONTAL or ORIENTATION_VERTICAL,
     * which match ViewPager2's own values.
     */
    annotation class Orientation
}
