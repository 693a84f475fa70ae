/*
 * Room migration from schema 35 to 36 that adds a nullable text column to projects, left null in
 * existing rows.
 */
package com.allalin.articlelibrary.data.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class TWXMigration35To36 : Migration(35, 36) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `projects` ADD COLUMN `sidebar_icon_url` TEXT")
    }
}
