package com.allalin.articlelibrary.data.room.dao.items

import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation

/**
 * Items found by a search, by id, with their cell style and target collection.
 */
interface TWXSearchDao {
    fun getItemsByIds(ids: List<String?>?): List<TWXContentItemWithRelation>
}
