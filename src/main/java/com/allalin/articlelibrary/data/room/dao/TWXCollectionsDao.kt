package com.allalin.articlelibrary.data.room.dao

import com.allalin.articlelibrary.data.room.models.TWXCollection

/**
 * Collections table: a project's root, tab bar and hamburger menu collections and lookups by id,
 * name or product.
 */
interface TWXCollectionsDao {
    fun insert(vararg items: TWXCollection)
    fun delete(vararg collection: TWXCollection)
    fun delete(id: String?)
    fun find(query: String?): TWXCollection?
    fun getTabBarCollection(projectId: String?): TWXCollection?
    fun getHamburgerMenuCollection(projectId: String?): TWXCollection?
    fun findByProductIdentifier(productIdentifier: String?): TWXCollection?
    fun getCollectionSize(projectId: String?, collectionId: String?): Long?
    fun getById(id: String?): TWXCollection?
    fun hasCollection(id: String?): Boolean
    fun getRoot(projectId: String?): TWXCollection?
    fun getAll(): List<TWXCollection>
    fun getByProjectId(projectId: String?): List<TWXCollection>
    fun clearAll()
}
