package com.allalin.articlelibrary.ui.detail.article.util

import java.io.File

/**
 * Where a PDF linked from an article is kept: beside the article, under the link's base name.
 */
object TWXFileLocator {

    fun getDownloadPathForPDF(baseName: String, folder: File): File? {
        return File(folder, "$baseName.pdf")
    }
}
