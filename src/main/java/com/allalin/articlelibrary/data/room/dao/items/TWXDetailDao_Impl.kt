package com.allalin.articlelibrary.data.room.dao.items

import androidx.room.RoomDatabase
import kotlin.reflect.KClass

/**
 * Room DAO implementation for [TWXDetailDao].
 */
class TWXDetailDao_Impl(private val db: RoomDatabase) : TWXDetailDao {
    /**
     * An empty list means this DAO depends on no type converter classes.
     */
    companion object {
        /**
         * Returns the type converters this DAO requires.
         */
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
