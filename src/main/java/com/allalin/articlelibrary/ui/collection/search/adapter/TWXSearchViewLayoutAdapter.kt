/*
 * Runs a search for a project and hands the matching content items to the collection layout.
 * `search` stores the query and styles, then passes the adapter itself to
 * `TWXDatabaseHelper.executeTask` as a `RoomExecutor` when a collection style is present.
 * `execute` loads fonts and then takes one of three paths. It searches locally when the helper
 * allows it, calls the search service when the network is reachable, and otherwise uses an empty
 * list. The first two paths look the found ids up through the search DAO, call
 * `processContentItems` and then fire the callback. `preparingContentItemsAreDone` sizes the grid
 * from the stored collection style and cell style.
 */
package com.allalin.articlelibrary.ui.collection.search.adapter

import android.content.Intent
import android.content.Context

import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.retrofit.calls.SearchCalls
import com.allalin.articlelibrary.data.room.RoomExecutor
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.collection.search.calculator.TWXNewSearchCalculator
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener

import androidx.activity.result.ActivityResultLauncher

import java.io.IOException
import java.util.regex.Pattern

class TWXSearchViewLayoutAdapter(
  tag: String?,
  project: TWXProject?,
  context: Context?,
  listener: (TWXBaseCollectionAdapter.CollectionAdapterListener?),
  twxWebViewListener: TWXWebViewListener,
  launcher: ActivityResultLauncher<Intent>,
  private val callback: TWXCallback
) : TWXBaseCollectionAdapter(tag!!, project!!, context!!, listener!!, twxWebViewListener, launcher),
  RoomExecutor {

  companion object {
    /**
     * Removes the 20 listed punctuation and symbol characters one at a time, each quoted so it
     * matches literally. For example, "what's up?" becomes "whats up". A null input throws at the
     * first `!!`.
     */
    fun cleanString(mutable: String?): String? {
      var s = mutable
      for (i in 0..19) {
        s = s!!.replace(
          Pattern.quote("“”\"'*\\/?!.;,%\$@()+-=".get(i).toString()).toRegex(), ""
        )
      }
      return s
    }
  }

  private var searchQuery: String? = null
  private var calculator: TWXNewSearchCalculator? = null
  private var cellStyle: TWXIStyle? = null
  private var style: TWXCollectionStyle? = null

  override fun allowWebContent(): Boolean {
    return false
  }

  @Throws(IOException::class)
  override fun execute(database: TWXDatabase?) {
    setFonts(database!!.fontsDao()!!.getAll())

    // In the local path the cleaned query yields ids, and those ids are loaded in a single DAO
    // call with no chunking.
    if (TWXDatabaseHelper.canSearch(context!!, project!!)) {
      val str = cleanString(this.searchQuery)!!
      val search = TWXDatabaseHelper.search(context!!, str, project!!)

      val mSearchViewDao = database.searchDao()!!

      val foundItems = mSearchViewDao.getItemsByIds(search)
      var mutableListOfContentItem = foundItems?.mapNotNull {
        it as? TWXContentItemWithRelation
      }
      // `mapNotNull` drops both nulls and non-matching elements, so any size difference means at
      // least one entry was unusable.
      if (mutableListOfContentItem?.size != foundItems?.size) {
        mutableListOfContentItem =
          null // a null ContentItem discards the whole result
      }

      processContentItems(mutableListOfContentItem)
      this.callback.callback()
      return
    }

    // The remote search receives the raw query, not the cleaned one, together with the device
    // type.
    if (TWXHttpKit.isReachable(this.context!!)) {
      val result = SearchCalls.searchSync(
        this.context!!,
        this.project!!.id,
        this.searchQuery,
        TWXDeviceKit.twxDeviceType(context!!)
      )

      val arrayList = ArrayList<TWXContentItemWithRelation>()
      // only the first 900 ids of the result are used
      val eachOrder = (if (result!!.items?.size!! > 900) result.items?.slice(0..899) else null)
        ?: result.items

      // look the ids up in chunks of 900
      var i = 0
      // This is true whenever the id list is non-empty. With exactly 900 ids, toIndex is 900
      // because 0+900 is not less than 900, so subList(0, 900) is read and then the loop breaks.
      if (0 <= eachOrder!!.size - 1) {
        while (true) {
          val toIndex = if (i + 900 < eachOrder.size) i + 900 else eachOrder.size
          val subList = eachOrder.subList(i, toIndex)
          database.searchDao()!!.getItemsByIds(subList)?.let { arrayList.addAll(it) }
          if (i + 900 >= eachOrder.size)
            break
          i += 900
        }
      }

      // DAO results come back in no guaranteed order, so they are re-sorted using the project's
      // sort setting or the service's id order.
      val sortContentItemWithSearchSortBy = sortContentItemWithSearchSortBy(arrayList, eachOrder)
      var mutableListOfContentItem: List<TWXContentItemWithRelation>? =
        sortContentItemWithSearchSortBy?.mapNotNull { it as? TWXContentItemWithRelation }
      if (mutableListOfContentItem?.size != sortContentItemWithSearchSortBy?.size) {
        mutableListOfContentItem = null // a null ContentItem discards the whole result
      }

      processContentItems(mutableListOfContentItem)
      this.callback.callback()
      return
    }

    // When search is neither available locally nor reachable, an empty list is processed and the
    // callback is not called.
    processContentItems(mutableListOf())

  }

  override fun getStyle(relation: TWXContentItemWithRelation): TWXIStyle? {
    return this.cellStyle
  }

  override fun preparingContentItemsAreDone(contentItems: List<TWXContentItemWithRelation>) {
    // The calculator is created once with the cell style current at that time, then reconfigured
    // with layout manager, columns and spacing on every pass.
    if (calculator == null) {
      calculator = TWXNewSearchCalculator(context!!, cellStyle)
    }
    calculator!!.let {
      it.setManager(recyclerView!!.layoutManager as TWXFreeFlowLayoutManager?)
      it.setNumberOfColumns(style!!.numberOfColumns)
      it.setSpacing(TWXPixelKit.scaledPixel(style!!.spacingVertical.toFloat(), context!!))

      setItems(contentItems)

      // `onNewSize` is reported in both branches. When `start` returns true it is reported twice,
      // and when it returns false the view is reloaded first.
      if (it.start(contentItems.size)) {
        listener!!.onNewSize(contentItems!!.size, true, tag)
      } else {
        listener!!.reloadRecyclerView()
      }
      listener!!.onNewSize(contentItems.size, true, tag)
    }
  }

  private fun sortContentItemWithRelationsByApiOrder(
    items: List<TWXContentItemWithRelation>?,
    eachOrder: List<String>?
  ): List<TWXContentItemWithRelation?>? {
    // Ids absent from eachOrder get index -1 and sort first. The cast requires the list to
    // actually be an ArrayList.
    return (items as ArrayList<TWXContentItemWithRelation?>).sortedBy { eachOrder!!.indexOf(it?.item?.id) }
  }
  private fun sortContentItemWithSearchSortBy(
    items: List<TWXContentItemWithRelation>?,
    eachOrder: List<String>?
  ): List<TWXContentItemWithRelation?>? {
    // Unrecognised sort values fall back to service order. For example, with eachOrder ["b","a"],
    // items a and b become b then a. `sortedBy` places null keys first and keeps ties in their
    // input order.
    val sorted =
      when (project.searchSortBy) {
        "title-asc" -> {
          (items as ArrayList<TWXContentItemWithRelation?>).sortedBy {
            it?.item?.title?.lowercase()
          }
        }
        "title-desc" -> {
          (items as ArrayList<TWXContentItemWithRelation?>).sortedByDescending {
            it?.item?.title?.lowercase()
          }
        }
        "publish-date-asc" -> {
          (items as ArrayList<TWXContentItemWithRelation?>).sortedBy {
            it?.item?.publishedOn
          }
        }
        "publish-date" -> {
          (items as ArrayList<TWXContentItemWithRelation?>).sortedByDescending {
            it?.item?.publishedOn
          }
        }
        else -> {
          (items as ArrayList<TWXContentItemWithRelation?>).sortedBy { eachOrder!!.indexOf(it?.item?.id) }
        }
      }
    return sorted
  }

  /**
   * The fields are updated even when style is null, but no task runs in that case.
   */
  fun search(style: TWXCollectionStyle?, cellStyle: TWXIStyle?, searchQuery: String?) {
    this.cellStyle = cellStyle
    this.style = style
    this.searchQuery = searchQuery
    if (style != null)
      TWXDatabaseHelper.executeTask(context!!, this)
  }
}
