package com.allalin.articlelibrary.data.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Version 17 to 18. Assumes this step changed nothing in the tables: no line of the app tells an
 * older shape of them here, so the schema passes on unchanged.
 */
class TWXMigration17To18 : Migration(17, 18) {
    override fun migrate(db: SupportSQLiteDatabase) {
    }
}
