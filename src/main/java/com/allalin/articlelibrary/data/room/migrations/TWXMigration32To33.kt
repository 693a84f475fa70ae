/*
 * Room migration from schema 32 to 33 that adds a non-null integer column to projects, with 0 for
 * existing rows.
 */
package com.allalin.articlelibrary.data.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class TWXMigration32To33 : Migration(32, 33) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `projects` ADD COLUMN `send_full_pdf` INTEGER NOT NULL DEFAULT 0")
    }
}
