/*
 * Logs any uncaught exception with the label given to init and the thread's name, flushes the log,
 * then passes it on to the default handler that was installed before.
 */
package com.allalin.articlelibrary.util.categories

import com.allalin.articlelibrary.kits.core.TWXLogger

class TWXExceptionHandler private constructor(private val thread: String) :
    Thread.UncaughtExceptionHandler {
    private val uncaughtExceptionHandler: Thread.UncaughtExceptionHandler

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        TWXLogger.error("Uncaught exception. Thread:  ${this.thread} (${thread.name})", ex)
        TWXLogger.flush()
        uncaughtExceptionHandler.uncaughtException(thread, ex)
    }

    companion object {
        fun init(threadName: String) {
            Thread.setDefaultUncaughtExceptionHandler(TWXExceptionHandler(threadName))
        }
    }

    init {
        // This runs before init installs this handler, so it keeps the earlier default; the !!
        // fails if no default handler was set.
        uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()!!
    }
}
