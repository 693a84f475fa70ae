/*
 * Room migration from schema 30 to 31 that adds a non-null integer flag to projects, with 0 for
 * existing rows.
 */
package com.allalin.articlelibrary.data.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class TWXMigration30To31 : Migration(30, 31) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `projects` ADD COLUMN `prompt_for_app_updates` INTEGER NOT NULL DEFAULT 0")
    }
}
