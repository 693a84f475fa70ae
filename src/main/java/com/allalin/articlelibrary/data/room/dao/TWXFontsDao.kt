/*
 * Declares insert, list, lookup-by-id and delete-by-project operations on custom font rows, each
 * with nullable keys.
 */
package com.allalin.articlelibrary.data.room.dao

import com.allalin.articlelibrary.data.room.models.TWXCustomFont

/**
 * Custom fonts table (costum_fonts).
 */
interface TWXFontsDao {
    fun insert(vararg items: TWXCustomFont)
    fun getAll(): List<TWXCustomFont>
    fun getById(id: String?): TWXCustomFont?
    fun deleteAllByProjectId(projectId: String?)
}
