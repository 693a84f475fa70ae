package com.allalin.articlelibrary.data.room.dao.items

import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import kotlin.reflect.KClass

/**
 * Room DAO implementation for [TWXBrowseDao]; its rows are read by TWXSearchDao_Impl.readItemsWithRelation.
 */
class TWXBrowseDao_Impl(private val db: RoomDatabase) : TWXBrowseDao {

    private val rows = TWXSearchDao_Impl(db)

        /**
         * Returns one entry per content_items row of the collection, in sort order. Each entry
         * carries that row's item, its item style list and its target collection list.
         */
        override fun getContentItemWithRelation(
            collectionId: String?,
        ): List<TWXContentItemWithRelation>  = performBlocking(db, true, true) {
        _connection ->
            val _sql: String = "SELECT * FROM content_items WHERE collection_id=? ORDER BY sort_order ASC"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            if (collectionId == null) {
                _stmt.bindNull(1)
            } else {
                _stmt.bindText(1, collectionId)
            }
            rows.readItemsWithRelation(_connection, _stmt)
        } finally {
            // The statement is closed on every path, including when a relation fetch or a
            // converter throws.
            _stmt.close()
        }
    }
    companion object {
        /**
         * Returns the type converters this DAO requires.
         */
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
