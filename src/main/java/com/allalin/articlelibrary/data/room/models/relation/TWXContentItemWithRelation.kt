/*
 * Groups a content item with its collections and style rows. The equals method below takes this
 * type as its parameter, so it overloads rather than overrides Any.equals, and == or collection
 * lookups do not use it.
 */
package com.allalin.articlelibrary.data.room.models.relation

import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXItemStyle

class TWXContentItemWithRelation {

    var item: TWXContentItem? = null

    var collections: List<TWXCollection>? = null

    var itemStyle: List<TWXItemStyle>? = null

    /**
     * True only when the item ids match and either both style lists are null or empty, or both
     * have the same first style id; later styles are ignored. Either item being null throws.
     */
    fun equals(item: TWXContentItemWithRelation): Boolean {
        var equal = this.item!!.id == item.item!!.id
        equal = if (equal && item.itemStyle != null && !item.itemStyle!!.isEmpty()) {
            if (itemStyle != null && !itemStyle!!.isEmpty()) {
                this.itemStyle!![0].id == item.itemStyle!![0].id
            } else {
                false
            }
        } else {
            if (itemStyle != null && !itemStyle!!.isEmpty()) {
                false
            } else {
                equal
            }
        }
        return equal
    }
}
