/*
 * Persists collection styles in SQLite through Room's connection API. insert binds each style's
 * sixteen fields by position into an INSERT OR REPLACE, and the lookup reads one row back into a
 * TWXCollectionStyle with those conversions reversed. Every method gets its connection from the
 * shared RoomDatabase through performBlocking: writes run inside a transaction, and the lookup
 * runs read-only without one. The query and delete methods each prepare their own statement and
 * close it in a finally block.
 */
package com.allalin.articlelibrary.data.room.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import kotlin.reflect.KClass

/**
 * Room DAO for the `collection_styles` table, written in the shape of Room's generated code.
 */
class TWXCollectionStyleDao_Impl(
    private val __db: RoomDatabase
) : TWXCollectionStyleDao {
    /**
     * Writes styles through one fixed statement; with OR REPLACE, a row that collides with an
     * existing row's unique key replaces it instead of failing, so inserting a style again updates
     * it.
     */
    private val __insertAdapterOfTWXCollectionStyle = object : EntityInsertAdapter<TWXCollectionStyle>() {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `collection_styles` (`id`,`project_id`,`number_of_columns`,`allow_swiping_in_detail_view`,`show_scrollbars`,`padding_top`,`padding_right`,`padding_bottom`,`padding_left`,`spacing_horizontal`,`spacing_vertical`,`scroll_direction`,`background_color`,`text_color`,`background_image`,`hamburger_menu_width`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        // Binds by 1-based position, so index N must match the Nth column named in createQuery;
        // the column list and the indexes have to change together.
        override fun bind(statement: SQLiteStatement, entity: TWXCollectionStyle) {
            // id is bound without a null check, unlike the nullable text fields below, which bind
            // SQL NULL when absent.
            statement.bindText(1, entity.id)
            val _tmpProjectId: String? = entity.projectId
            if (_tmpProjectId == null) statement.bindNull(2) else statement.bindText(2, _tmpProjectId)
            statement.bindLong(3, entity.numberOfColumns.toLong())
            // Booleans are stored as 1 or 0; the lookup reads any nonzero value back as true.
            statement.bindLong(4, if (entity.allowSwipingInDetailView) 1L else 0L)
            statement.bindLong(5, if (entity.showScrollbars) 1L else 0L)
            // Padding floats widen to double for SQLite's REAL type and are narrowed back by
            // toFloat on read, e.g. 12.5f is stored as 12.5 and read back as 12.5f.
            statement.bindDouble(6, entity.paddingTop.toDouble())
            statement.bindDouble(7, entity.paddingRight.toDouble())
            statement.bindDouble(8, entity.paddingBottom.toDouble())
            statement.bindDouble(9, entity.paddingLeft.toDouble())
            // Spacing values are integers, unlike padding, and go in as INTEGER via toLong.
            statement.bindLong(10, entity.spacingHorizontal.toLong())
            statement.bindLong(11, entity.spacingVertical.toLong())
            val _tmpScrollDirection: String? = entity.scrollDirection
            if (_tmpScrollDirection == null) statement.bindNull(12) else statement.bindText(12, _tmpScrollDirection)
            val _tmpBackgroundColor: String? = entity.backgroundColor
            if (_tmpBackgroundColor == null) statement.bindNull(13) else statement.bindText(13, _tmpBackgroundColor)
            val _tmpTextColor: String? = entity.textColor
            if (_tmpTextColor == null) statement.bindNull(14) else statement.bindText(14, _tmpTextColor)
            val _tmpBackgroundImage: String? = entity.backgroundImage
            if (_tmpBackgroundImage == null) statement.bindNull(15) else statement.bindText(15, _tmpBackgroundImage)
            statement.bindLong(16, entity.hamburgerMenuWidth.toLong())
        }
    }

    override fun insert(vararg items: TWXCollectionStyle) {
        // Writable connection inside a transaction, so all the passed styles are inserted under
        // one transaction.
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfTWXCollectionStyle.insert(_connection, items)
        }
    }

    override fun getFromCollectionStyleId(projectId: String?, collectionStyleId: String?): TWXCollectionStyle? {
        // Read-only connection with no transaction; the block's value, a style or null, becomes
        // the method's result.
        return performBlocking(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM collection_styles WHERE project_id=? AND id=?")
            try {
                // A null id is bound as SQL NULL, and project_id=NULL is never true in SQL, so a
                // null projectId or collectionStyleId always yields null.
                if (projectId == null) _stmt.bindNull(1) else _stmt.bindText(1, projectId)
                if (collectionStyleId == null) _stmt.bindNull(2) else _stmt.bindText(2, collectionStyleId)
                // Columns are located by name, not position, so SELECT * keeps working if the
                // table's column order changes; a missing column throws instead of reading a wrong
                // one.
                val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfProjectId = getColumnIndexOrThrow(_stmt, "project_id")
                val _columnIndexOfNumberOfColumns = getColumnIndexOrThrow(_stmt, "number_of_columns")
                val _columnIndexOfAllowSwipingInDetailView = getColumnIndexOrThrow(_stmt, "allow_swiping_in_detail_view")
                val _columnIndexOfShowScrollbars = getColumnIndexOrThrow(_stmt, "show_scrollbars")
                val _columnIndexOfPaddingTop = getColumnIndexOrThrow(_stmt, "padding_top")
                val _columnIndexOfPaddingRight = getColumnIndexOrThrow(_stmt, "padding_right")
                val _columnIndexOfPaddingBottom = getColumnIndexOrThrow(_stmt, "padding_bottom")
                val _columnIndexOfPaddingLeft = getColumnIndexOrThrow(_stmt, "padding_left")
                val _columnIndexOfSpacingHorizontal = getColumnIndexOrThrow(_stmt, "spacing_horizontal")
                val _columnIndexOfSpacingVertical = getColumnIndexOrThrow(_stmt, "spacing_vertical")
                val _columnIndexOfScrollDirection = getColumnIndexOrThrow(_stmt, "scroll_direction")
                val _columnIndexOfBackgroundColor = getColumnIndexOrThrow(_stmt, "background_color")
                val _columnIndexOfTextColor = getColumnIndexOrThrow(_stmt, "text_color")
                val _columnIndexOfBackgroundImage = getColumnIndexOrThrow(_stmt, "background_image")
                val _columnIndexOfHamburgerMenuWidth = getColumnIndexOrThrow(_stmt, "hamburger_menu_width")
                // Only the first matching row is read and any further matches are ignored; with no
                // match step returns false and the method returns null.
                if (_stmt.step()) {
                    // Arguments follow TWXCollectionStyle's constructor order positionally,
                    // reversing each bind conversion: 1/0 to Boolean, REAL to Float, INTEGER to
                    // Int.
                    TWXCollectionStyle(
                        _stmt.getText(_columnIndexOfId),
                        if (_stmt.isNull(_columnIndexOfProjectId)) null else _stmt.getText(_columnIndexOfProjectId),
                        _stmt.getLong(_columnIndexOfNumberOfColumns).toInt(),
                        _stmt.getLong(_columnIndexOfAllowSwipingInDetailView).toInt() != 0,
                        _stmt.getLong(_columnIndexOfShowScrollbars).toInt() != 0,
                        _stmt.getDouble(_columnIndexOfPaddingTop).toFloat(),
                        _stmt.getDouble(_columnIndexOfPaddingRight).toFloat(),
                        _stmt.getDouble(_columnIndexOfPaddingBottom).toFloat(),
                        _stmt.getDouble(_columnIndexOfPaddingLeft).toFloat(),
                        _stmt.getLong(_columnIndexOfSpacingHorizontal).toInt(),
                        _stmt.getLong(_columnIndexOfSpacingVertical).toInt(),
                        if (_stmt.isNull(_columnIndexOfScrollDirection)) null else _stmt.getText(_columnIndexOfScrollDirection),
                        if (_stmt.isNull(_columnIndexOfBackgroundColor)) null else _stmt.getText(_columnIndexOfBackgroundColor),
                        if (_stmt.isNull(_columnIndexOfTextColor)) null else _stmt.getText(_columnIndexOfTextColor),
                        if (_stmt.isNull(_columnIndexOfBackgroundImage)) null else _stmt.getText(_columnIndexOfBackgroundImage),
                        _stmt.getLong(_columnIndexOfHamburgerMenuWidth).toInt())
                } else {
                    null
                }
            } finally {
                // Closed in finally so the statement is released even when binding or reading
                // throws.
                _stmt.close()
            }
        }
    }

    override fun deleteAllByProjectId(projectId: String?) {
        // Writable transaction in which a single step executes the DELETE; a null projectId binds
        // NULL, which matches no row, so nothing is deleted.
        performBlocking(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM collection_styles WHERE project_id=?")
            try {
                if (projectId == null) _stmt.bindNull(1) else _stmt.bindText(1, projectId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    override fun clearAll() {
        // Removes every style of every project, unlike deleteAllByProjectId.
        performBlocking(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM collection_styles")
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    companion object {
        /**
         * Empty because this DAO needs no type converter classes: every field maps straight to a
         * SQLite type.
         */
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
