/*
 * Reacts to the job that downloads the search database. Reaching 100 percent marks the search
 * database as downloaded and lets the activity re-check whether it can open the collection
 * offline.
 */
package com.allalin.articlelibrary.ui.activities

import com.allalin.articlelibrary.data.download.models.IProjectResourcesDownloadListener
import com.allalin.articlelibrary.kits.core.TWXLogger

/**
 * DownloadSearchListener
 * callback handler for the job that downloads the search database
 */
class TWXProjectActivityDownloadSearchListener(private val activity: TWXProjectActivity): IProjectResourcesDownloadListener {

    override fun onProgress(progress: Int) {
        activity.runOnUiThread(Runnable {
            if (progress >= 100) {
                activity.isSearchDatabaseDownloaded=true
                activity.checkGoToCollectionOffline()
            }
        })
    }

    /**
     * Every error, including a 404, ends as completed through onProgress(100), so a failed search
     * download never holds up the offline flow; only non-404 errors are logged.
     */
    override fun onError(errorCode: Int, throwable: Throwable?) {
        if(errorCode!=404) {
            TWXLogger.error("SEARCH COLLECTION RESOURCE JOB",  throwable)
        }
        onProgress(100)
    }

    override fun onNothingChanged() {
        onProgress(100)
    }

}// END -- TWXProjectActivityDownloadSearchListener
