package com.allalin.articlelibrary.data.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Version 18 to 19. Assumes this step changed nothing in the tables: no line of the app tells an
 * older shape of them here, so the schema passes on unchanged.
 */
class TWXMigration18To19 : Migration(18, 19) {
    override fun migrate(db: SupportSQLiteDatabase) {
    }
}
