/*
 * Room migration from schema 34 to 35 that adds two nullable columns in separate statements: a
 * text column on projects and an integer column on content_items, each with a default.
 */
package com.allalin.articlelibrary.data.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class TWXMigration34To35 : Migration(34, 35) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `projects` ADD COLUMN `search_sort_by` TEXT DEFAULT ''")
        db.execSQL("ALTER TABLE `content_items` ADD COLUMN `created_on` INTEGER DEFAULT 0")
    }
}
