package com.allalin.articlelibrary.data.room.dao.items

import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation

/**
 * A collection's items with their cell style and target collection, for the downloads and library
 * screens.
 */
interface TWXBrowseDao {
    fun getContentItemWithRelation(collectionId: String?): List<TWXContentItemWithRelation>
}
