package com.allalin.articlelibrary.ui.activities

import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.kits.TWXActivityKit

/**
 * CloseButtonCallback
 * Closes or reloads the project, depending on the answer
 * -On "OK" closes the project and cancels the download
 * -Otherwise reloads the project from the database
 */
class TWXProjectActivityCloseButtonCallback(private val activity: TWXProjectActivity): TWXCallbackCompletion{

    override fun complete(data: String?) {
        // The flag is cleared on every answer. Anything other than exactly "OK", including null,
        // reloads the project instead of closing it.
        activity.isCloseButtonClicked = false

        if (data!="OK") {
            activity.loadProjectFromDatabase()
            return
        }

        if (activity.context != null) {
            TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_JUST_BACK, activity.context!!)

            //cancels the download
            if (TWXProjectActivity.project!=null){
                activity.stopDownloadingOffline()
            }
        }
    }

}// END -- TWXProjectActivityCloseButtonCallback
