/*
 * Opens a project's root collection: executeQuery looks up the root by project.id, and onResult
 * hands it to TWXNavigator with no focused item and page 0, then ends the URL handling.
 */
package com.allalin.articlelibrary.ui

import android.content.Intent
import android.app.Activity
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject
import androidx.activity.result.ActivityResultLauncher

class NavigateTpCollectionRootCallback(
    private val project: TWXProject,
    private val activity: Activity?,
    private val launcher: ActivityResultLauncher<Intent>,
    private val urlCallback: TWXUrlNavigator.UrlCallback?)
    : RoomCallback<TWXCollection?> {

    /**
     * Only the root of project.id is read; no content item lookup happens here.
     */
    override fun executeQuery(database: TWXDatabase): TWXCollection? {
        return database.collectionsDao()?.getRoot(project.id)
    }

    override fun onResult(rootCollection: TWXCollection?) {
        // rootCollection is null when no root is found for project.id, and it is passed on unchanged.
        TWXNavigator.navigateToViewControllerForCollection(rootCollection, null, project, activity!!, false, false, 0, launcher)

        // finish is called after the navigation call in every case, including a null root.
        TWXUrlNavigator.finish(urlCallback)
    }
}
