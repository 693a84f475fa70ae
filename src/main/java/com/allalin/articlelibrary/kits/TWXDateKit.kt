package com.allalin.articlelibrary.kits

import java.util.Date

/** Date helpers. */
object TWXDateKit {

    /** The current time in milliseconds since 1970. */
    @get:JvmName("unixTimestampValue")
    val unixTimestamp: Long
        get() = getUnixTimestamp()

    fun getUnixTimestamp(): Long = System.currentTimeMillis()

    /** Whether [date] lies in the future. */
    fun isDatetimeGreaterThanCurrentDatetime(date: Date): Boolean = date.time > getUnixTimestamp()
}
