/*
 * Answers per-position questions for a browse grid from the items list assigned to it.
 * getItemStyle picks the first style attached to an item, or null. keepOnScreen flags items whose
 * content type contains "webviewer".
 */
package com.allalin.articlelibrary.ui.collection.browse.calculator

import android.content.Context
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import com.allalin.articlelibrary.ui.collection.base.calculator.TWXNewBaseCalculator
import java.util.Locale

class TWXNewBrowseCalculator(context: Context) : TWXNewBaseCalculator(context) {

    var items: List<TWXContentItemWithRelation>? = null

    override fun getItemStyle(position: Int): TWXIStyle? {
        if (items == null || position < 0 || position >= items!!.size) return null
        val itemStyle = items!![position].itemStyle
        // A missing or empty style list gives null, the same as an out-of-range position.
        return if (itemStyle == null || itemStyle.isEmpty()) null else itemStyle[0]
    }

    override fun keepOnScreen(position: Int): Boolean {
        if (position < 0 || position >= items!!.size) return false
        // The content type is lowercased first, so "WebViewer" and "WEBVIEWER" both match.
        val styleKey = items!![position].item!!.contentType!!.lowercase(Locale.getDefault())
        return styleKey.contains("webviewer")
    }
}
