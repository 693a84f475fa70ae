/*
 * Room migration from schema 33 to 34 that adds a nullable integer column to content_items;
 * existing rows get 0, not null.
 */
package com.allalin.articlelibrary.data.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class TWXMigration33To34 : Migration(33, 34) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `content_items` ADD COLUMN `updated_on` INTEGER DEFAULT 0")
    }
}
