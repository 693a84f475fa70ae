/*
 * Implements the duration DAO over Room's connection API, running each call's SQL inside
 * performBlocking on the given database: writes run in a transaction and reads run without one.
 * Inserts go through one shared insert adapter, which binds five columns in the order its INSERT
 * names them. The select and the delete each prepare their own statement, bind the project id and
 * close the statement when done. No state is kept between calls besides the adapter and the
 * database.
 */
package com.allalin.articlelibrary.data.room.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import com.allalin.articlelibrary.data.room.models.TWXDuration
import kotlin.reflect.KClass

/**
 * Room DAO for the `durations` table, written in the shape of Room's generated code.
 */
class TWXDurationDao_Impl(
    private val __db: RoomDatabase
) : TWXDurationDao {
    /**
     * Shared by every insert call. OR REPLACE overwrites any row whose id already exists, so
     * inserting the same id twice leaves only the last one.
     */
    private val __insertAdapterOfTWXDuration = object : EntityInsertAdapter<TWXDuration>() {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `durations` (`id`,`project_id`,`title`,`summary`,`product_identifier`) VALUES (?,?,?,?,?)"

        // Bind positions 1 to 5 must match the column order in createQuery, and nullable fields
        // bind SQL NULL instead of text.
        override fun bind(statement: SQLiteStatement, entity: TWXDuration) {
            statement.bindText(1, entity.id)
            val _tmpProjectId: String? = entity.projectId
            if (_tmpProjectId == null) statement.bindNull(2) else statement.bindText(2, _tmpProjectId)
            val _tmpTitle: String? = entity.title
            if (_tmpTitle == null) statement.bindNull(3) else statement.bindText(3, _tmpTitle)
            val _tmpSummary: String? = entity.summary
            if (_tmpSummary == null) statement.bindNull(4) else statement.bindText(4, _tmpSummary)
            val _tmpProductIdentifier: String? = entity.productIdentifier
            if (_tmpProductIdentifier == null) statement.bindNull(5) else statement.bindText(5, _tmpProductIdentifier)
        }
    }

    override fun insert(vararg items: TWXDuration) {
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfTWXDuration.insert(_connection, items)
        }
    }

    override fun getByProjectId(projectId: String?): List<TWXDuration> {
        return performBlocking(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM durations WHERE project_id=?")
            try {
                // Binding null turns the filter into project_id=NULL, which SQL never treats as
                // true, so a null projectId returns an empty list.
                if (projectId == null) _stmt.bindNull(1) else _stmt.bindText(1, projectId)
                // Indices are looked up once before stepping, and a missing column throws rather
                // than reading the wrong field.
                val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfProjectId = getColumnIndexOrThrow(_stmt, "project_id")
                val _columnIndexOfTitle = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfSummary = getColumnIndexOrThrow(_stmt, "summary")
                val _columnIndexOfProductIdentifier = getColumnIndexOrThrow(_stmt, "product_identifier")
                val _result = mutableListOf<TWXDuration>()
                // Each step moves to the next matching row. The id is read without a null check,
                // matching the non-null id bound on insert.
                while (_stmt.step()) {
                    _result.add(TWXDuration(
                        _stmt.getText(_columnIndexOfId),
                        if (_stmt.isNull(_columnIndexOfProjectId)) null else _stmt.getText(_columnIndexOfProjectId),
                        if (_stmt.isNull(_columnIndexOfTitle)) null else _stmt.getText(_columnIndexOfTitle),
                        if (_stmt.isNull(_columnIndexOfSummary)) null else _stmt.getText(_columnIndexOfSummary),
                        if (_stmt.isNull(_columnIndexOfProductIdentifier)) null else _stmt.getText(_columnIndexOfProductIdentifier)))
                }
                _result
            } finally {
                // Closing in finally releases the statement even when a column lookup or read
                // throws.
                _stmt.close()
            }
        }
    }

    override fun deleteAllByProjectId(projectId: String?) {
        performBlocking(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM durations WHERE project_id=?")
            try {
                // A null projectId deletes nothing, for the same NULL comparison reason as in
                // getByProjectId.
                if (projectId == null) _stmt.bindNull(1) else _stmt.bindText(1, projectId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    companion object {
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
