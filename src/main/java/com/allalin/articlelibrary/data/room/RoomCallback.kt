package com.allalin.articlelibrary.data.room

/**
 * A database task for TWXDatabaseHelper.executeTask: executeQuery runs off the main thread, then
 * onResult gets its result on the main thread.
 */
interface RoomCallback<T> {
    fun executeQuery(database: TWXDatabase): T?
    fun onResult(result: T?)
}
