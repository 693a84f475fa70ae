package com.allalin.articlelibrary.data.download.models

/**
 * Told how a project-wide download (the resources zip or the search database) goes: progress from
 * 0 to 100, an error with its code, or that the server had nothing new (304).
 */
interface IProjectResourcesDownloadListener {
    fun onProgress(progress: Int)
    fun onError(errorCode: Int, throwable: Throwable?)
    fun onNothingChanged()
}
