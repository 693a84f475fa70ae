package com.allalin.articlelibrary.data.room.dao

/**
 * The analytics_data table (TWXAnalyticsData rows); the database names this DAO, nothing in the
 * app queries it yet.
 */
interface TWXAnalyticsDataDao
