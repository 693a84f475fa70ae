/*
 * Gathers content items of offline collections from the Room database and lays them out through a
 * download-specific grid calculator. updateCollectionAndStyle stores the collection style, cell
 * style, token and completion callback, then runs execute as a database task only when a style is
 * given. execute collects items from offline collections, tags each with the cell style, sorts
 * them newest first and passes them to processContentItems. preparingContentItemsAreDone receives
 * a prepared list, configures the calculator from the stored style and layout manager, and
 * publishes the items. Callers learn the outcome through the callback as DOWNLOADED or NOTHING
 * DOWNLOADED.
 */
package com.allalin.articlelibrary.ui.collection.downloads.adapter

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
import com.allalin.articlelibrary.ui.collection.downloads.calculator.TWXDownloadBrowseCalculator
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import androidx.activity.result.ActivityResultLauncher

class TWXDownloadCollectionsViewLayoutAdapter(id: String?, project: TWXProject?, context: Context?, listener: TWXBaseCollectionAdapter.CollectionAdapterListener?, twxWebViewListener: TWXWebViewListener, launcher: ActivityResultLauncher<Intent>) : TWXBaseCollectionAdapter(id!!, project!!, context!!, listener!!, twxWebViewListener, launcher), RoomExecutor {
    /**
     * Built once, on the first prepared list. The cell style it gets at that point stays with it
     * even if updateCollectionAndStyle later sets a new one.
     */
    private var calculator: TWXDownloadBrowseCalculator? = null
    private var cellStyle: TWXIStyle? = null
    private var style: TWXCollectionStyle? = null
    private var callback: TWXCallbackCompletion? = null

    override fun allowWebContent(): Boolean {
        return true
    }

    /**
     * Relies on updateCollectionAndStyle having set cellStyle and callback first, since both are
     * used here.
     */
    override fun execute(database: TWXDatabase?) {
        val all = database!!.fontsDao()!!.getAll()
        // Only use the fonts when every entry is a TWXCustomFont
        setFonts(all?.filterIsInstance<TWXCustomFont>()?.takeIf { it.size == all.size })
        var relations: MutableList<TWXContentItemWithRelation> = ArrayList()
        // One shared single-element list is assigned to every gathered relation, so all cells get
        // the same style.
        val cellItemStyle = arrayListOf(cellStyle as TWXItemStyle)

        database.collectionsDao()!!.getAll().forEachIndexed { _, collection ->
            if (collection.isOffline) {
                database.browseDao()!!.getContentItemWithRelation(collection.id).takeIf { it.isNotEmpty() }?.forEach { rel ->
                    if (database.itemDao()!!.getAllFromCollectionId(project.id, collection.id).isNotEmpty()) {
                        rel.itemStyle = cellItemStyle
                        // The contains check uses the relation's equality, so an item reached
                        // through several collections is added once.
                        if (!relations.contains(rel)) relations.add(rel)
                    }
                }
            }
        }

        // With nothing gathered, processing is skipped entirely and no size update is sent.
        if (relations.isEmpty()) {
            callback!!.complete("NOTHING DOWNLOADED")
            return
        } else {
            relations = sortContentItemWithRelationsByOnPublishedDesc(relations)
            processContentItems(relations)
        }
    }

    override fun preparingContentItemsAreDone(contentItems: List<TWXContentItemWithRelation>) {
        // Later calls reuse this calculator and only refresh its manager, columns, spacing and
        // items.
        if (calculator == null) calculator = TWXDownloadBrowseCalculator(context, cellStyle)
        if (contentItems.isNotEmpty()) {
            calculator!!.setManager(recyclerView!!.layoutManager as TWXFreeFlowLayoutManager?)
            calculator!!.setNumberOfColumns(style!!.numberOfColumns)
            // The vertical spacing from the style is converted with TWXPixelKit before it reaches
            // the calculator.
            calculator!!.setSpacing(TWXPixelKit.scaledPixel(style!!.spacingVertical.toFloat(), context))
            calculator!!.items = contentItems
            calculator!!.start(contentItems.size)
            setItems(contentItems)
            if (!calculator!!.start(contentItems.size)) listener.reloadRecyclerView() else listener.onNewSize(contentItems.size, true, tag)
            listener.onNewSize(contentItems.size, true, tag)
        } else {
            // An empty list still reports size 0, so the list is cleared.
            listener.onNewSize(0, true, tag)
        }
        // Reached for both empty and non-empty lists, so callers get DOWNLOADED even when zero
        // items were prepared.
        callback!!.complete("DOWNLOADED")
    }

    override fun getStyle(relation: TWXContentItemWithRelation): TWXIStyle? {
        val itemStyle = relation.itemStyle
        // Same rule as the browse calculator: only the first style counts.
        return if (itemStyle == null || itemStyle.isEmpty()) null else itemStyle[0]
    }

    fun updateCollectionAndStyle(style: TWXCollectionStyle?, cellStyle: TWXIStyle?, token: String?, callback: TWXCallbackCompletion?) {
        this.style = style
        this.cellStyle = cellStyle
        project.entitlementToken = token
        this.callback = callback
        // With a null style no task runs, so the callback is never invoked.
        if (style != null) TWXDatabaseHelper.executeTask(context, this)
    }

    private fun sortContentItemWithRelationsByOnPublishedDesc(list: MutableList<TWXContentItemWithRelation>): MutableList<TWXContentItemWithRelation> {
        // Sorts the given list in place and returns that same instance.
        list.sortWith(Comparator { o1: TWXContentItemWithRelation?, o2: TWXContentItemWithRelation? -> compareByPublishedOrCreatedDesc(o1, o2) })
        return list
    }

    companion object {
        const val NOTHING_DOWNLOADED = "NOTHING DOWNLOADED"
        const val DOWNLOADED = "DOWNLOADED"
        /**
         * Only the first collection counts, newest first: 200 sorts before 100. An item is dated
         * by publishedOn, or by createdOn while publishedOn is 0, so the order stays consistent.
         */
        private fun compareByPublishedOrCreatedDesc(o1: TWXContentItemWithRelation?, o2: TWXContentItemWithRelation?): Int {
            return dateOf(o2!!).compareTo(dateOf(o1!!))
        }

        /**
         * For example, publishedOn 0 with createdOn 150 dates the item at 150, while publishedOn
         * 200 dates it at 200.
         */
        private fun dateOf(item: TWXContentItemWithRelation): Int = item.collections!![0].let { if (it.publishedOn != 0) it.publishedOn!! else it.createdOn!! }
    }
}
