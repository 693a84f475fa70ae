package com.allalin.articlelibrary.data.room.dao

import androidx.room.RoomDatabase
import kotlin.reflect.KClass

/**
 * Room DAO for the `analytics_data` table, in the shape of Room's generated code; it declares no
 * queries.
 */
class TWXAnalyticsDataDao_Impl(
    @Suppress("unused") private val __db: RoomDatabase
) : TWXAnalyticsDataDao {

    companion object {
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
