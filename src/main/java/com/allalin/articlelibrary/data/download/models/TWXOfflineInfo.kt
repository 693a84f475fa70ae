/*
 * Holds the size figures for a project's offline download: article count, bytes to download, total
 * and maximum size, and per-file and per-image sizes, plus an optional error.
 */
package com.allalin.articlelibrary.data.download.models

class TWXOfflineInfo(
    val id: String,
    val articleCount: Int,
    val toDownload: Long,
    val totalSize: Long,
    val maxSize: Long,
    val fileSizes: Map<String, Long>,
    val imageSizes: Map<String, Int>
) {
    companion object {
        const val ERROR_NOT_ENOUGH_SPACE = "ERROR_NOT_ENOUGH_SPACE"
    }

    var throwable: Throwable? = null
        private set

    /**
     * Returns this, so a caller can attach an error and pass the object on in one expression. This
     * is the only way to set throwable from outside the class.
     */
    fun setThrowable(throwable: Throwable?): TWXOfflineInfo {
        this.throwable = throwable
        return this
    }
}
