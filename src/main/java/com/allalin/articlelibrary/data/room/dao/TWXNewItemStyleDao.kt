/*
 * Declares operations on item styles: insert, list all or by project, fetch one by project and id,
 * delete by project, and clear.
 */
package com.allalin.articlelibrary.data.room.dao

import com.allalin.articlelibrary.data.room.models.TWXItemStyle

/**
 * Item (cell) styles table.
 */
interface TWXNewItemStyleDao {
    fun insert(vararg items: TWXItemStyle)
    fun getAll(): List<TWXItemStyle>
    fun getAll(projectId: String?): List<TWXItemStyle>
    fun getById(projectId: String?, id: String?): TWXItemStyle?
    fun deleteAllByProjectId(projectId: String?)
    fun clearAll()
}
