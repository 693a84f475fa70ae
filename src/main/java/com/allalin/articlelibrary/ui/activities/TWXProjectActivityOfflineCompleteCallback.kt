package com.allalin.articlelibrary.ui.activities

import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult

/**
 * TWXProjectActivityOfflineCompleteCallback
 * is returned when all the collections offline jobs has completed manual download
 */
class TWXProjectActivityOfflineCompleteCallback(private val activity: TWXProjectActivity): TWXCallbackWithResult<Boolean?>{

    override fun callback(result: Boolean?) {

        // A false or null result does nothing. On true, the completed state is set before the
        // download is stopped, on the UI thread.
        if (result == true) {
            activity.runOnUiThread(Runnable {

                activity.setDownloadCompleted()
                activity.stopDownloadingOffline()

            })
        }

    }

}// END -- TWXProjectActivityOfflineCompleteCallback
