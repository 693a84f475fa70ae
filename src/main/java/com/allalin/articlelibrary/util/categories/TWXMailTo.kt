/*
 * Splits a mailto link into recipients, a cc list, a subject and a body, percent-decoding each
 * part.
 */
package com.allalin.articlelibrary.util.categories

import android.net.Uri

/** The parts of a mailto: link (RFC 6068): recipients, copies, subject and body, decoded. */
class TWXMailTo private constructor(
    val to: String?,
    val cc: Array<String>?,
    val subject: String?,
    val body: String?
) {
    companion object {
        private const val MAILTO_SCHEME = "mailto:"

        /** Parses a link that starts with "mailto:". */
        fun parse(url: String): TWXMailTo {
            // The scheme's length is cut off unchecked, so callers must pass a link that starts
            // with mailto:.
            val rest = url.substring(MAILTO_SCHEME.length)
            val recipients = rest.substringBefore('?')
            val headers = HashMap<String, String>()
            if (rest.contains('?')) {
                for (pair in rest.substringAfter('?').split('&')) {
                    if (pair.isEmpty()) continue
                    // Names are lower-cased, so Subject and subject match; a repeated header keeps
                    // its last value, and one without = gets an empty value.
                    val key = Uri.decode(pair.substringBefore('=')).lowercase()
                    headers[key] = Uri.decode(pair.substringAfter('=', ""))
                }
            }
            val to = listOf(Uri.decode(recipients), headers["to"] ?: "").filter { it.isNotEmpty() }.joinToString(",")
            return TWXMailTo(
                to.ifEmpty { null },
                headers["cc"]?.split(',')?.map { it.trim() }?.toTypedArray(),
                headers["subject"],
                headers["body"]
            )
        }
    }
}
