package com.allalin.articlelibrary.kits

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.kits.core.TWXLogger

/** Reports how much storage the app's content, fonts, images and cache use. */
object TWXDiskUsageKit {

    /** Measures the app's folders on a background thread, logs the figures and hands them on. */
    fun diskUsageInfo(context: Context, callback: TWXCallbackCompletion?) {
        val appContext = context.applicationContext
        Thread {
            val info = "Disk usage: content " + readableFileSize(TWXFileKit.fileSize(TWXFileKit.localPath(appContext))) +
                    ", fonts " + readableFileSize(TWXFileKit.fileSize(TWXFileKit.fontsPath(appContext))) +
                    ", images " + readableFileSize(TWXFileKit.fileSize(TWXFileKit.backgroundImagesPath(appContext))) +
                    ", cache " + readableFileSize(TWXFileKit.fileSize(TWXFileKit.cachePath(appContext))) +
                    ", device used " + readableFileSize(TWXFileSystemKit.usedDiskSpace(appContext)) +
                    " of " + readableFileSize(TWXFileSystemKit.totalDiskSpace(appContext))
            TWXLogger.info(info)
            Handler(Looper.getMainLooper()).post { callback?.complete(info) }
        }.start()
    }

    fun readableFileSize(size: Long): String = TWXFileKit.formattedFileSize(size)
}
