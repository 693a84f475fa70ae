package com.allalin.articlelibrary.data.room.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import com.allalin.articlelibrary.data.room.models.TWXAnalyticsData
import kotlin.reflect.KClass

/**
 * Room DAO for the `analytics_data` table, written in the shape of Room's generated code.
 */
class TWXAnalyticsDataDao_Impl(
    private val __db: RoomDatabase
) : TWXAnalyticsDataDao {
    private val __insertAdapterOfTWXAnalyticsData = object : EntityInsertAdapter<TWXAnalyticsData>() {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `analytics_data` (`id`,`json`,`provider`,`event`,`session_id`) VALUES (nullif(?, 0),?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: TWXAnalyticsData) {
            statement.bindLong(1, entity.id.toLong())
            val _tmpJson: String? = entity.json
            if (_tmpJson == null) statement.bindNull(2) else statement.bindText(2, _tmpJson)
            val _tmpProvider: String? = entity.provider
            if (_tmpProvider == null) statement.bindNull(3) else statement.bindText(3, _tmpProvider)
            val _tmpEvent: String? = entity.event
            if (_tmpEvent == null) statement.bindNull(4) else statement.bindText(4, _tmpEvent)
            val _tmpSessionId: String? = entity.sessionId
            if (_tmpSessionId == null) statement.bindNull(5) else statement.bindText(5, _tmpSessionId)
        }
    }

    override fun insert(vararg `data`: TWXAnalyticsData) {
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfTWXAnalyticsData.insert(_connection, data)
        }
    }

    companion object {
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
