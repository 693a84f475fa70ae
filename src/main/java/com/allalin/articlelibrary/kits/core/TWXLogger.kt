package com.allalin.articlelibrary.kits.core

import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's log: each line goes to logcat and to a bounded in-memory log, which [getLogText] hands
 * to "report a problem". [flush] writes that log to a file in the temp folder (the app's cache
 * folder on Android), so the lines before a crash are part of the next start's log text.
 */
object TWXLogger {

    private const val TAG = "TWXReader"
    private const val MAX_LINES = 1000
    private const val LOG_FILE_NAME = "twx_log.txt"

    private val lines = ArrayDeque<String>()
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH)
    private val logFile = File(System.getProperty("java.io.tmpdir") ?: ".", LOG_FILE_NAME)
    private val previousLog: String = try {
        if (logFile.exists()) logFile.readText() else ""
    } catch (e: Exception) {
        ""
    }

    fun debug(message: String?) {
        Log.d(TAG, message.toString())
        append("DEBUG", message)
    }

    /** Logs [message], formatted with [args] when there are any (extra arguments are ignored). */
    fun info(message: String?, vararg args: Any?) {
        val text = if (args.isEmpty() || message == null) message else String.format(Locale.ENGLISH, message, *args)
        Log.i(TAG, text.toString())
        append("INFO", text)
    }

    fun warn(message: String?) {
        Log.w(TAG, message.toString())
        append("WARN", message)
    }

    fun error(message: String?) {
        Log.e(TAG, message.toString())
        append("ERROR", message)
    }

    fun error(throwable: Throwable?) {
        error(null, throwable)
    }

    /** Logs [message] with its cause: a Throwable (with its stack trace) or a detail text. */
    fun error(message: String?, cause: Any?) {
        if (cause is Throwable) {
            Log.e(TAG, message.toString(), cause)
            append("ERROR", (if (message != null) "$message: " else "") + Log.getStackTraceString(cause))
        } else {
            error("$message: $cause")
        }
    }

    /** Logs a Google Play Billing failure with its response code. */
    fun paywallLog(message: String?, responseCode: Int) {
        error("$message (billing response code $responseCode)")
    }

    /** Writes this run's log to its file, for the next start. */
    @Synchronized
    fun flush() {
        try {
            logFile.writeText(lines.joinToString("") { it + "\n" })
        } catch (e: Exception) {
            Log.e(TAG, "Failed to write the log file", e)
        }
    }

    /** The log of this run, after the one flushed by the previous run. */
    @Synchronized
    fun getLogText(): String {
        val text = StringBuilder(previousLog)
        lines.forEach { text.append(it).append('\n') }
        return text.toString()
    }

    @Synchronized
    private fun append(level: String, message: String?) {
        lines.addLast(dateFormat.format(Date()) + " " + level + " " + message)
        while (lines.size > MAX_LINES) lines.removeFirst()
    }
}
