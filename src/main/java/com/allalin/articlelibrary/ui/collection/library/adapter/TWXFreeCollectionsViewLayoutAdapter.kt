package com.allalin.articlelibrary.ui.collection.library.adapter

import android.content.Intent
import android.content.Context

import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.room.RoomExecutor
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXCustomFont
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.collection.library.calculator.TWXFreeCollectionsBrowseCalculator
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener

import androidx.activity.result.ActivityResultLauncher

/**
 *
 * The class TWXFreeCollectionsViewLayoutAdapter collects the items/styles belonging to all FREE
 * TWXCollection styles of removes the duplicates ...
 *
 *
 */
class TWXFreeCollectionsViewLayoutAdapter(tag: String?,
                                          project: TWXProject?,
                                          context: Context?,
                                          listener: TWXBaseCollectionAdapter.CollectionAdapterListener?,
                                          twxWebViewListener: TWXWebViewListener,
                                          launcher: ActivityResultLauncher<Intent>) :
        TWXBaseCollectionAdapter(tag!!, project!!, context!!, listener!!, twxWebViewListener, launcher), RoomExecutor {

    private var style: TWXCollectionStyle? = null
    private var cellStyle: TWXIStyle? = null
    private var calculatorCollections: TWXFreeCollectionsBrowseCalculator? = null
    private var callback: TWXCallbackCompletion? = null

    override fun execute(database: TWXDatabase?) {
        val fonts = database!!.fontsDao()!!.getAll()
        // Fonts are passed on only when every entry is a TWXCustomFont. A null list, or one
        // holding any other type, gives null.
        setFonts(if (fonts != null) ArrayList(fonts.filterIsInstance<TWXCustomFont>()).takeIf { it.size == fonts.size } else null)

        val list: ArrayList<TWXContentItemWithRelation> = arrayListOf()

        // cellStyle must be a non-null TWXItemStyle, set by updateCollectionAndStyle. Every
        // collected item shares this one-entry list, which getStyle returns.
        val itemStyles = arrayListOf<TWXItemStyle>((cellStyle as TWXItemStyle?)!!)

        val collections = database.collectionsDao()!!.getAll()
        for (i in collections.indices) {
            val freeCollection = collections[i].isFree == true
            if (freeCollection) {
                val relations = database.browseDao()!!.getContentItemWithRelation(collections[i].id)
                for (contentItemWithRelation in relations) {
                    // Relations are kept only when the collection has items for this project.
                    if (database.itemDao()!!.getAllFromCollectionId(project.id, collections[i].id).isNotEmpty()) {
                        contentItemWithRelation.itemStyle = itemStyles
                        // Add unique contentItemWithRelation to result....
                        if (!list.contains(contentItemWithRelation)) {
                            list.add(contentItemWithRelation)
                        }
                    }
                }
            }
        }

        // callback must already be set. NOTHING_FREE is reported and no items are processed.
        if (list.isEmpty()) {
            // There are only TWXCollections with no TWXItems or no free items...
            callback!!.complete(NOTHING_FREE)
            return
        }

        // To sort items on publish date
        processContentItems(sortContentItemWithRelationsByOnPublishedDesc(list))
    }

    /**
     * TWXItem inside a TWXCollection may have an overruled style
     * See also `preparingContentItemsAreDone`
     *
     *
     * @param relation
     * @return TWXItemStyle
     */
    override fun getStyle(relation: TWXContentItemWithRelation): TWXIStyle? {
        return if (relation.itemStyle != null && relation.itemStyle!!.isNotEmpty()) {
            relation.itemStyle!![0]
        } else null
    }

    /**
     * Calculate all values to be able to `fit` items in the given space on screen
     *
     *
     * @param contentItems all TWXItem's
     */
    override fun preparingContentItemsAreDone(contentItems: List<TWXContentItemWithRelation>) {
        // Created once and reused, so the cellStyle captured here stays even after later updates.
        if (calculatorCollections == null) {
            calculatorCollections = TWXFreeCollectionsBrowseCalculator(context, cellStyle)
        }

        if (contentItems.isNotEmpty()) {
            // The recyclerView must be attached and use a TWXFreeFlowLayoutManager. Spacing is
            // spacingVertical scaled to pixels.
            calculatorCollections!!.setManager(recyclerView!!.layoutManager as TWXFreeFlowLayoutManager?)
            calculatorCollections!!.setNumberOfColumns(style!!.numberOfColumns)
            calculatorCollections!!.setSpacing(TWXPixelKit.scaledPixel(style!!.spacingVertical.toFloat(), context))
            calculatorCollections!!.items = contentItems
            calculatorCollections!!.start(contentItems.size)

            setItems(contentItems)

            if (!calculatorCollections!!.start(contentItems.size)) {
                listener.reloadRecyclerView()
            } else {
                listener.onNewSize(contentItems.size, true, tag)
            }

            listener.onNewSize(contentItems.size, true, tag)
        } else {
            listener.onNewSize(0, true, tag)
        }

        // LIBRARY is reported for an empty list too.
        callback!!.complete(LIBRARY)
    }

    override fun allowWebContent(): Boolean {
        return true
    }

    fun updateCollectionAndStyle(style: TWXCollectionStyle?, cellStyle: TWXIStyle?, et: String?, callback: TWXCallbackCompletion?) {
        this.style = style
        this.cellStyle = cellStyle
        this.project.entitlementToken = et
        this.callback = callback
        // With a null style the fields are still replaced, but nothing is loaded and the callback
        // is never completed.
        if (this.style != null) {
            TWXDatabaseHelper.executeTask(context, this)
        }
    }

    private fun sortContentItemWithRelationsByOnPublishedDesc(items: MutableList<TWXContentItemWithRelation>?): MutableList<TWXContentItemWithRelation>? {
        // Sorted in place, newest first
        items?.sortWith(Comparator { a: TWXContentItemWithRelation?, b: TWXContentItemWithRelation? -> compareByPublishedDesc(a, b) })
        return items
    }

    companion object {
        /**
         * Results passed to callback.complete.
         */
        const val NOTHING_FREE = "NOTHING FREE"
        const val LIBRARY = "LIBRARY"

        // Compares on publish date, or on creation date for an item not published
        private fun compareByPublishedDesc(i1: TWXContentItemWithRelation?, i2: TWXContentItemWithRelation?): Int {
            // Each item is dated by publishedOn, or by createdOn while publishedOn is 0, so the
            // order stays consistent. Newer sorts first: published 200 vs 100 puts 200 first. Only
            // the first collection of each item is read, so it must be non-empty.
            return dateOf(i2!!).compareTo(dateOf(i1!!))
        }

        private fun dateOf(item: TWXContentItemWithRelation): Int = item.collections!![0].let { if (it.publishedOn != 0) it.publishedOn!! else it.createdOn!! }
    }
}
