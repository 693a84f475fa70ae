/*
 * Shows a paged table of contents for one collection of a project. It reads rows from the Room
 * database through Paging and passes taps to a listener. updateCollection runs a query task
 * through TWXDatabaseHelper, wraps the DAO data source in a Pager of 20-item pages, and observes
 * the resulting LiveData under the given lifecycle owner, submitting each PagingData on the main
 * thread. onBindViewHolder fills the title and subtitle from the row's first item style and loads
 * the cover with Picasso. The project given to the constructor picks online or offline cover URLs,
 * while the project passed to updateCollection only selects the query.
 */
package com.allalin.articlelibrary.ui.detail.toc

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.asLiveData
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import com.allalin.articlelibrary.ui.base.TWXTopCropImageView
import com.allalin.articlelibrary.util.categories.TWXString
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class TWXTOCMenuAdapter:
        PagingDataAdapter<TWXContentItemWithRelation, TWXTOCMenuAdapter.MenuViewHolder> {
    /**
     * Looks up the four views of a menu_toc_item_cell row once, when the holder is created, so
     * binding does not search the view tree again.
     */
    class MenuViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
         val relLayout: ConstraintLayout
         val imageView: TWXTopCropImageView
         val textView: TextView
         val subtitleView: TextView

        init {
            textView = itemView.findViewById(R.id.menuTextview)
            relLayout = itemView.findViewById(R.id.menuRelativeLayout)
            imageView = itemView.findViewById(R.id.menuImage)
            subtitleView = itemView.findViewById(R.id.menuSubtitleview)
        }
    }

    /**
     * Receives the content item of a tapped row. The one listener given to the constructor serves
     * every row.
     */
    interface MenuItemSelectedListener {
        fun menuItemSelected(item: TWXContentItem?)
    }

    private val menuItemSelectedListener: TWXTOCMenuAdapter.MenuItemSelectedListener
    /**
     * When null, no cover loads and every bound row's image is cleared.
     */
    private val project: TWXProject?
    private val context: Context

    /**
     * Both owner and the LiveData returned by executeQuery are asserted non-null, so a null owner
     * throws when the result arrives.
     */
    fun updateCollection(owner: LifecycleOwner?, project: TWXProject, collection: TWXCollection) {
        TWXDatabaseHelper.executeTask(context, object: RoomCallback<LiveData<PagingData<TWXContentItemWithRelation>>> {

            override fun onResult(value: LiveData<PagingData<TWXContentItemWithRelation>>?) {
                value!!.observe(owner!!) {
                    CoroutineScope(Dispatchers.Main).launch {
                        // submitData is a suspending call, so it needs a coroutine. Launching on
                        // Dispatchers.Main keeps adapter updates on the UI thread.
                        submitData(it!!)
                    }
                }
            }

            // Only builds the pager here. No rows are read until the flow is collected through
            // asLiveData, and then pages load lazily as the list scrolls.
            override fun executeQuery(database: TWXDatabase): LiveData<PagingData<TWXContentItemWithRelation>> {
                val dataSource = database.itemDao()!!.getTocItemsDatasourceFromCollection(project.id, collection.id)!!
                // The factory makes a fresh PagingSource after each invalidation, so database
                // changes reload the list. Page loads run on Dispatchers.IO.
                val factory = dataSource.asPagingSourceFactory(Dispatchers.IO)
                // With Paging's default initial load of three pages, the first load asks for 60
                // rows and each later load asks for 20.
                val pager = Pager(
                        PagingConfig(pageSize = 20),
                        pagingSourceFactory = factory
                )
                val data: Flow<PagingData<TWXContentItemWithRelation>> = pager.flow
                return data.asLiveData()
            }

        })
    }

    constructor(context: Context, menuItemSelectedListener: MenuItemSelectedListener, project: TWXProject?) : super(
            object : DiffUtil.ItemCallback<TWXContentItemWithRelation>() {
                // Rows match by content item id. Both rows must carry a non-null item, or the
                // comparison throws.
                override fun areItemsTheSame(
                    oldItem: TWXContentItemWithRelation,
                    newItem: TWXContentItemWithRelation
                ): Boolean =
                    oldItem.item!!.id == newItem.item!!.id

                // Rows are new objects on every load and == is identity, so every refresh rebinds
                // and a changed title, style or cover shows.
                override fun areContentsTheSame(
                    oldItem: TWXContentItemWithRelation,
                    newItem: TWXContentItemWithRelation
                ): Boolean =
                    oldItem == newItem
            }) {
        this.context = context
        this.menuItemSelectedListener = menuItemSelectedListener
        this.project = project
    }

    override fun onBindViewHolder(menuViewHolder: MenuViewHolder, position: Int) {
            val itemWithRelation = getItem(position)
        itemWithRelation?.let {
            val contentItem: TWXContentItem? = itemWithRelation.item
            // The style list itself is asserted non-null, so a row without a style list throws
            // while binding.
            val itemStyle = itemWithRelation.itemStyle!!
            // Only the first style is used. With an empty list, style stays null and the title and
            // subtitle are cleared.
            val style: TWXItemStyle?
            if (!itemStyle.isEmpty()) {
                style = itemWithRelation.itemStyle!![0]
            } else {
                style = null
            }
            if (contentItem != null) {
                // The listener is replaced on every bind, so a recycled row reports the item it
                // now shows.
                menuViewHolder.itemView.setOnClickListener(View.OnClickListener {
                    menuItemSelectedListener.menuItemSelected(contentItem)
                })
                if (style?.tocStyle != null) {
                    // The configured title text is remapped against the item's own text library.
                    // transformString then applies the title transform, which must be non-null.
                    val titleText: String = TWXString.remapString(style.tocStyle!!.tocTitleText, contentItem.getTextLibrary())
                    val finalText: String = style.transformString(titleText, style.tocStyle!!.tocTitleTextTransform!!)
                    // Screen readers get the prefixed title, so a title of "Intro" gives "item:
                    // Intro".
                    menuViewHolder.relLayout.contentDescription = "item: $finalText"
                    menuViewHolder.textView.text = finalText

                    val subtitleText: String = TWXString.remapString(style.tocStyle!!.tocSubtitleText, contentItem.getTextLibrary())
                    menuViewHolder.subtitleView.text = style.transformString(subtitleText, style.tocStyle!!.tocSubtitleTextTransform!!)
                } else {
                    // Resets everything the styled branch sets, so a recycled row does not keep
                    // the previous item's text or description.
                    menuViewHolder.relLayout.contentDescription = null
                    menuViewHolder.textView.text = ""
                    menuViewHolder.subtitleView.text = ""
                }
                // The cover is loaded once the image view has been laid out, so its size is known
                menuViewHolder.imageView.post(Runnable() {
                            // The online flag is the inverse of offlineMode, and the view's
                            // laid-out width and height go into the URL.
                            if (project != null && !TextUtils.isEmpty(contentItem.getCoverImageUrl(!project!!.offlineMode, menuViewHolder.imageView.width, menuViewHolder.imageView.height))) {
                                val imageUrl = contentItem.getCoverImageUrl(!project!!.offlineMode, menuViewHolder.imageView.width, menuViewHolder.imageView.height)!!

                                val requestCreator: RequestCreator
                                // A URL without an http prefix is treated as a local file path and
                                // loaded through a file Uri.
                                if (!imageUrl.startsWith("http") && !imageUrl.startsWith("https")) {
                                    requestCreator = Picasso.get().load(Uri.fromFile(File(imageUrl)))
                                } else {
                                    requestCreator = Picasso.get().load(imageUrl)
                                }
                                // fit() scales to the view's measured size. centerInside keeps the
                                // whole image visible, and noFade shows it at once.
                                requestCreator.noFade().fit().centerInside()
                                requestCreator.into(menuViewHolder.imageView)
                            } else {
                                // Cancelling first stops an earlier load for this recycled view
                                // from landing after the image is cleared.
                                Picasso.get().cancelRequest(menuViewHolder.imageView)
                                menuViewHolder.imageView.setImageDrawable(null)
                            }

                        })
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MenuViewHolder {
        // The parent supplies layout params. attachToRoot is false because RecyclerView attaches
        // the row itself.
        val v = LayoutInflater.from(context).inflate(R.layout.menu_toc_item_cell, viewGroup, false)
        return MenuViewHolder(v)
    }
}
