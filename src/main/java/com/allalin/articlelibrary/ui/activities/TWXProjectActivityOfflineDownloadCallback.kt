/*
 * Acts on the size check that comes before an offline download and does its work on the UI thread.
 * With no error, it opens the root collection when nothing is left to fetch. Otherwise it records
 * the sizes, resets the progress for each zip, keeps the screen on, starts downloading the
 * project's collections and locks the orientation. With an error it shows a popup.
 */
package com.allalin.articlelibrary.ui.activities

import android.view.View
import android.view.WindowManager

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.download.models.TWXOfflineInfo
import com.allalin.articlelibrary.ui.detail.article.util.TWXUtil

class TWXProjectActivityOfflineDownloadCallback(private val activity: TWXProjectActivity): TWXCallbackWithResult<TWXOfflineInfo?>{

    override fun callback(result: TWXOfflineInfo?) {

        activity.context!!.runOnUiThread {

            // A null result does nothing and leaves the current screen as it is.
            if (result == null) return@runOnUiThread

            when {
                result?.throwable==null -> {


                    when {
                        result?.toDownload?.toLong() == 0L -> activity.goToRootCollection(false)
                        else -> {
                            //stores the sizes to download

                            TWXProjectActivity.infoSizeZips=result!!.fileSizes
                            TWXProjectActivity.infoSizeImages=result!!.imageSizes

                            activity.totalSizeToDownload = result.totalSize

                            activity.sizeDownloaded = result.totalSize -  result.toDownload

                            if(activity.sizeDownloaded==activity.totalSizeToDownload){
                                activity.goToRootCollection(false)
                                return@runOnUiThread
                            }

                            // Each zip in the size map starts at progress 0 in the shared progress
                            // map.
                            TWXProjectActivity.infoSizeZips!!.forEach { (key, _) ->
                                TWXProjectActivity.progressInfoZips.put(key, 0)
                            }

                            val myNativeWindow = activity.context!!.window
                            // Keeps the display awake while the download runs.
                            myNativeWindow?.addFlags(
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            )

                            // Uses the static project and collections list, so both must be filled
                            // before this callback runs; the tag that is returned is kept on the
                            // activity.
                            activity.downloadTag = TWXDownloadManager.getJobManager(activity.context!!)!!
                                .startDownloadingCollections(
                                    TWXProjectActivity.project!!,
                                    TWXProjectActivity.collections.toTypedArray()
                                )
                            TWXUtil.disableScreenOrientation(activity)

                        }

                    }

                }
                // Only the exact message ERROR_NOT_ENOUGH_SPACE gets the localized no-space text;
                // any other error shows its raw message and also reveals the settings button.
                result?.throwable!=null && result?.throwable!!.message== "ERROR_NOT_ENOUGH_SPACE"->{
                    activity.createErrorPopupView(activity.resources.getString(R.string.offline_no_space));
                }
                else-> {
                    activity.createErrorPopupView(result?.throwable!!.message)
                    activity.layoutProjectLoadingBinding.btnSettings.visibility=View.VISIBLE
                }

            }



        }
    }
}// END -- TWXProjectActivityOfflineDownloadCallback
