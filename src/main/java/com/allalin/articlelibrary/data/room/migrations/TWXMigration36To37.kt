/*
 * Room migration from schema 36 to 37 that adds a non-null real column to item_styles, with 0 for
 * existing rows.
 */
package com.allalin.articlelibrary.data.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class TWXMigration36To37 : Migration(36, 37) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `item_styles` ADD COLUMN `rounded_corners` REAL NOT NULL DEFAULT 0")
    }
}
