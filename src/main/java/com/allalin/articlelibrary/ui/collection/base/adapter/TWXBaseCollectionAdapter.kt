package com.allalin.articlelibrary.ui.collection.base.adapter

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXCustomFont
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity
import com.allalin.articlelibrary.ui.collection.base.viewholders.itemstyle.TWXItemStyleViewHolder
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import java.util.Locale

/**
 * Base of the collection grids (browse, menu, search, library, downloads): holds the items with
 * their item styles and the fonts, binds each item to an item-style cell and reports taps to the
 * screen. Subclasses load the items and lay them out (preparingContentItemsAreDone).
 */
abstract class TWXBaseCollectionAdapter(
    val tag: String,
    val project: TWXProject,
    val context: Context,
    val listener: CollectionAdapterListener,
    val twxWebViewListener: TWXWebViewListener,
    val launcher: ActivityResultLauncher<Intent>
) : RecyclerView.Adapter<TWXItemStyleViewHolder>() {

    /**
     * What a screen hosting a collection grid is told: taps on items and their download icons,
     * and the grid's size once laid out.
     */
    interface CollectionAdapterListener {
        fun onContentItemClicked(contentItem: TWXContentItem?)
        fun onContentItemLongClicked(contentItem: TWXContentItem?)
        fun onContentItemDownloadIconClicked(contentItem: TWXContentItem?)
        fun onNewSize(newWidth: Int, force: Boolean, origin: String?)
        fun reloadRecyclerView()
    }

    var items: List<TWXContentItemWithRelation> = ArrayList()
        private set
    var recyclerView: RecyclerView? = null
        private set
    private var fonts: List<TWXCustomFont>? = null

    private val centerSet = containerSet(View.VISIBLE)
    private val noCenterSet = containerSet(View.GONE)
    private val centerButCenterInvisible = containerSet(View.INVISIBLE)

    abstract fun getStyle(relation: TWXContentItemWithRelation): TWXIStyle?

    abstract fun allowWebContent(): Boolean

    abstract fun preparingContentItemsAreDone(contentItems: List<TWXContentItemWithRelation>)

    fun setFonts(fonts: List<TWXCustomFont>?) {
        this.fonts = fonts
    }

    fun setItems(items: List<TWXContentItemWithRelation>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * Keeps the items that have a content item (and, where the grid allows no web content, are
     * no web viewers) and hands them to the subclass on the main thread.
     */
    fun processContentItems(contentItems: List<TWXContentItemWithRelation?>?) {
        val shown = contentItems.orEmpty().filterNotNull().filter { relation ->
            val item = relation.item ?: return@filter false
            allowWebContent() || !item.contentType.orEmpty().lowercase(Locale.getDefault()).contains("webviewer")
        }
        Handler(Looper.getMainLooper()).post { preparingContentItemsAreDone(shown) }
    }

    fun refresh() {
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TWXItemStyleViewHolder {
        return TWXItemStyleViewHolder(context, listener, centerSet, noCenterSet, centerButCenterInvisible, project)
    }

    override fun onBindViewHolder(holder: TWXItemStyleViewHolder, position: Int) {
        val relation = items[position]
        val style = getStyle(relation) as? TWXItemStyle ?: return
        val isDebugEnabled = (context as? TWXBaseCollectionActivity)?.isShowDebugInfo == true
        holder.onBind(relation.collections?.firstOrNull(), relation.item, style, fonts, isDebugEnabled)
    }

    /**
     * Places the five text groups of a text layer: top and bottom at the edges, the center group
     * in the middle with the center-top group above and the center-bottom group below it.
     */
    private fun containerSet(centerVisibility: Int): ConstraintSet {
        val set = ConstraintSet()
        val ids = intArrayOf(R.id.top_container, R.id.center_top_container, R.id.center_container,
            R.id.center_bottom_container, R.id.bottom_container)
        for (id in ids) {
            set.constrainWidth(id, ConstraintSet.MATCH_CONSTRAINT)
            set.constrainHeight(id, ConstraintSet.WRAP_CONTENT)
            set.connect(id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            set.connect(id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        }
        set.connect(R.id.top_container, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        set.connect(R.id.bottom_container, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        set.connect(R.id.center_container, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        set.connect(R.id.center_container, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        set.connect(R.id.center_top_container, ConstraintSet.BOTTOM, R.id.center_container, ConstraintSet.TOP)
        set.connect(R.id.center_bottom_container, ConstraintSet.TOP, R.id.center_container, ConstraintSet.BOTTOM)
        set.setVisibility(R.id.center_container, centerVisibility)
        return set
    }
}
