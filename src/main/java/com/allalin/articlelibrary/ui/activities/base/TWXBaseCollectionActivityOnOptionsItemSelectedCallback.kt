/*
 * Sets the download menu icon from a boolean result. True shows the cloud-queue icon and sets
 * isIconDownloadOnDemand. False or null shows cloud-download.
 */
package com.allalin.articlelibrary.ui.activities.base

import android.view.MenuItem

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult

class TWXBaseCollectionActivityOnOptionsItemSelectedCallback(
    val menuItem: MenuItem,
    val activity: TWXBaseCollectionActivity
): TWXCallbackWithResult<Boolean> {
    override fun callback(result: Boolean?) {
        if (result == true) {
            menuItem.setIcon(R.drawable.ic_cloud_queue)
            activity.isIconDownloadOnDemand = true
        } else {
            // isIconDownloadOnDemand is not reset to false on this path.
            menuItem.setIcon(R.drawable.ic_cloud_download)
        }
    }
}
