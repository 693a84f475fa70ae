package com.allalin.allalin

import java.text.DecimalFormat
import kotlin.math.log10
import kotlin.math.pow

/** File name and size helpers. */
object Allalin {

    private val units = arrayOf("B", "KB", "MB", "GB", "TB")

    /** The file name of a path or URL without folders, query and extension: ".../a/b.pdf?x=1" gives "b". */
    fun fileBaseName(path: String?): String? {
        if (path == null) return null
        val name = path.substringBefore('?').substringBefore('#').substringAfterLast('/')
        return name.substringBeforeLast('.')
    }

    /** The extension of a path without its dot, or "" when it has none. */
    fun fileExt(path: String?): String {
        if (path == null) return ""
        val name = path.substringBefore('?').substringBefore('#').substringAfterLast('/')
        return if (name.contains('.')) name.substringAfterLast('.') else ""
    }

    /** A size in bytes as text in 1000-based units, e.g. 1234567 gives "1.2 MB". */
    fun formatFileSize(size: Long): String? {
        if (size <= 0) return "0 B"
        val group = minOf((log10(size.toDouble()) / 3).toInt(), units.size - 1)
        return DecimalFormat("#,##0.#").format(size / 1000.0.pow(group)) + " " + units[group]
    }
}
