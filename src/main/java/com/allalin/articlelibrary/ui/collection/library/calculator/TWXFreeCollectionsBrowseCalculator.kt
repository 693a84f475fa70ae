/*
 * Gives every index the one cell style passed in, and keeps an item on screen only when its
 * content type, lowercased, contains "webviewer".
 */
package com.allalin.articlelibrary.ui.collection.library.calculator

import android.content.Context


import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import com.allalin.articlelibrary.ui.collection.base.calculator.TWXNewBaseCalculator

import java.util.Locale

class TWXFreeCollectionsBrowseCalculator(context: Context, private val cellStyle: TWXIStyle?): TWXNewBaseCalculator(context)
{
    var items: List<TWXContentItemWithRelation>? = null

    override fun getItemStyle(index: Int): TWXIStyle?
    {
        return cellStyle
    }

    override fun keepOnScreen(index: Int): Boolean {
        // The `items!!` is evaluated before the index is checked, so items must be set before any
        // call, even one with an out-of-range index.
        if (index >= 0 && index < items!!.size) {
            return items!![index].item!!.contentType!!.lowercase(Locale.getDefault()).contains("webviewer", false)
        }
        return false
    }
}
