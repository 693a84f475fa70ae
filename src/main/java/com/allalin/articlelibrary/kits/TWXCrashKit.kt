package com.allalin.articlelibrary.kits

/** Makes a test crash, to check crash reporting. */
object TWXCrashKit {

    fun generateCrash() {
        throw RuntimeException("This is a test crash")
    }
}
