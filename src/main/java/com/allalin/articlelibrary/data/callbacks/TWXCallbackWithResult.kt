package com.allalin.articlelibrary.data.callbacks

/**
 * Callback that hands on a result. Implementors override either [callback] or [result]; each one
 * forwards to the other, so a caller may use either name.
 */
interface TWXCallbackWithResult<in T> {
    @Suppress("UNCHECKED_CAST")
    fun callback(result: T?) {
        result(result as T)
    }

    fun result(result: T) {
        callback(result)
    }
}
