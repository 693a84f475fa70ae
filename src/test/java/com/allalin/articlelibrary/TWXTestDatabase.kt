package com.allalin.articlelibrary

import android.content.Context
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import java.util.concurrent.Executors

/** Runs block on the app's database off the test's thread: Room refuses the main thread, which is the test's. */
fun <T> queryDatabase(context: Context, block: (TWXDatabase) -> T): T {
    val executor = Executors.newSingleThreadExecutor()
    try {
        return executor.submit<T> { block(TWXDatabaseHelper.getDatabase(context)!!) }.get()
    } finally {
        executor.shutdown()
    }
}
