/*
 * Declares the content item store: vararg inserts, deletes by id or of all rows, single and list
 * lookups, counts and content sizes, items by last visit, and a paged factory yielding items with
 * their relations.
 */
package com.allalin.articlelibrary.data.room.dao

import androidx.paging.DataSource
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation

/**
 * Content items table: a collection's items in their order, lookups by id, name or target, and
 * the TOC data source.
 */
interface TWXContentItemDao {
    fun insert(vararg items: TWXContentItem)
    fun delete(id: String?)
    fun clearAll()
    fun getById(id: String?): TWXContentItem?
    fun getAllByProjectId(projectId: String?): List<TWXContentItem>
    /**
     * TWXContentItemDao_Impl runs the same query for this and getAllByProjectId, and likewise one
     * query for getAllFromCollectionId, getAll and getContentItems.
     */
    fun getAllFromProjectId(projectId: String?): List<TWXContentItem>
    fun getAllFromCollectionId(projectId: String?, collectionId: String?): List<TWXContentItem>
    fun getAll(projectId: String?, collectionId: String?): List<TWXContentItem>
    fun getCount(projectId: String?, collectionId: String?): Int
    fun findByCollection(projectId: String?, collectionId: String?, name: String?): TWXContentItem?
    fun getByTargetCollectionId(projectId: String?, collectionId: String?): List<TWXContentItem>
    fun getContentItem(projectId: String?, id: String?): TWXContentItem?
    fun getContentItems(projectId: String?, collectionId: String?): List<TWXContentItem>
    /**
     * Non-null Long, so a missing item still needs a value; TWXContentItemDao_Impl returns 0.
     */
    fun getContentSize(id: String?): Long
    fun getItemsByLastVisited(): List<TWXContentItem>
    fun getTocItemsDatasourceFromCollection(projectId: String?, collectionId: String?): DataSource.Factory<Int, TWXContentItemWithRelation>
}
