package com.allalin.articlelibrary.ui.detail.article.util

import android.net.Uri
import java.io.File

/**
 * Turns a link inside content (a file: or webresource: URL, or a path relative to the item) into
 * the file: URL of that file in the item's local folder.
 */
object TWXFile {

    fun getWebviewUrl(url: String, folder: File): String {
        val uri = Uri.parse(url)
        return when {
            uri.scheme.equals("file", ignoreCase = true) -> url
            uri.scheme.equals("webresource", ignoreCase = true) ->
                Uri.fromFile(File(folder, (uri.host.orEmpty() + uri.path.orEmpty()).trimStart('/'))).toString()
            else -> Uri.fromFile(File(folder, url.trimStart('/'))).toString()
        }
    }
}
