/*
 * Loads the root collection and the project for the activity's projectId into the activity's
 * shared static fields, then asks the activity to load the project once the query has finished.
 */
package com.allalin.articlelibrary.ui.activities

import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase

/**
 * TWXProjectActivityApplicationCallRoomCallback
 * Handles pre loading the project and collection from the database
 */
class TWXProjectActivityApplicationCallRoomCallback(private val activity: TWXProjectActivity): RoomCallback<Any?>{
    override fun executeQuery(database: TWXDatabase): Any? {

        TWXProjectActivity.rootCollection = database.collectionsDao()!!.getRoot(activity.projectId)
        TWXProjectActivity.project = database.projectsDao()!!.getProjectById(activity.projectId)

        // onResult ignores this value and calls loadProject either way, so a null project still
        // reaches it.
        return TWXProjectActivity.project
    }

    override fun onResult(result: Any?) {
        activity.loadProject()
    }

}// END -- TWXProjectActivityApplicationCallRoomCallback
