package com.allalin.articlelibrary.data.room.dao

import com.allalin.articlelibrary.data.room.models.TWXAnalyticsData

/**
 * The analytics_data table (the database names this DAO; nothing in the app calls it yet).
 */
interface TWXAnalyticsDataDao {
    fun insert(vararg `data`: TWXAnalyticsData)
}
