package com.allalin.articlelibrary.data.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Version 22 to 23. Assumes this step changed nothing in the tables: no line of the app tells an
 * older shape of them here, so the schema passes on unchanged.
 */
class TWXMigration22To23 : Migration(22, 23) {
    override fun migrate(db: SupportSQLiteDatabase) {
    }
}
