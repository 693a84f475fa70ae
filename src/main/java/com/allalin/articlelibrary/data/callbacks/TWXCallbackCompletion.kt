package com.allalin.articlelibrary.data.callbacks

/** Callback told when a task is done, with an optional text (a message, an error or a value). */
interface TWXCallbackCompletion {
    fun complete(result: String?)
}
