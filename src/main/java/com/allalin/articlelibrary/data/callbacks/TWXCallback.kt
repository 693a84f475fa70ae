package com.allalin.articlelibrary.data.callbacks

/** Callback without a value, told when a task is done. */
fun interface TWXCallback {
    fun callback()
}
