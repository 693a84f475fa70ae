package com.allalin.articlelibrary.data.download.models

/**
 * Told about a project-wide download (resources zip, search database): its progress in percent
 * (100 when done), an error with its HTTP code, or that the server had nothing new.
 */
interface IProjectResourcesDownloadListener {
    fun onProgress(progress: Int)
    fun onError(errorCode: Int, throwable: Throwable?)
    fun onNothingChanged()
}
