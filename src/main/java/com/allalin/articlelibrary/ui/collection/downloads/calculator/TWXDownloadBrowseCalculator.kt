/*
 * Supplies one shared cell style for every position and keeps on screen only those entries of the
 * previously assigned items whose content type mentions a web viewer.
 */
package com.allalin.articlelibrary.ui.collection.downloads.calculator

import android.content.Context

import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import com.allalin.articlelibrary.ui.collection.base.calculator.TWXNewBaseCalculator

import java.util.Locale

class TWXDownloadBrowseCalculator(context: Context, private val cellStyle: TWXIStyle?) : TWXNewBaseCalculator(context) {

    var items: List<TWXContentItemWithRelation>? = null

    override fun keepOnScreen(index: Int): Boolean {
        if (index >= 0 && index < items!!.size) {
            val item = items!![index].item
            // Matching is case-insensitive; items must be set first, and a null item or content
            // type throws, while out-of-range indices return false.
            return item!!.contentType!!.lowercase(Locale.getDefault()).contains("webviewer")
        }
        return false
    }

    override fun getItemStyle(position: Int): TWXIStyle? {
        return cellStyle
    }
}
