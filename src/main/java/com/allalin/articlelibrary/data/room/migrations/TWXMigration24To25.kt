package com.allalin.articlelibrary.data.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Version 24 to 25. Assumes this step changed nothing in the tables: no line of the app tells an
 * older shape of them here, so the schema passes on unchanged.
 */
class TWXMigration24To25 : Migration(24, 25) {
    override fun migrate(db: SupportSQLiteDatabase) {
    }
}
