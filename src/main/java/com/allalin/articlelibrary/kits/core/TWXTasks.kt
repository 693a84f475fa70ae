package com.allalin.articlelibrary.kits.core

import android.content.Context
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXCacheKit
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXInAppPurchasesKit
import com.allalin.articlelibrary.util.categories.TWXExceptionHandler

/** The tasks run when the application starts and when it ends. */
object TWXTasks {

    /** Reads the settings, logs uncaught exceptions, sets up purchases and moves old content. */
    fun performStartupTasks(context: Context) {
        TWXReaderSettings.init(context)
        if (Thread.getDefaultUncaughtExceptionHandler() != null) {
            TWXExceptionHandler.init(Thread.currentThread().name)
        }
        TWXInAppPurchasesKit.performStartupTasks(context)
        if (TWXFileKit.checkIfMovesToDataAreNeeded(context)) {
            TWXFileKit.moveEverythingToData(context)
        }
    }

    /** Cleans up the content cache, then tells [callback]. */
    fun performShutdownTasks(context: Context?, callback: TWXCallback?) {
        TWXCacheKit.cleanupCache(context, callback)
    }
}
