/*
 * Adapts a list of article pages to a pager, giving each position a bare container that is filled
 * on every bind with a new TWXPageCollectionView driven by its own TWXArticleRecyclerPageAdapter.
 * Each built page view is recorded in pagesViews by position. Resume, reset and pause calls go
 * through that map but reach only the page adapter at the pager's current item. The shared scale
 * and recycled pool are handed to new page views at bind time, and setScale also pushes a new
 * scale to the views already recorded.
 */
package com.allalin.pageslibrary.adapter

import android.content.Context
import android.content.Intent
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.RecyclerView
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager
import com.allalin.pageslibrary.models.TWXPage
import com.allalin.pageslibrary.models.interfaces.IPageViewAdapter
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import com.allalin.pageslibrary.viewholders.base.TWXBaseViewHolder
import com.allalin.pageslibrary.views.recyclerview.TWXPageCollectionView
import com.allalin.pageslibrary.views.viewpager.TWXArticlePageViewPager
import com.allalin.pageslibrary.views.viewpager.TWXViewPager

class TWXArticleViewPagerAdapter(
    private val context: Context,
    private val launcher: ActivityResultLauncher<Intent>,
    private var pages: List<TWXPage>?,
    private val pager: TWXArticlePageViewPager,
    private val viewPager2Listener: TWXViewPager.OnViewPager2Listener?,
    private val listener: TWXArticleRecyclerPageAdapter.AdapterListener,
    private val analyticEventListener: TWXCallbackAnalyticEvent,
    private val twxWebViewListener: TWXWebViewListener,
    private val fileContentRepositoryName: String,
    private val fileFontRepositoryName: String,
    private val audioPlaysInBackground: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), IPageViewAdapter {
    /**
     * Maps each adapter position to the last page view built for it. Binding overwrites an entry,
     * and no method here removes entries, so the map can keep views for positions that are no
     * longer on screen.
     */
    val pagesViews = SparseArray<TWXPageCollectionView>()
    /**
     * Handed to each page view at bind time; views bound before setRecyclePool keep the pool they
     * already had.
     */
    private var pool: RecyclerView.RecycledViewPool? = null
    private var scale = 1.0 /* scale that stays after adding/removing page. */

    override fun getItemViewHolder(itemResourceId: String?): TWXBaseViewHolder<*>? {
        // Searches the page at the pager's current item; the !! throws if pageViewer2 is null.
        return getItemViewHolder(itemResourceId, pager.pageViewer2!!.currentItem)
    }

    /**
     * Get the page view at a given position
     */
    fun getView(position: Int): TWXPageCollectionView {
        return this.pagesViews[position]
    }

    override fun areTheSamePages(pages: List<TWXPage>?): Boolean {
        // Pages are compared by equals, element by element, so two distinct lists with equal pages
        // count as the same. Both lists must be non-null.
        if (pages!!.size != this.pages!!.size)
            return false

        pages.forEachIndexed { index, page ->
            if (this.pages!![index] != page)
                return false
        }
        return true
    }

    override fun getItemCount(): Int {
        // The !! means pages must be set before the RecyclerView asks for a count.
        return this.pages!!.size
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // create a new view
        val itemLayoutView = RelativeLayout(context)
        itemLayoutView.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )

        // The holder's container stays empty until onBindViewHolder adds the page view to it.
        return ViewHolder(itemLayoutView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Vertical pagers use the listener passed in, and the cast throws if it is null. Other
        // orientations get a listener that disables or enables this pager directly.
        val viewPagerListener: TWXViewPager.OnViewPager2Listener =
                when (pager.orientation) {
                    RecyclerView.VERTICAL -> this.viewPager2Listener as TWXViewPager.OnViewPager2Listener
                    else -> object : TWXViewPager.OnViewPager2Listener {
                        override fun onViewPager2Disable(disabled: Boolean) {
                            if (disabled)
                                pager.disable()
                            else
                                pager.enable()
                        }
                    }
                }

        val page = this.pages!![position]
        // A new page view and page adapter are built on every bind; nothing is reused from the
        // holder.
        val pageCollectionView = TWXPageCollectionView(context, null, viewPagerListener)
        pageCollectionView.setOnClickListener(pager.onClickListener)
        pageCollectionView.setAdapter(TWXArticleRecyclerPageAdapter(context, launcher, page, listener, position, analyticEventListener, twxWebViewListener, viewPagerListener, fileContentRepositoryName, fileFontRepositoryName, audioPlaysInBackground))
        pageCollectionView.setRecycledViewPool(pool)
        when {
            // Long pages scroll vertically inside the page; other pages do not scroll.
            page.isLongPage -> pageCollectionView.scrollDirection = TWXFreeFlowLayoutManager.SCROLL_VERTICAL
            else -> pageCollectionView.scrollDirection = TWXFreeFlowLayoutManager.SCROLL_NONE
        }
        pageCollectionView.scale = scale
        // Replaces any view recorded earlier for this position.
        pagesViews.put(position, pageCollectionView)

        pageCollectionView.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        val view = holder.itemView
        // A rebound holder drops the page view of its previous binding.
        (view as ViewGroup).removeAllViews()
        view.addView(pageCollectionView)
    }

    override fun onResume() {
        for (i in 0 until pagesViews.size()) {
            val view = pagesViews.valueAt(i) as RecyclerView
            val key = pagesViews.keyAt(i)
            if (view.adapter is TWXArticleRecyclerPageAdapter)
                // Only the page at the current item is resumed; other recorded views are skipped.
                if (key == pager.pageViewer2!!.currentItem)
                    (view.adapter as TWXArticleRecyclerPageAdapter).onResume()
        }
    }

    override fun onReset(reset: Boolean, arg: Any?) {
        for (i in 0 until pagesViews.size()) {
            val view = pagesViews.valueAt(i) as RecyclerView
            val key = pagesViews.keyAt(i)
            if (view.adapter is TWXArticleRecyclerPageAdapter) {
                // Reset comes before playback starts, and both happen only for the current page.
                // The reset receives this adapter as its argument.
                if (key == pager.pageViewer2!!.currentItem) {
                    (view.adapter as TWXArticleRecyclerPageAdapter).onReset(reset, this)
                    (view.adapter as TWXArticleRecyclerPageAdapter).startPlaying()
                }
            }
        }
    }

    override fun onPause() {
        (0 until pagesViews.size()).map { i ->
            val view = pagesViews.valueAt(i) as RecyclerView
            val key = pagesViews.keyAt(i)
            if (view.adapter is TWXArticleRecyclerPageAdapter)
                // As in onResume, only the current page's adapter is paused.
                if (key == pager.pageViewer2!!.currentItem)
                    (view.adapter as TWXArticleRecyclerPageAdapter).onPause()
        }
    }

    override fun refreshPages(pages: List<TWXPage>?) {
        // Compares by identity, so passing the same list instance does nothing, even if its
        // contents have changed.
        if (pages !== this.pages) {
            this.pages = pages
            (0 until pagesViews.size()).forEach { i ->
                val view = pagesViews.valueAt(i) as TWXPageCollectionView
                val key = pagesViews.keyAt(i)
                // Recorded views whose position falls outside the new list are left as they are.
                // For example, with 3 new pages, a view at key 4 is not refreshed.
                if (key >= 0 && key < pages!!.size)
                    view.refreshPage(pages[key])
            }
            // All holders then rebind, which builds fresh page views and overwrites their
            // pagesViews entries.
            notifyDataSetChanged()
        }
    }

    fun setRecyclePool(pool: RecyclerView.RecycledViewPool?) {
        // Affects only page views bound after this call.
        this.pool = pool
    }

    fun setScale(scale: Double) {
        // Stored so that later binds use it, and also set on every view already recorded.
        this.scale = scale
        (0 until pagesViews.size()).forEach { i ->
            val view = pagesViews.valueAt(i) as TWXPageCollectionView
            view.scale = scale
        }
    }

    fun getItemViewHolder(itemResourceId: String?, position: Int): TWXBaseViewHolder<*>? {
        // Returns null when no view was bound at this position or when its adapter is of another
        // type.
        val view: RecyclerView? = pagesViews[position]
        if (view != null && view.adapter is TWXArticleRecyclerPageAdapter)
            return (view.adapter as TWXArticleRecyclerPageAdapter).getItemViewHolder(itemResourceId)
        return null
    }

    /**
     * A plain holder whose container is cleared and refilled on each bind.
     */
    class ViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView)
}
