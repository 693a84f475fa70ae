package com.allalin.articlelibrary.data.room.migrations.helper

import android.annotation.SuppressLint
import android.database.Cursor
import android.text.TextUtils
import androidx.sqlite.db.SupportSQLiteDatabase

object TWXSQLiteHelper {

    /**
     * Returns column names in declared order, read from the name field of each table_info row.
     */
    @SuppressLint("Range")
    private fun getTableColumns(db: SupportSQLiteDatabase, tableName: String): MutableList<String> {
        val columns = mutableListOf<String>()
        val c: Cursor = db.query("pragma table_info($tableName);", emptyArray())

        while (c.moveToNext()) {
            columns.add(c.getString(c.getColumnIndexOrThrow("name")))
        }

        c.close()

        return columns
    }

    /**
     * Renames the table, optionally runs [create] to recreate it, and copies over
     * every column except those in [colsToRemove] before dropping the old table.
     */
    fun alterTable(db: SupportSQLiteDatabase, tableName: String, create: String?, colsToRemove: Array<String>) {
        val columns = getTableColumns(db, tableName)
        columns.removeAll(colsToRemove.toList())
        val columnNames = TextUtils.join(",", columns)

        db.execSQL("ALTER TABLE $tableName RENAME TO ${tableName}_old;")
        if (null != create) {
            db.execSQL(create)
        }
        // Columns are named on both sides, so the new table may order them differently, but each
        // kept column must exist there. For example, old columns a,b,c with colsToRemove [b] copy
        // a,c.
        db.execSQL("INSERT INTO $tableName($columnNames) SELECT $columnNames FROM ${tableName}_old;")
        db.execSQL("DROP TABLE ${tableName}_old;")
    }

}
