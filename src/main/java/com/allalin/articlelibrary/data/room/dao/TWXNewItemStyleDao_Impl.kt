/*
 * Stores and loads TWXItemStyle rows in the item_styles table through Room's blocking connection
 * API. On write, the insert adapter flattens each entity into twelve bound columns, turning style
 * objects and layer lists into JSON text with converter objects. On read, the SQLiteStatement
 * extensions at the bottom rebuild entities through the reverse converters. Each DAO method wraps
 * its work in performBlocking: reads run read-only without a transaction, and writes run inside
 * one. Each method then prepares a statement and hands it to one extension, which binds, steps and
 * closes it. The three read helpers repeat the same column-to-field mapping, so a schema change
 * must be made in each of them and in the insert adapter.
 */
package com.allalin.articlelibrary.data.room.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import com.allalin.articlelibrary.data.room.converter.ColorStyleConverter
import com.allalin.articlelibrary.data.room.converter.ImageListLayerConverter
import com.allalin.articlelibrary.data.room.converter.ListLineLayerConverter
import com.allalin.articlelibrary.data.room.converter.ListTextLayerConverter
import com.allalin.articlelibrary.data.room.converter.TocStyleConverter
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import kotlin.reflect.KClass

/**
 * Holds no state besides the database and the insert adapter, and each call acquires its
 * connection through performBlocking, so nothing is cached between calls.
 */
class TWXNewItemStyleDao_Impl(
    private val __db: RoomDatabase
) : TWXNewItemStyleDao {

    /**
     * Built once per DAO and reused for every insert, so the column list in createQuery and the
     * bind positions below must stay in the same order.
     */
    private val __insertAdapterOfTWXItemStyle = object : EntityInsertAdapter<TWXItemStyle>() {
        // With OR REPLACE, a row that collides on a unique or primary-key constraint deletes the
        // existing row and takes its place instead of failing, so insert also serves as an update.
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `item_styles` " +
            "(`id`,`coll_span`,`project_id`,`row_span`,`row_height`," +
            "`background_color`,`image_layers`,`text_layers`,`line_layers`," +
            "`status_layers`,`toc_style`,`rounded_corners`) " +
            "VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

        // Placeholders are 1-based and follow the column list: position 1 is id, 2 is coll_span,
        // and so on up to 12, which is rounded_corners.
        override fun bind(statement: SQLiteStatement, entity: TWXItemStyle) {
            statement.bindText(1, entity.id)
            statement.bindDouble(2, entity.colSpan)
            // projectId is nullable, so null is written as SQL NULL, and the !! only repeats the
            // check just made on the same property.
            if (entity.projectId == null) statement.bindNull(3)
            else statement.bindText(3, entity.projectId!!)
            statement.bindDouble(4, entity.rowSpan)
            statement.bindDouble(5, entity.rowHeight)
            // Each converter may return null, and the NULL written here comes back on read as a
            // null argument to the matching reverse converter.
            val bg = ColorStyleConverter.toJsonString(entity.backgroundColor)
            if (bg == null) statement.bindNull(6) else statement.bindText(6, bg)
            val img = ImageListLayerConverter.toJsonString(entity.imageLayers)
            if (img == null) statement.bindNull(7) else statement.bindText(7, img)
            val txt = ListTextLayerConverter.toJsonString(entity.textLayers)
            if (txt == null) statement.bindNull(8) else statement.bindText(8, txt)
            val line = ListLineLayerConverter.toJsonString(entity.lineLayers)
            if (line == null) statement.bindNull(9) else statement.bindText(9, line)
            // statusLayers reuses ListTextLayerConverter, the converter also used for textLayers,
            // so both columns hold the same JSON shape.
            val status = ListTextLayerConverter.toJsonString(entity.statusLayers)
            if (status == null) statement.bindNull(10) else statement.bindText(10, status)
            val toc = TocStyleConverter.toJsonString(entity.tocStyle)
            if (toc == null) statement.bindNull(11) else statement.bindText(11, toc)
            // The Float is widened to Double for the REAL column, and the readers narrow it back
            // with toFloat, so a value such as 4.5f comes back as 4.5f.
            statement.bindDouble(12, entity.roundedCorners.toDouble())
        }
    }

    /**
     * The false and true arguments make this a writable call inside a transaction, so all vararg
     * items are committed together or, if an exception is thrown, none are. An empty call writes
     * nothing.
     */
    override fun insert(vararg items: TWXItemStyle) {
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfTWXItemStyle.insert(_connection, items)
        }
    }

    /**
     * Returns a fresh list each time, which is empty when the table has no rows.
     */
    override fun getAll(): List<TWXItemStyle> {
        return _privateGetAll()
    }

    private fun _privateGetAll(): List<TWXItemStyle> {
        // Read-only and outside a transaction. The statement is prepared inside the block, and
        // readAll closes it before the block returns.
        return performBlocking(__db, true, false) { _connection ->
            val _sql = "SELECT * FROM item_styles"
            _connection.prepare(_sql).readAll()
        }
    }

    /**
     * Filters on project_id, and the argument is bound inside readAllByProjectId rather than here.
     */
    override fun getAll(projectId: String?): List<TWXItemStyle> {
        return performBlocking(__db, true, false) { _connection ->
            val _sql = "SELECT * FROM item_styles WHERE project_id=?"
            _connection.prepare(_sql).readAllByProjectId(projectId)
        }
    }

    /**
     * Matches on both project and id. No match yields null, and when several rows match, only the
     * first one stepped is returned.
     */
    override fun getById(projectId: String?, id: String?): TWXItemStyle? {
        return performBlocking(__db, true, false) { _connection ->
            val _sql = "SELECT * FROM item_styles WHERE project_id=? AND id=?"
            _connection.prepare(_sql).readById(projectId, id)
        }
    }

    /**
     * Runs as a write inside a transaction, and the number of deleted rows is not reported back.
     */
    override fun deleteAllByProjectId(projectId: String?) {
        return performBlocking(__db, false, true) { _connection ->
            val _sql = "DELETE FROM item_styles WHERE project_id=?"
            _connection.prepare(_sql).deleteByProjectId(projectId)
        }
    }

    /**
     * Removes every row of item_styles in one write transaction and leaves other tables untouched.
     */
    override fun clearAll() {
        return performBlocking(__db, false, true) { _connection ->
            val _sql = "DELETE FROM item_styles"
            _connection.prepare(_sql).deleteAll()
        }
    }

    companion object {
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}

// Each helper runs the prepared statement and always closes it afterwards.

internal fun SQLiteStatement.readAll(): List<TWXItemStyle> {
    val _stmt = this
    try {
        // Indices are resolved by name once before stepping, because SELECT * leaves the column
        // order to the table definition. A missing column throws here, before any row is read.
        val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfColSpan = getColumnIndexOrThrow(_stmt, "coll_span")
        val _columnIndexOfProjectId = getColumnIndexOrThrow(_stmt, "project_id")
        val _columnIndexOfRowSpan = getColumnIndexOrThrow(_stmt, "row_span")
        val _columnIndexOfRowHeight = getColumnIndexOrThrow(_stmt, "row_height")
        val _columnIndexOfBackgroundColor = getColumnIndexOrThrow(_stmt, "background_color")
        val _columnIndexOfImageLayers = getColumnIndexOrThrow(_stmt, "image_layers")
        val _columnIndexOfTextLayers = getColumnIndexOrThrow(_stmt, "text_layers")
        val _columnIndexOfLineLayers = getColumnIndexOrThrow(_stmt, "line_layers")
        val _columnIndexOfStatusLayers = getColumnIndexOrThrow(_stmt, "status_layers")
        val _columnIndexOfTocStyle = getColumnIndexOrThrow(_stmt, "toc_style")
        val _columnIndexOfRoundedCorners = getColumnIndexOrThrow(_stmt, "rounded_corners")
        val _result = mutableListOf<TWXItemStyle>()
        // step returns false after the last row, so an empty table yields an empty list.
        while (_stmt.step()) {
            // Each row gets a new TWXItemStyle from the no-argument constructor, which is then
            // filled through its mutable properties.
            val _item = TWXItemStyle().also {
                it.id = _stmt.getText(_columnIndexOfId)
                it.colSpan = _stmt.getDouble(_columnIndexOfColSpan)
                it.projectId = if (_stmt.isNull(_columnIndexOfProjectId)) null else _stmt.getText(_columnIndexOfProjectId)
                it.rowSpan = _stmt.getDouble(_columnIndexOfRowSpan)
                it.rowHeight = _stmt.getDouble(_columnIndexOfRowHeight)
                // A NULL column becomes a null string before conversion, so each converter decides
                // what a missing value maps to.
                val _tmpBg = if (_stmt.isNull(_columnIndexOfBackgroundColor)) null else _stmt.getText(_columnIndexOfBackgroundColor)
                it.backgroundColor = ColorStyleConverter.toTWXColor(_tmpBg)
                val _tmpImg = if (_stmt.isNull(_columnIndexOfImageLayers)) null else _stmt.getText(_columnIndexOfImageLayers)
                it.imageLayers = ImageListLayerConverter.toList(_tmpImg)
                val _tmpTxt = if (_stmt.isNull(_columnIndexOfTextLayers)) null else _stmt.getText(_columnIndexOfTextLayers)
                it.textLayers = ListTextLayerConverter.toList(_tmpTxt)
                val _tmpLine = if (_stmt.isNull(_columnIndexOfLineLayers)) null else _stmt.getText(_columnIndexOfLineLayers)
                it.lineLayers = ListLineLayerConverter.toList(_tmpLine)
                val _tmpStatus = if (_stmt.isNull(_columnIndexOfStatusLayers)) null else _stmt.getText(_columnIndexOfStatusLayers)
                it.statusLayers = ListTextLayerConverter.toList(_tmpStatus)
                val _tmpToc = if (_stmt.isNull(_columnIndexOfTocStyle)) null else _stmt.getText(_columnIndexOfTocStyle)
                it.tocStyle = TocStyleConverter.toTocStyle(_tmpToc)
                // Narrowed from the stored Double to match the Float field on the entity.
                it.roundedCorners = _stmt.getDouble(_columnIndexOfRoundedCorners).toFloat()
            }
            _result.add(_item)
        }
        return _result
    } finally {
        _stmt.close()
    }
}

internal fun SQLiteStatement.readAllByProjectId(projectId: String?): List<TWXItemStyle> {
    val _stmt = this
    try {
        // The parameter is bound before the column lookups and fills the single placeholder in
        // project_id=?.
        if (projectId == null) _stmt.bindNull(1) else _stmt.bindText(1, projectId)
        val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfColSpan = getColumnIndexOrThrow(_stmt, "coll_span")
        val _columnIndexOfProjectId = getColumnIndexOrThrow(_stmt, "project_id")
        val _columnIndexOfRowSpan = getColumnIndexOrThrow(_stmt, "row_span")
        val _columnIndexOfRowHeight = getColumnIndexOrThrow(_stmt, "row_height")
        val _columnIndexOfBackgroundColor = getColumnIndexOrThrow(_stmt, "background_color")
        val _columnIndexOfImageLayers = getColumnIndexOrThrow(_stmt, "image_layers")
        val _columnIndexOfTextLayers = getColumnIndexOrThrow(_stmt, "text_layers")
        val _columnIndexOfLineLayers = getColumnIndexOrThrow(_stmt, "line_layers")
        val _columnIndexOfStatusLayers = getColumnIndexOrThrow(_stmt, "status_layers")
        val _columnIndexOfTocStyle = getColumnIndexOrThrow(_stmt, "toc_style")
        val _columnIndexOfRoundedCorners = getColumnIndexOrThrow(_stmt, "rounded_corners")
        val _result = mutableListOf<TWXItemStyle>()
        // The row mapping is identical to readAll, and only the bound filter differs.
        while (_stmt.step()) {
            val _item = TWXItemStyle().also {
                it.id = _stmt.getText(_columnIndexOfId)
                it.colSpan = _stmt.getDouble(_columnIndexOfColSpan)
                it.projectId = if (_stmt.isNull(_columnIndexOfProjectId)) null else _stmt.getText(_columnIndexOfProjectId)
                it.rowSpan = _stmt.getDouble(_columnIndexOfRowSpan)
                it.rowHeight = _stmt.getDouble(_columnIndexOfRowHeight)
                val _tmpBg = if (_stmt.isNull(_columnIndexOfBackgroundColor)) null else _stmt.getText(_columnIndexOfBackgroundColor)
                it.backgroundColor = ColorStyleConverter.toTWXColor(_tmpBg)
                val _tmpImg = if (_stmt.isNull(_columnIndexOfImageLayers)) null else _stmt.getText(_columnIndexOfImageLayers)
                it.imageLayers = ImageListLayerConverter.toList(_tmpImg)
                val _tmpTxt = if (_stmt.isNull(_columnIndexOfTextLayers)) null else _stmt.getText(_columnIndexOfTextLayers)
                it.textLayers = ListTextLayerConverter.toList(_tmpTxt)
                val _tmpLine = if (_stmt.isNull(_columnIndexOfLineLayers)) null else _stmt.getText(_columnIndexOfLineLayers)
                it.lineLayers = ListLineLayerConverter.toList(_tmpLine)
                val _tmpStatus = if (_stmt.isNull(_columnIndexOfStatusLayers)) null else _stmt.getText(_columnIndexOfStatusLayers)
                it.statusLayers = ListTextLayerConverter.toList(_tmpStatus)
                val _tmpToc = if (_stmt.isNull(_columnIndexOfTocStyle)) null else _stmt.getText(_columnIndexOfTocStyle)
                it.tocStyle = TocStyleConverter.toTocStyle(_tmpToc)
                it.roundedCorners = _stmt.getDouble(_columnIndexOfRoundedCorners).toFloat()
            }
            _result.add(_item)
        }
        return _result
    } finally {
        _stmt.close()
    }
}

internal fun SQLiteStatement.readById(projectId: String?, id: String?): TWXItemStyle? {
    val _stmt = this
    try {
        // Parameter 1 is project_id and parameter 2 is id, matching their order in the WHERE
        // clause.
        if (projectId == null) _stmt.bindNull(1) else _stmt.bindText(1, projectId)
        if (id == null) _stmt.bindNull(2) else _stmt.bindText(2, id)
        val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfColSpan = getColumnIndexOrThrow(_stmt, "coll_span")
        val _columnIndexOfProjectId = getColumnIndexOrThrow(_stmt, "project_id")
        val _columnIndexOfRowSpan = getColumnIndexOrThrow(_stmt, "row_span")
        val _columnIndexOfRowHeight = getColumnIndexOrThrow(_stmt, "row_height")
        val _columnIndexOfBackgroundColor = getColumnIndexOrThrow(_stmt, "background_color")
        val _columnIndexOfImageLayers = getColumnIndexOrThrow(_stmt, "image_layers")
        val _columnIndexOfTextLayers = getColumnIndexOrThrow(_stmt, "text_layers")
        val _columnIndexOfLineLayers = getColumnIndexOrThrow(_stmt, "line_layers")
        val _columnIndexOfStatusLayers = getColumnIndexOrThrow(_stmt, "status_layers")
        val _columnIndexOfTocStyle = getColumnIndexOrThrow(_stmt, "toc_style")
        val _columnIndexOfRoundedCorners = getColumnIndexOrThrow(_stmt, "rounded_corners")
        var _result: TWXItemStyle? = null
        // Only one step is taken, so any further matching rows are left unread when the statement
        // closes.
        if (_stmt.step()) {
            _result = TWXItemStyle().also {
                it.id = _stmt.getText(_columnIndexOfId)
                it.colSpan = _stmt.getDouble(_columnIndexOfColSpan)
                it.projectId = if (_stmt.isNull(_columnIndexOfProjectId)) null else _stmt.getText(_columnIndexOfProjectId)
                it.rowSpan = _stmt.getDouble(_columnIndexOfRowSpan)
                it.rowHeight = _stmt.getDouble(_columnIndexOfRowHeight)
                val _tmpBg = if (_stmt.isNull(_columnIndexOfBackgroundColor)) null else _stmt.getText(_columnIndexOfBackgroundColor)
                it.backgroundColor = ColorStyleConverter.toTWXColor(_tmpBg)
                val _tmpImg = if (_stmt.isNull(_columnIndexOfImageLayers)) null else _stmt.getText(_columnIndexOfImageLayers)
                it.imageLayers = ImageListLayerConverter.toList(_tmpImg)
                val _tmpTxt = if (_stmt.isNull(_columnIndexOfTextLayers)) null else _stmt.getText(_columnIndexOfTextLayers)
                it.textLayers = ListTextLayerConverter.toList(_tmpTxt)
                val _tmpLine = if (_stmt.isNull(_columnIndexOfLineLayers)) null else _stmt.getText(_columnIndexOfLineLayers)
                it.lineLayers = ListLineLayerConverter.toList(_tmpLine)
                val _tmpStatus = if (_stmt.isNull(_columnIndexOfStatusLayers)) null else _stmt.getText(_columnIndexOfStatusLayers)
                it.statusLayers = ListTextLayerConverter.toList(_tmpStatus)
                val _tmpToc = if (_stmt.isNull(_columnIndexOfTocStyle)) null else _stmt.getText(_columnIndexOfTocStyle)
                it.tocStyle = TocStyleConverter.toTocStyle(_tmpToc)
                it.roundedCorners = _stmt.getDouble(_columnIndexOfRoundedCorners).toFloat()
            }
        }
        return _result
    } finally {
        _stmt.close()
    }
}

internal fun SQLiteStatement.deleteByProjectId(projectId: String?) {
    val _stmt = this
    try {
        if (projectId == null) _stmt.bindNull(1) else _stmt.bindText(1, projectId)
        // For a DELETE, one step runs the whole statement. It produces no rows, so the Boolean it
        // returns is ignored.
        _stmt.step()
    } finally {
        _stmt.close()
    }
}

internal fun SQLiteStatement.deleteAll() {
    val _stmt = this
    try {
        // Executes the same way as deleteByProjectId, with nothing to bind.
        _stmt.step()
    } finally {
        _stmt.close()
    }
}
