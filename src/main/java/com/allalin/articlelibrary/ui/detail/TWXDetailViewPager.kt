package com.allalin.articlelibrary.ui.detail

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPage
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageArticle
import com.allalin.pageslibrary.views.viewpager.TWXViewPager
import kotlin.math.abs

/**
 * The viewpager that is responsible for going through the items in the detail view
 */
class TWXDetailViewPager(context: Context?): TWXViewPager(context!!, 0) {

    var defaultPagingEnabled = true

    //region Variables ===========================================
    private var adapter: TWXDetailViewPagerAdapter? = null
    //endregion ==================================================
    /**
     * Get the index of an item by its id
     */
    private fun getItemIndex(itemId: String): Int {
        // This is a linear scan on the "id" key. With duplicate ids the first match wins, and -1
        // means no match.
        for (listIndex in 0 until adapter!!.items!!.count()) {
            if (itemId == adapter!!.items!![listIndex]["id"]) {
                return listIndex
            }
        }

        return -1
    }

    //region Overrides ===========================================
    override fun enable() {
        // Paging is switched on or off before the base class enables or disables.
        setPagingEnabled(true)
        super.enable()
    }

    override fun disable() {
        setPagingEnabled(false)
        super.disable()
    }
    //endregion ==================================================

    //region Methods =============================================
    /**
     * Returns the contentItem of the detailView at the given position, returns null if there
     * is no adapter attached or no view at the given position
     */
    fun getContentItem(position: Int): TWXContentItem? {
        if (adapter == null) {
            return null
        } else {
            val detailPage = getDetailPage(position)
            if (detailPage != null) {
                return detailPage.contentItem
            } else {
                return null
            }
        }
    }

    /**
     * Returns the contentItem of the detailView at the current position, returns null if there
     * is no adapter attached or no view at the given position
     */
    val currentContentItem: TWXContentItem?
        get() = getContentItem(pageViewer2!!.currentItem)

    val currentDetailPage: TWXDetailPage?
        get() = if (adapter != null) {
            adapter!!.getFragmentByPosition(pageViewer2!!.currentItem)
        } else {
            null
        }

    /**
     * Get the detailPage of the DetailView at the given position if available
     */
    private fun getDetailPage(position: Int): TWXDetailPage? {
        if (adapter == null) {
            return null
        }

        return adapter!!.getFragmentByPosition(position)
    }

    /**
     * Returns the items of the adapter or NULL if we have no adapter
     */
    fun getItems(): List<Map<String, String>>? {
        return adapter?.items
    }

    fun goToItem(contentItemId: String, scrollPosition: Int, smoothScroll: Boolean): Boolean {
        val itemIndex = if (adapter == null) -1 else getItemIndex(contentItemId)

        // Unknown ids and indexes beyond the adapter's item count are rejected without moving.
        if (itemIndex < 0 || adapter == null || itemIndex >= adapter!!.itemCount) {
            return false
        }

        setCurrentItem(itemIndex, smoothScroll)

        // The fragment can be absent if that page was never created or was evicted, and then the
        // scroll position is dropped. Only article pages take a scroll position.
        adapter?.getFragmentByPosition(itemIndex)?.let {
            if (it is TWXDetailPageArticle) {
                it.scrollToPage(scrollPosition)
            }
        }

        return true
    }

    fun isFragmentVisible(detailPage: TWXDetailPage): Boolean {
        // A page counts as visible only when its own position equals the pager's current item.
        return detailPage.position == pageViewer2!!.currentItem
    }

    /**
     * Loads the page now shown and unloads cached pages more than one step away, so direct
     * neighbours keep their state. This needs an adapter to be set.
     */
    override fun onNewPage(position: Int) {
        for (i in 0 until adapter!!.fragments.size()) {
            val fragment = adapter!!.fragments.valueAt(i)
            if (fragment is TWXDetailPage) {
                if (fragment.position == position) {
                    fragment.onLoad()
                } else if (abs(fragment.position - position) > 1) {
                    fragment.onUnload()
                }
            }
        }
    }

    fun reloadData(
        fragmentManager: FragmentManager?,
        lifecycle: Lifecycle,
        project: TWXProject,
        collection: TWXCollection,
        style: TWXCollectionStyle,
        items: List<Map<String, String>>?,
        startItemId: String?,
        startNumber: Int
    ) {
        try {
            // The adapter is built only on the first call. Later calls only replace the items, so
            // their project, collection, style and start values are ignored.
            if(adapter == null) {
                adapter = TWXDetailViewPagerAdapter(
                    fragmentManager,
                    lifecycle,
                    project,
                    collection,
                    style,
                    items,
                    startItemId,
                    startNumber
                )

                pageViewer2!!.adapter = adapter
                // This keeps one page on each side alive, which matches onNewPage leaving only
                // neighbours loaded.
                pageViewer2!!.offscreenPageLimit = 1
            }

            // The items setter calls notifyDataSetChanged, so every call rebinds the pages,
            // including the first.
            adapter!!.items = items
        } catch (e: Exception) {
            TWXLogger.error(e)
        }
    }

    fun setAdapter(adapter: TWXDetailViewPagerAdapter?) {
        this.adapter = adapter
    }

    //endregion ==================================================
}
