package com.allalin.articlelibrary.kits

/** Whether the app runs as a debug build (extra logging and tools). Always off in this app. */
object TWXDebugKit {

    @get:JvmName("debugModeValue")
    val isDebugMode: Boolean
        get() = isDebugMode()

    fun isDebugMode(): Boolean = false
}
