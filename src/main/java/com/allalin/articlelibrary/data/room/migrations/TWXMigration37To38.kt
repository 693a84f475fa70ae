/*
 * Room migration from schema 37 to 38 that adds tab bar columns: one non-null flag on collections
 * and four columns on projects, each added with its own ALTER TABLE statement.
 */
package com.allalin.articlelibrary.data.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class TWXMigration37To38 : Migration(37, 38) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `collections` ADD COLUMN `is_tab_bar` INTEGER NOT NULL DEFAULT 0")

        db.execSQL("ALTER TABLE `projects` ADD COLUMN `use_tab_bar` INTEGER NOT NULL DEFAULT 0")

        // These three text columns default to NULL, so existing projects start with no tab bar
        // colors or font.
        db.execSQL("ALTER TABLE `projects` ADD COLUMN `tab_bar_background_color` TEXT DEFAULT NULL")
        db.execSQL("ALTER TABLE `projects` ADD COLUMN `tab_bar_foreground_color` TEXT DEFAULT NULL")
        db.execSQL("ALTER TABLE `projects` ADD COLUMN `tab_bar_font_id` TEXT DEFAULT NULL")
    }
}
