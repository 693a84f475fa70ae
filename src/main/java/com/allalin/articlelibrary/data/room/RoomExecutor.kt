package com.allalin.articlelibrary.data.room

/**
 * A database task without a result, run off the main thread by TWXDatabaseHelper.executeTask.
 */
interface RoomExecutor {
    fun execute(database: TWXDatabase?)
}
