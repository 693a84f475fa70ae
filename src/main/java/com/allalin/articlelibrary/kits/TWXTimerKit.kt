package com.allalin.articlelibrary.kits

import com.allalin.articlelibrary.kits.core.TWXLogger
import java.util.Locale

/** Helper to display time taken between logging points. */
object TWXTimerKit {

    //region Private properties

    // Timer start time.
    private var startTime = (0).toLong()

    //endregion

    //region Public methods

    /**
     * Print elapsed time to console.
     * @param [message] Piece of text to identify the point.
     */
    fun printElapsed(message: String) {
        val elapsed = (System.currentTimeMillis() - startTime).toFloat() / 1000.0f
        TWXLogger.debug(String.format(Locale.ENGLISH, "[%.04f", elapsed) + "s] $message")
    }

    /** Start or reset current timer. */
    fun startTimer() {
        startTime = System.currentTimeMillis()
    }

    //endregion

}
