package com.allalin.articlelibrary.data.room

/**
 * A context that wants to hear about failed database tasks (TWXDatabaseHelper.executeTask).
 */
interface RoomExceptionListener {
    fun onDatabaseError(e: Exception?)
}
