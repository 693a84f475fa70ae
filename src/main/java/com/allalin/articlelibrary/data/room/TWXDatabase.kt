/*
 * Declares the reader database as a set of abstract DAO getters, which Room's generated subclass
 * implements. Callers reach each table only through these DAOs, which they get from the database
 * instance.
 */
package com.allalin.articlelibrary.data.room

import androidx.room.RoomDatabase
import com.allalin.articlelibrary.data.room.dao.TWXAnalyticsDao
import com.allalin.articlelibrary.data.room.dao.TWXAnalyticsDataDao
import com.allalin.articlelibrary.data.room.dao.TWXCollectionStyleDao
import com.allalin.articlelibrary.data.room.dao.TWXCollectionsDao
import com.allalin.articlelibrary.data.room.dao.TWXContentItemDao
import com.allalin.articlelibrary.data.room.dao.TWXDurationDao
import com.allalin.articlelibrary.data.room.dao.TWXFontsDao
import com.allalin.articlelibrary.data.room.dao.TWXNewItemStyleDao
import com.allalin.articlelibrary.data.room.dao.TWXProjectsDao
import com.allalin.articlelibrary.data.room.dao.items.TWXBrowseDao
import com.allalin.articlelibrary.data.room.dao.items.TWXDetailDao
import com.allalin.articlelibrary.data.room.dao.items.TWXSearchDao

/**
 * The reader's Room database (schema version 39); TWXDatabase_Impl creates and checks its tables
 * and hands out the DAOs below.
 */
abstract class TWXDatabase : RoomDatabase() {
    abstract fun projectsDao(): TWXProjectsDao
    abstract fun collectionStyleDao(): TWXCollectionStyleDao
    abstract fun itemStyleDao(): TWXNewItemStyleDao
    abstract fun collectionsDao(): TWXCollectionsDao
    abstract fun fontsDao(): TWXFontsDao
    abstract fun durationDao(): TWXDurationDao
    /**
     * The download jobs use this DAO to list a collection's items and read their content sizes.
     */
    abstract fun itemDao(): TWXContentItemDao
    abstract fun searchDao(): TWXSearchDao
    abstract fun browseDao(): TWXBrowseDao
    abstract fun detailDao(): TWXDetailDao
    /**
     * Analytics storage uses two DAOs, one for the analytics data and one for the analytics
     * records.
     */
    abstract fun analyticsData(): TWXAnalyticsDataDao
    abstract fun analytics(): TWXAnalyticsDao
}
