/*
 * Builds the detail page fragment for each position of a list of string maps, picking the page
 * class from the item's "contentType". Each built page is cached by position. Building a page
 * first evicts cached entries three or more positions away. getFragmentByPosition and the pager's
 * onNewPage read this cache. Replacing items tells the pager that all data changed.
 */
package com.allalin.articlelibrary.ui.detail

import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPage
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageArticle
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageImage
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageMovie
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageWebviewer
import kotlin.math.abs

/**
 * The adapter responsible for supplying each detail item with the right fragment
 */
class TWXDetailViewPagerAdapter(
    fragmentManager: FragmentManager?,
    lifecycle: Lifecycle,
    private val project: TWXProject,
    private val collection: TWXCollection,
    private val style: TWXCollectionStyle,
    items: List<Map<String, String>>?,
    private var startItemId: String?,
    private val startNumber: Int
): FragmentStateAdapter(fragmentManager!!, lifecycle) {

    /**
     * Setting a new list refreshes the pager. items must be non-null whenever the count or a
     * fragment is requested, since both use !!.
     */
    var items: List<Map<String, String>>? = items
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Eviction distance. When position 5 is created, keys 3 through 7 stay cached and keys 2 and 8
     * are dropped.
     */
    private val MAX_CACHED_FRAGMENTS = 3
    //region Variables ===========================================
    var views: ArrayList<TWXDetailPage>? = null
    val fragments = SparseArray<Fragment>()
    //endregion ==================================================

    /**
     * Drops the cached fragments that are too far away from the given position
     */
    private fun evictDistantFragments(position: Int) {
        // Keys are collected first and removed afterwards, so the SparseArray is not changed while
        // it is walked by index.
        val toRemove = mutableListOf<Int>()
        for (i in 0 until fragments.size()) {
            val key = fragments.keyAt(i)
            if (abs(key - position) >= MAX_CACHED_FRAGMENTS) {
                toRemove.add(key)
            }
        }
        if (toRemove.isNotEmpty()) {
            for (key in toRemove) {
                val frag = fragments.get(key)
                // Evicted detail pages get onCreateLoadView before their entry is dropped; other
                // fragment types are only removed.
                if (frag is TWXDetailPage) frag.onCreateLoadView()
                fragments.remove(key)
            }
            System.gc()
            System.runFinalization()
            System.gc()
        }
    }

    //region Overrides ===========================================
    override fun createFragment(position: Int): Fragment {
        try {
            evictDistantFragments(position)
            // Clears any earlier entry for this position, so a failed build leaves no stale page
            // cached.
            fragments.remove(position)
            val contentItemId = items!![position]["id"]
            var page: TWXDetailPage? = null

            // Items without a contentType get a plain Fragment that is not cached, so
            // getFragmentByPosition returns null for them.
            val type = items!![position]["contentType"] ?: return Fragment()

            // The start number is used once. The first page built for startItemId gets it and
            // clears the id, so a later rebuild of that page starts at 0.
            val startPageNumber =
                if (contentItemId != null && contentItemId == startItemId) {
                    startItemId = null
                    startNumber
                } else {
                    0
                }

            // For three items, position 0 gives [id1] and position 2 gives [id2, id1]. A missing
            // id throws here, and the outer catch turns that into a plain Fragment.
            val nextIds = mutableListOf<String>()

            if (items!!.size > position + 1) {
                nextIds.add(items!![position + 1]["id"]!!)
            } else {
                nextIds.add(items!![position]["id"]!!)
            }

            if (position > 0) {
                nextIds.add(items!![position - 1]["id"]!!)
            }

            try {
                // Types are matched ignoring case; any other value gets a web viewer page.
                when {
                    type.equals("indesign-article", ignoreCase = true) -> {
                        page = TWXDetailPageArticle.newInstance(
                            position,
                            project,
                            collection,
                            style,
                            contentItemId,
                            startPageNumber,
                            nextIds
                        )
                    }
                    type.equals("image", ignoreCase = true) -> {
                        page = TWXDetailPageImage.newInstance(
                            position,
                            project,
                            collection,
                            style,
                            contentItemId,
                            startPageNumber,
                            nextIds
                        )
                    }
                    type.equals("movie", ignoreCase = true) -> {
                        page = TWXDetailPageMovie.newInstance(
                            position,
                            project,
                            collection,
                            style,
                            contentItemId,
                            startPageNumber,
                            nextIds
                        )
                    }
                    else -> {
                        page = TWXDetailPageWebviewer.newInstance(
                            position,
                            project,
                            collection,
                            style,
                            contentItemId,
                            startPageNumber,
                            nextIds
                        )
                    }
                }
            } catch (e: Exception) {
                TWXLogger.error(e)
            }

            // Only a successfully built page is cached and returned. A factory failure leaves page
            // null and falls through to a plain uncached Fragment.
            if (page != null) {
                fragments.put(position, page)
                return page
            }
        } catch (e: Exception) {
            TWXLogger.error(e)
        }

        return Fragment()
    }

    /**
     * Returns null for out-of-range positions and for pages that were never built, were evicted or
     * are plain Fragments.
     */
    fun getFragmentByPosition(position: Int): TWXDetailPage? {
        return if (position >= 0 && position < items!!.size) {
            val fragment = fragments[position]

            if (fragment is TWXDetailPage) {
                return fragment
            }

            null
        } else {
            null
        }
    }

    override fun getItemCount(): Int = items!!.size
    //endregion ==================================================
}
