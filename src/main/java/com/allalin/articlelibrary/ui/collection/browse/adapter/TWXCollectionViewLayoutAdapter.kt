/*
 * Shows one collection's items as a grid. updateCollectionAndStyle stores the collection and style
 * and sets the entitlement token on the shared project. When both collection and style are
 * present, it passes the adapter to TWXDatabaseHelper.executeTask as a RoomExecutor. execute then
 * reads the fonts and the collection's items with their relations and hands the items to
 * processContentItems. When preparing is done, preparingContentItemsAreDone configures the browse
 * calculator from the style, sets the items and reports the result to the listener.
 * updateContentItem later swaps a single item in place.
 */
package com.allalin.articlelibrary.ui.collection.browse.adapter

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.allalin.articlelibrary.data.room.RoomExecutor
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.collection.browse.calculator.TWXNewBrowseCalculator
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener

/**
 * The grid of one collection (browse screen and hamburger menu): loads the collection's items
 * with their item styles and lays them out with the browse calculator.
 */
class TWXCollectionViewLayoutAdapter(
    tag: String?,
    project: TWXProject?,
    context: Context?,
    listener: TWXBaseCollectionAdapter.CollectionAdapterListener?,
    twxWebViewListener: TWXWebViewListener,
    launcher: ActivityResultLauncher<Intent>
) : TWXBaseCollectionAdapter(tag!!, project!!, context!!, listener!!, twxWebViewListener, launcher), RoomExecutor {

    /**
     * Set only by updateCollectionAndStyle; execute needs collection and
     * preparingContentItemsAreDone needs style, both through !!.
     */
    private var collection: TWXCollection? = null
    private var style: TWXCollectionStyle? = null
    /**
     * Created on the first call to preparingContentItemsAreDone and reused; its settings are
     * applied again on every call.
     */
    private var calculator: TWXNewBrowseCalculator? = null

    /**
     * Fonts are set before the items are processed. Items are looked up by the stored collection's
     * id.
     */
    override fun execute(database: TWXDatabase?) {
        setFonts(database!!.fontsDao()!!.getAll())
        processContentItems(database.browseDao()!!.getContentItemWithRelation(collection!!.id))
    }

    /**
     * The first entry of the relation's item styles; null when the list is null or empty.
     */
    override fun getStyle(relation: TWXContentItemWithRelation): TWXIStyle? {
        return relation.itemStyle?.firstOrNull()
    }

    override fun allowWebContent(): Boolean = true

    override fun preparingContentItemsAreDone(contentItems: List<TWXContentItemWithRelation>) {
        // Columns, spacing and layout manager are set on every call, because the style can change
        // between loads.
        if (calculator == null) {
            calculator = TWXNewBrowseCalculator(context)
        }
        // The cast allows null, so a missing recycler view or layout manager leaves the calculator
        // without a manager.
        calculator!!.setManager(recyclerView?.layoutManager as TWXFreeFlowLayoutManager?)
        calculator!!.setNumberOfColumns(style!!.numberOfColumns)
        // Vertical spacing from the style is scaled to pixels before it is used.
        calculator!!.setSpacing(TWXPixelKit.scaledPixel(style!!.spacingVertical.toFloat(), context))
        calculator!!.items = contentItems
        setItems(contentItems)
        // An empty list skips start and reports a size of 0. A non-empty list whose start returns
        // false asks for a reload. Any other result reports the item count, for example
        // onNewSize(12, true, tag).
        if (contentItems.isNotEmpty() && !calculator!!.start(contentItems.size)) {
            listener.reloadRecyclerView()
        } else {
            listener.onNewSize(contentItems.size, true, tag)
        }
    }

    /**
     * Shows the items of this collection in this style; the items are read from the database.
     */
    fun updateCollectionAndStyle(collection: TWXCollection?, style: TWXCollectionStyle?, entitlementToken: String?) {
        this.collection = collection
        this.style = style
        // The token is written even when collection or style is null and no load follows.
        project.entitlementToken = entitlementToken
        // If either one is null, the fields are still replaced but nothing is read from the
        // database.
        if (collection != null && style != null) {
            TWXDatabaseHelper.executeTask(context, this)
        }
    }

    /**
     * Replaces the shown copy of this item (after a download or a purchase) and redraws its cell.
     */
    fun updateContentItem(contentItem: TWXContentItem) {
        // Matches on the wrapped item's id. Entries whose item is null never match, and only the
        // first match is replaced; -1 leaves the list untouched.
        val position = items.indexOfFirst { it.item?.id == contentItem.id }
        if (position >= 0) {
            items[position].item = contentItem
            notifyItemChanged(position)
        }
    }
}
