package com.allalin.articlelibrary.util.categories

import android.text.TextUtils
import android.util.Log
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Date
import java.util.Locale

object TWXString {

    /**
     * The UTC value wins when it is non-blank. The legacy value is only used when no UTC value is
     * given.
     */
    private fun formatDateUTCOrLegacy(UTCDate: String?, legacyDate: String?, locale: Locale): String {

        if (UTCDate != null && !UTCDate.isBlank()) {
            // Try to parse utc
            try {
                val date = Date.from(Instant.parse(UTCDate))
                return DateFormat.getDateInstance(DateFormat.LONG, locale).format(date)
            } catch (ignore: Exception) {
                // An unparsable UTC value is returned as it is; the legacy date is not tried.
                return UTCDate
            }
        }

        if (legacyDate.isNullOrBlank()) {
            return ""
        }

        try {
            // Legacy dates are English, e.g. "05 March 2021", and are reformatted as a long date
            // in the given locale.
            val date = SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH).parse(legacyDate)
            return DateFormat.getDateInstance(DateFormat.LONG, locale).format(date)
        } catch (ex: Exception) {

        }
        return legacyDate

    }

    private fun urlencode(value: String): String {
        return try {
            URLEncoder.encode(value, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            Log.e(TWXString::class.java.name, e.message!!)
            ""
        }
    }

    fun addQueryParameter(url: String, key: String, value: Any): String {
        // Picks the separator from any existing "?". For example, "a?x=1" with key "b" and value
        // "c d" gives "a?x=1&b=c+d".
        val append: String = if (url.contains("?")) "&" else "?"

        return url + append + urlencode(key) + "=" + urlencode(value.toString())
    }

    /**
     * Replaces each "{key}" in the string with its value from data. A null data map leaves the
     * string unchanged.
     */
    fun remapString(string: String?, data: Map<String, String>?): String {
        if (string == null) {
            return ""
        }

        /**
         * Map date fields to their utc variant.
         * If a field name where the value is of type date is provided, it's utc variant will be used to try and parse the date.
         */
        val dateFieldMap = mapOf(
            "publicationdate" to "publicationdateUTC",
            "creationdate" to "creationdateUTC"
        )

        var res: String = string

        data?.forEach {
            var value = it.value
            if (value.isNullOrEmpty()) {
                value = ""
            } else if (dateFieldMap.containsKey(it.key)) {
                // Get UTC date and parse original date
                val date = data[dateFieldMap[it.key]]
                value = formatDateUTCOrLegacy(
                    date,
                    value,
                    Locale.getDefault()
                )
            }
            // Entries are applied in map order, so a value containing "{otherKey}" can be replaced
            // by a later entry.
            res = res.replace("{${it.key}}", value)
        }

        return res
    }

    fun safeEmptyString(value: String?): String? {
        return if (TextUtils.isEmpty(value)) "" else value
    }

    /**
     * Transform string to capitalize its words.
     *
     * @param str The string to "titlecase".
     * @return The "titlecased" string.
     */
    fun toTitleCase(str: String?): String? {
        if (str == null) {
            return null
        }
        var space = true
        val builder = StringBuilder(str)
        val len = builder.length
        for (i in 0 until len) {
            val c = builder[i]
            if (space) {
                if (!Character.isWhitespace(c)) {
                    // Convert to title case and switch out of whitespace mode.
                    builder.setCharAt(i, Character.toTitleCase(c))
                    space = false
                }
            } else if (Character.isWhitespace(c)) {
                space = true
            } else {
                // Letters after the first of a word are lowercased, e.g. "hELLO wORLD" becomes
                // "Hello World".
                builder.setCharAt(i, Character.toLowerCase(c))
            }
        }
        return builder.toString()
    }

    /**
     * Trim given string for `trimBy` characters.
     *
     * @param text   string to trim
     * @param trimBy strings to trim by
     * @return string trimmed for `trimBy` string
     */
    fun trimStringByString(text: String, trimBy: String): String {
        // An empty trimBy would never move the indexes below.
        if (trimBy.isEmpty()) {
            return text
        }
        var beginIndex = 0
        var endIndex = text.length
        // Whole copies are removed from the front, then from the back. For example, "--a--"
        // trimmed by "-" gives "a", and "--" gives "".
        while (text.substring(beginIndex, endIndex).startsWith(trimBy)) {
            beginIndex += trimBy.length
        }
        while (text.substring(beginIndex, endIndex).endsWith(trimBy)) {
            endIndex -= trimBy.length
        }
        return text.substring(beginIndex, endIndex)
    }
}
