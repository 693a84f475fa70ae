package com.allalin.articlelibrary.data.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Version 16 to 17. Assumes this step changed nothing in the tables: no line of the app tells an
 * older shape of them here, so the schema passes on unchanged.
 */
class TWXMigration16To17 : Migration(16, 17) {
    override fun migrate(db: SupportSQLiteDatabase) {
    }
}
