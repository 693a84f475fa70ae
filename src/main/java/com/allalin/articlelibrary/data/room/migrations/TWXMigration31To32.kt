/*
 * Room migration from schema 31 to 32 that adds a non-null integer column to collection_styles,
 * giving every existing row 300.
 */
package com.allalin.articlelibrary.data.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class TWXMigration31To32 : Migration(31, 32) {

    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `collection_styles` ADD COLUMN `hamburger_menu_width` INTEGER NOT NULL DEFAULT 300")
    }

}
