/*
 * Declares the collection style store: vararg inserts, one style found by project and style id,
 * and deletion per project or of all rows.
 */
package com.allalin.articlelibrary.data.room.dao

import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle

/**
 * Collection styles table.
 */
interface TWXCollectionStyleDao {
    fun insert(vararg items: TWXCollectionStyle)
    fun getFromCollectionStyleId(projectId: String?, collectionStyleId: String?): TWXCollectionStyle?
    fun deleteAllByProjectId(projectId: String?)
    fun clearAll()
}
