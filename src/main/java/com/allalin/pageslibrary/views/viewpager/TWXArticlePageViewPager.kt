/*
 * Wraps a ViewPager2, vertical by default, and answers the IPageViewHolder calls by forwarding
 * them to the pager's adapter, which holds one TWXPageCollectionView per page. Resume, pause and
 * reset reach the adapter only when it implements IPageViewAdapter. The other calls cast the
 * adapter straight to TWXArticleViewPagerAdapter. The selected index is kept in myPage: showPage
 * and the next/previous methods set it before moving the pager, and onNewPage, called by the base
 * class when a page is selected, overwrites it and then resumes the inner adapter of the shown
 * page while resetting the others.
 */
package com.allalin.pageslibrary.views.viewpager

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView.RecycledViewPool
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.adapter.TWXArticleViewPagerAdapter
import com.allalin.pageslibrary.models.TWXPage
import com.allalin.pageslibrary.models.interfaces.IPageViewAdapter
import com.allalin.pageslibrary.models.interfaces.IPageViewHolder
import com.allalin.pageslibrary.viewholders.base.TWXBaseViewHolder
import com.allalin.pageslibrary.views.recyclerview.TWXPageCollectionView
import androidx.viewpager2.widget.ViewPager2

class TWXArticlePageViewPager(context: Context, @TWXViewPager.Orientation orientation: Int = TWXViewPager.ORIENTATION_VERTICAL) : TWXViewPager(context, orientation), IPageViewHolder {
    override fun refreshPages(pages: List<TWXPage>) {
        // Precondition: an adapter is set and is a TWXArticleViewPagerAdapter; otherwise the
        // non-null assertion throws.
        val adapter: TWXArticleViewPagerAdapter = (pageViewer2.adapter as TWXArticleViewPagerAdapter?)!!
        adapter.refreshPages(pages)
    }

    override fun areTheSamePages(pages: List<TWXPage>): Boolean {
        // With no adapter, or one that lacks IPageViewAdapter, this answers false.
        return if (pageViewer2.adapter is IPageViewAdapter) {
            val adapter = pageViewer2.adapter as IPageViewAdapter?
            adapter!!.areTheSamePages(pages)
        } else false
    }

    override fun isPageVisible(page: Int): Boolean {
        // Reads the tracked myPage, not the pager's currentItem.
        return myPage == page
    }

    override fun getCurrentPage(): Int {
        return pageViewer2.currentItem
    }

    override fun getPagesCount(): Int {
        return pageViewer2.adapter!!.itemCount
    }

    override fun onResume() {
        if (pageViewer2.adapter is IPageViewAdapter) {
            val adapter = pageViewer2.adapter as IPageViewAdapter?
            adapter!!.onResume()
        }
    }

    override fun onPause() {
        if (pageViewer2.adapter is IPageViewAdapter) {
            val adapter = pageViewer2.adapter as IPageViewAdapter?
            adapter!!.onPause()
        }
    }

    override fun onReset(isInEditor: Boolean, source: Any?) {
        val pageViewer: ViewPager2 = pageViewer2
        // Re-showing the current item first brings myPage in line with it before the adapter is
        // reset with this holder as its source.
        showPage(pageViewer.currentItem, isInEditor)
        if (pageViewer2.adapter is IPageViewAdapter) {
            val adapter = pageViewer2.adapter as IPageViewAdapter?
            adapter!!.onReset(isInEditor, this)
        }
    }

    /**
     * OBJECTS & VIEWS
     */
    private var myPage = 0
    var onClickListener: View.OnClickListener? = null

    public override fun onNewPage(newPage: Int) {
        // Called from the base class's onPageSelected callback with the settled position.
        myPage = newPage
        if (pageViewer2.adapter != null) {
            val adapter = pageViewer2.adapter as TWXArticleViewPagerAdapter?
            val viewsMap = adapter!!.pagesViews
            // pagesViews is read as a sparse map from page index to view. For example, with views
            // for pages 2, 3 and 4 and newPage 3, page 3's inner adapter gets onResume and pages 2
            // and 4 get onReset(false, this).
            val size = viewsMap.size()
            var i = 0
            while (i < size) {
                val v = viewsMap.valueAt(i) as TWXPageCollectionView?
                val page = viewsMap.keyAt(i)
                // Entries with no view or no inner adapter are skipped.
                if (v != null && v.adapter != null) {
                    if (page == newPage) {
                        val currentPageAdapter = v.adapter as TWXArticleRecyclerPageAdapter?
                        currentPageAdapter!!.onResume()
                    } else {
                        val pageAdapter = v.adapter as TWXArticleRecyclerPageAdapter?
                        pageAdapter!!.onReset(false, this)
                    }
                }
                i++
            }
        }
    }

    override fun goToTopOfPage(isInEditor: Boolean) {
        val vPager: ViewPager2 = pageViewer2
        val pagerAdapter: TWXArticleViewPagerAdapter = (pageViewer2.adapter as TWXArticleViewPagerAdapter?)!!
        // The view of the current item does the scrolling itself.
        val v = pagerAdapter.getView(vPager.currentItem)
        v.goToTopOfPage(isInEditor)
    }

    override fun goToBottomOfPage(isInEditor: Boolean) {
        val vPager: ViewPager2 = pageViewer2
        val pagerAdapter: TWXArticleViewPagerAdapter = (pageViewer2.adapter as TWXArticleViewPagerAdapter?)!!
        val v = pagerAdapter.getView(vPager.currentItem)
        v.goToBottomOfPage(isInEditor)
    }

    /**
     * PAGING
     */
    override fun showPage(page: Int, isInEditor: Boolean) {
        myPage = page
        // isInEditor is passed on as the animate flag of setCurrentItem.
        setCurrentItem(page, isInEditor)
    }

    override fun showNextPage(isInEditor: Boolean) {
        val currentPage = pageViewer2.currentItem
        // myPage only advances when a next item exists: with 5 items at index 4 it stays 4, though
        // the pager call is still made.
        if (currentPage + 1 < (pageViewer2.adapter?.itemCount ?: 0)) myPage++
        setCurrentItem(currentPage + 1, isInEditor)
    }

    override fun showPreviousPage(isInEditor: Boolean) {
        val currentPage = pageViewer2.currentItem
        // At index 0 myPage stays 0, though the pager call is still made.
        if (currentPage > 0) myPage--
        setCurrentItem(currentPage - 1, isInEditor)
    }

    /**
     * VIEW
     */
    override fun setLayoutParams(params: RelativeLayout.LayoutParams) {
        // The params go to the inner ViewPager2, since this class is not itself a View.
        pageViewer2.layoutParams = params
    }

    override fun setRecycledViewPool(pool: RecycledViewPool) {
        val pagerAdapter: TWXArticleViewPagerAdapter = (pageViewer2.adapter as TWXArticleViewPagerAdapter?)!!
        pagerAdapter.setRecyclePool(pool)
    }

    /**
     * DRAW
     */
    override fun setScale(scale: Double) {
        // Unlike the other adapter calls here, a missing adapter turns this into a no-op.
        val pagerAdapter: TWXArticleViewPagerAdapter = pageViewer2.adapter as TWXArticleViewPagerAdapter?
                ?: return
        pagerAdapter.setScale(scale)
    }

    override fun getItemViewHolder(tag: String): TWXBaseViewHolder<*> {
        val adapter: TWXArticleViewPagerAdapter? = pageViewer2.adapter?.let { pageViewer2.adapter as TWXArticleViewPagerAdapter? }
        // Looks up the holder by tag on the current page, and throws if either the adapter or the
        // holder is null.
        return adapter!!.getItemViewHolder(tag, getCurrentPage())!!
    }

    /**
     * GESTURE LISTENER
     */
    inner class GestureDetectorListener : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            if (onClickListener != null) {
                // The click is reported with the inner ViewPager2 as the clicked view.
                onClickListener!!.onClick(this@TWXArticlePageViewPager.pageViewer2)
            }
            // The superclass returns false, so the tap is not consumed.
            return super.onSingleTapUp(e)
        }
    }

    private val gestureDetector: GestureDetector

    /**
     * INITIALIZERS
     */
    init {
        gestureDetector = GestureDetector(context, GestureDetectorListener())
    }
}
