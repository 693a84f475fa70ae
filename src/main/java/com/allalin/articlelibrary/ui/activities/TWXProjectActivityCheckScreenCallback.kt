/*
 * Picks the next screen from a Boolean answer: true opens the root collection, while false or null
 * sets up the download configuration on the main thread.
 */
package com.allalin.articlelibrary.ui.activities

import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TWXProjectActivityCheckScreenCallback(private val activity: TWXProjectActivity): TWXCallbackWithResult<Boolean?>{
    override fun callback(result: Boolean?) {



        if (result == true) {
            activity.goToRootCollection(false)
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                activity.setDownloadConfig()
            }
        }


    }

}
