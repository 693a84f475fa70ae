package com.allalin.articlelibrary.kits

import android.content.Context
import android.os.StatFs

/**
 * Figures are read from the external files dir; any failure, including no external storage, counts
 * as 0 bytes.
 */
object TWXFileSystemKit {

    // returns the remaining free disk space
    private fun freeDiskSpace(context: Context): Long {
        return try {
            val stats = StatFs(context.getExternalFilesDir(null)!!.path)

            stats.availableBytes
        } catch (ex: Exception) {
            0
        }
    }

    // returns the total disk space
    fun totalDiskSpace(context: Context): Long {
        return try {
            val stats = StatFs(context.getExternalFilesDir(null)!!.path)

            stats.totalBytes
        } catch (ex: Exception) {
            0
        }
    }

    // computes the used disk space by doing: totalDiskSpace - freeDiskSpace
    fun usedDiskSpace(context: Context): Long {
        // For example, 64_000_000_000 total minus 20_000_000_000 free gives 44_000_000_000 used.
        return totalDiskSpace(context) - freeDiskSpace(context)
    }
}
