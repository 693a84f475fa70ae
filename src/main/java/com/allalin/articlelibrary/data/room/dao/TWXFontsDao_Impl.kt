/*
 * Implements the custom-font DAO over Room's connection API, running each call in performBlocking:
 * writes run in a transaction and reads run without one. Inserts use one shared OR REPLACE
 * adapter. Both reads pass their prepared statement to __readFonts, which maps the rows and closes
 * the statement, while the delete prepares and closes its own. getById takes the first mapped row,
 * so it returns null when nothing matches.
 */
package com.allalin.articlelibrary.data.room.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import com.allalin.articlelibrary.data.room.models.TWXCustomFont
import kotlin.reflect.KClass

/**
 * Room DAO for the `costum_fonts` table, written in the shape of Room's generated code.
 */
class TWXFontsDao_Impl(
    private val __db: RoomDatabase
) : TWXFontsDao {
    /**
     * Replaces any row with the same id. Bind positions 1 to 4 follow the column list of
     * createQuery.
     */
    private val __insertAdapterOfTWXCustomFont = object : EntityInsertAdapter<TWXCustomFont>() {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `costum_fonts` (`id`,`font_type`,`checksum`,`project_id`) VALUES (?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: TWXCustomFont) {
            statement.bindText(1, entity.id)
            val _tmpFontType: String? = entity.fontType
            if (_tmpFontType == null) statement.bindNull(2) else statement.bindText(2, _tmpFontType)
            val _tmpChecksum: String? = entity.checksum
            if (_tmpChecksum == null) statement.bindNull(3) else statement.bindText(3, _tmpChecksum)
            val _tmpProjectId: String? = entity.projectId
            if (_tmpProjectId == null) statement.bindNull(4) else statement.bindText(4, _tmpProjectId)
        }
    }

    override fun insert(vararg items: TWXCustomFont) {
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfTWXCustomFont.insert(_connection, items)
        }
    }

    override fun getAll(): List<TWXCustomFont> {
        return performBlocking(__db, true, false) { _connection ->
            __readFonts(_connection.prepare("SELECT * FROM costum_fonts"))
        }
    }

    override fun getById(id: String?): TWXCustomFont? {
        return performBlocking(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM costum_fonts WHERE id=?")
            // A null id compares as NULL and matches no row, so getById(null) returns null.
            if (id == null) _stmt.bindNull(1) else _stmt.bindText(1, id)
            // __readFonts reads and closes the statement. Since id is the table's primary key, at
            // most one row can match.
            __readFonts(_stmt).firstOrNull()
        }
    }

    override fun deleteAllByProjectId(projectId: String?) {
        performBlocking(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM costum_fonts WHERE project_id=?")
            try {
                // A null projectId matches no row, so nothing is deleted.
                if (projectId == null) _stmt.bindNull(1) else _stmt.bindText(1, projectId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /** Reads every row of the bound statement, then closes it. */
    private fun __readFonts(_stmt: SQLiteStatement): List<TWXCustomFont> {
        try {
            // The column lookup throws if the SELECT lacks a column. Both callers use SELECT *,
            // which returns all four.
            val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfFontType = getColumnIndexOrThrow(_stmt, "font_type")
            val _columnIndexOfChecksum = getColumnIndexOrThrow(_stmt, "checksum")
            val _columnIndexOfProjectId = getColumnIndexOrThrow(_stmt, "project_id")
            val _result = mutableListOf<TWXCustomFont>()
            while (_stmt.step()) {
                _result.add(TWXCustomFont(
                    _stmt.getText(_columnIndexOfId),
                    if (_stmt.isNull(_columnIndexOfFontType)) null else _stmt.getText(_columnIndexOfFontType),
                    if (_stmt.isNull(_columnIndexOfChecksum)) null else _stmt.getText(_columnIndexOfChecksum),
                    if (_stmt.isNull(_columnIndexOfProjectId)) null else _stmt.getText(_columnIndexOfProjectId)))
            }
            return _result
        } finally {
            // Closing here makes __readFonts the owner of the statement, so callers must not use
            // it afterwards.
            _stmt.close()
        }
    }

    companion object {
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
