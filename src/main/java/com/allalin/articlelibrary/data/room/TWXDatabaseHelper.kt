/*
 * Keeps one lazily built Room database for the app and a separate SQLite full-text search file for
 * each project, and runs database work off the main thread. getDatabase builds or rebuilds the
 * shared instance under a lock, using getDatabasePath for its file and getMigrations for schema
 * upgrades. Both executeTask variants call getDatabase on the IO dispatcher, then switch to the
 * main dispatcher to deliver results or report errors. search opens the project's search file
 * directly, outside Room, and closes it before returning. After closeDatabase, the next
 * getDatabase call opens a fresh instance.
 */
package com.allalin.articlelibrary.data.room

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.room.migration.Migration
import com.allalin.articlelibrary.data.room.migrations.TWXMigration12To16
import com.allalin.articlelibrary.data.room.migrations.TWXMigration16To17
import com.allalin.articlelibrary.data.room.migrations.TWXMigration17To18
import com.allalin.articlelibrary.data.room.migrations.TWXMigration18To19
import com.allalin.articlelibrary.data.room.migrations.TWXMigration19To20
import com.allalin.articlelibrary.data.room.migrations.TWXMigration20To21
import com.allalin.articlelibrary.data.room.migrations.TWXMigration21To22
import com.allalin.articlelibrary.data.room.migrations.TWXMigration22To23
import com.allalin.articlelibrary.data.room.migrations.TWXMigration23To24
import com.allalin.articlelibrary.data.room.migrations.TWXMigration24To25
import com.allalin.articlelibrary.data.room.migrations.TWXMigration25To26
import com.allalin.articlelibrary.data.room.migrations.TWXMigration26To27
import com.allalin.articlelibrary.data.room.migrations.TWXMigration27To28
import com.allalin.articlelibrary.data.room.migrations.TWXMigration28To29
import com.allalin.articlelibrary.data.room.migrations.TWXMigration29To30
import com.allalin.articlelibrary.data.room.migrations.TWXMigration30To31
import com.allalin.articlelibrary.data.room.migrations.TWXMigration31To32
import com.allalin.articlelibrary.data.room.migrations.TWXMigration32To33
import com.allalin.articlelibrary.data.room.migrations.TWXMigration33To34
import com.allalin.articlelibrary.data.room.migrations.TWXMigration34To35
import com.allalin.articlelibrary.data.room.migrations.TWXMigration35To36
import com.allalin.articlelibrary.data.room.migrations.TWXMigration36To37
import com.allalin.articlelibrary.data.room.migrations.TWXMigration37To38
import com.allalin.articlelibrary.data.room.migrations.TWXMigration38To39
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXDebugKit
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

object TWXDatabaseHelper {

    const val EXTENSION = ".sqlite"

    /**
     * Shared instance, replaced only inside the synchronized getDatabase; closeDatabase reads it
     * without taking that lock.
     */
    private var db: TWXDatabase? = null

    fun canSearch(context: Context?, project: TWXProject): Boolean {
        // Only checks that the project's search file exists, which is the file search opens.
        return getSearchDBPath(context, project.id).exists()
    }

    fun closeDatabase() {
        db?.let {
            if (it.isOpen) {
                it.close()
            }
        }
    }

    /**
     * Passes the database to the callback with no result step afterwards. Exceptions from
     * getDatabase or the callback are logged, and they are also handed to the context when it
     * implements RoomExceptionListener.
     */
    fun executeTask(context: Context?, callback: RoomExecutor) {
        // Walks the stack up to the first library frame outside this helper; the frame found is not used.
        val iterator = Thread.currentThread().stackTrace.iterator()
        while (iterator.hasNext()) {
            val stackTraceElement = iterator.next()
            if (!stackTraceElement.className.startsWith("com.allalin.articlelibrary.")) {
                continue
            }
            if (!stackTraceElement.className.startsWith("TWXDatabaseHelper")) {
                break
            }
        }

        CoroutineScope(Dispatchers.IO).launch {
            try {
                callback.execute(getDatabase(context))
            } catch (e: Exception) {
                // The log call and the listener call run on the main thread, not the IO thread
                // that failed.
                withContext(Dispatchers.Main) {
                    TWXLogger.error("ROOM ERROR", e)
                    if (context is RoomExceptionListener) {
                        context.onDatabaseError(e)
                    }
                }
            }
        }
    }

    /**
     * The lock is the helper object itself, so concurrent IO coroutines cannot each build their
     * own instance.
     */
    @Synchronized
    fun getDatabase(context: Context?): TWXDatabase? {
        // Rebuilds when the database was never built or was closed by closeDatabase. A null
        // context throws here; under executeTask that exception goes through the error path.
        if (db == null || !db!!.isOpen) {
            val builder = Room.databaseBuilder(context!!, TWXDatabase::class.java, getDatabasePath(context))
                .addMigrations(*getMigrations())

            // Outside debug mode a missing migration recreates the database instead of failing
            if (!TWXDebugKit.isDebugMode()) {
                // In debug mode a missing migration path makes Room throw when the database opens.
                builder.fallbackToDestructiveMigration()
            }

            db = builder.build()
        }
        return db
    }

    /**
     * Build the database path for the project/reader.
     */
    fun getDatabasePath(context: Context?): String {
        // The directory is created before the path is returned, so SQLite can create the file
        // inside it.
        TWXFileKit.createDirectory(TWXFileKit.databasePath(context!!))
        // Four file names come from debug/release crossed with reviewer/app. Example: debug mode,
        // not reviewer, applicationId "abc" gives the database directory plus "debug.abc.sqlite".
        return if (TWXDebugKit.isDebugMode()) {
            if (TWXReaderSettings.isReviewerMode()) {
                "${TWXFileKit.databasePath(context)}debug.reviewer$EXTENSION"
            } else {
                "${TWXFileKit.databasePath(context)}debug.${TWXReaderSettings.applicationId()}$EXTENSION"
            }
        } else {
            if (TWXReaderSettings.isReviewerMode()) {
                "${TWXFileKit.databasePath(context)}release.reviewercom.allalin.articlelibrary$EXTENSION"
            } else {
                "${TWXFileKit.databasePath(context)}release.${TWXReaderSettings.applicationId()}com.allalin.articlelibrary$EXTENSION"
            }
        }
    }

    /**
     * Room links migrations by each object's start and end versions, so the order inside this
     * array does not decide the upgrade path.
     */
    fun getMigrations(): Array<Migration> {
        return arrayOf(
            TWXMigration12To16(),
            TWXMigration16To17(),
            TWXMigration17To18(),
            TWXMigration18To19(),
            TWXMigration19To20(),
            TWXMigration20To21(),
            TWXMigration21To22(),
            TWXMigration22To23(),
            TWXMigration23To24(),
            TWXMigration24To25(),
            TWXMigration25To26(),
            TWXMigration26To27(),
            TWXMigration27To28(),
            TWXMigration28To29(),
            TWXMigration29To30(),
            TWXMigration30To31(),
            TWXMigration31To32(),
            TWXMigration32To33(),
            TWXMigration33To34(),
            TWXMigration34To35(),
            TWXMigration35To36(),
            TWXMigration36To37(),
            TWXMigration37To38(),
            TWXMigration38To39()
        )
    }

    /**
     * No directory is created here, unlike getDatabasePath. Example: project id "p1" in release
     * mode gives the database directory plus "release.search.p1.sqlite".
     */
    fun getSearchDBPath(context: Context?, projectId: String): File {
        return if (TWXDebugKit.isDebugMode()) {
            File("${TWXFileKit.databasePath(context!!)}debug.search.$projectId$EXTENSION")
        } else {
            File("${TWXFileKit.databasePath(context!!)}release.search.$projectId$EXTENSION")
        }
    }

    /**
     * Returns up to 100 distinct ContentItemUUID values. If the file is missing or any step
     * throws, the exception is logged and whatever was collected so far is returned, which may be
     * an empty list.
     */
    fun search(context: Context?, query: String, project: TWXProject): java.util.ArrayList<String> {
        var cursor: Cursor? = null
        var db: SQLiteDatabase? = null
        val result = arrayListOf<String>()
        try {
            // Without the create flag, opening a missing file throws, and that lands in the catch
            // below.
            db = SQLiteDatabase.openDatabase(getSearchDBPath(context, project.id).path, null, SQLiteDatabase.OPEN_READWRITE)

            // The query is bound as a parameter, but MATCH still parses FTS syntax inside it. The
            // appended "*" makes the last term a prefix: "alp" becomes "alp*" and matches
            // "alpine".
            cursor = db.rawQuery(
                "SELECT DISTINCT ContentItemUUID\n" +
                    "FROM search_index \n" +
                    "WHERE search_index MATCH ?\n" +
                    "LIMIT 100",
                arrayOf("$query*")
            )

            val count = cursor.count

            // With zero rows nothing is added. Otherwise the first row is read after moveToFirst
            // and each later row after moveToNext.
            if (count > 0) {
                cursor.moveToFirst()
                result.add(cursor.getString(cursor.getColumnIndexOrThrow("ContentItemUUID")))
                while (cursor.moveToNext()) {
                    result.add(cursor.getString(cursor.getColumnIndexOrThrow("ContentItemUUID")))
                }
                cursor.close()
            }

            db.close() // Close the database if you're done with it
        } catch (e: Exception) {
            TWXLogger.error(e)
        } finally {
            // Also runs on the error path. The isOpen check skips a database that was already
            // closed on the success path.
            cursor?.close() // Ensure cursor is closed
            db?.let {
                if (it.isOpen) {
                    it.close()
                }
            }
        }
        return result
    }

    /**
     * executeQuery runs on IO and onResult runs on Main. A null database throws at the !! and
     * skips onResult. onResult sits inside the try, so its own exceptions are reported like query
     * failures.
     */
    fun <T> executeTask(context: Context?, callback: RoomCallback<T>) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val result = callback.executeQuery(getDatabase(context)!!)
                withContext(Dispatchers.Main) {
                    callback.onResult(result)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    TWXLogger.error("ROOM ERROR", e)
                    if (context is RoomExceptionListener) {
                        context.onDatabaseError(e)
                    }
                }
            }
        }
    }
}
