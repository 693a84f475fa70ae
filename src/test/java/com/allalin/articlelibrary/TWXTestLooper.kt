package com.allalin.articlelibrary

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the main looper, its clock moved on by step each round, until done holds or the given
 * seconds have passed; answers done.
 */
fun runMainLooper(seconds: Int = 30, step: Duration = Duration.ZERO, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(step)
        Thread.sleep(20)
    }
    return done()
}

/** [runMainLooper], failing with message when done does not hold in time. */
fun waitForMainLooper(message: String, seconds: Int = 30, step: Duration = Duration.ZERO, done: () -> Boolean) {
    assertTrue(message, runMainLooper(seconds, step, done))
}
