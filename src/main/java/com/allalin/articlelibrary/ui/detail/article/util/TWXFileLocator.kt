package com.allalin.articlelibrary.ui.detail.article.util

import java.io.File

/**
 * Where files that content links to are kept inside a content item's local folder.
 */
object TWXFileLocator {

    /** A PDF linked from an article, by the base name of its URL. */
    fun getDownloadPathForPDF(baseName: String, folder: File): File? {
        return File(File(folder, "pdf"), "$baseName.pdf")
    }
}
