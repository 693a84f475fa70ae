package com.allalin.articlelibrary.ui.detail.article.util

import android.net.Uri
import java.io.File

/**
 * Turns a link of an article (relative, file:// or webresource://) into a file:// URL inside the article's folder.
 */
object TWXFile {

    fun getWebviewUrl(url: String, folder: File): String {
        val uri = Uri.parse(url)
        val file = when {
            uri.scheme.equals("file", ignoreCase = true) -> return url
            uri.scheme.equals("webresource", ignoreCase = true) -> File(folder, (uri.host ?: "") + (uri.path ?: ""))
            else -> File(folder, url)
        }
        return Uri.fromFile(file).toString()
    }
}
