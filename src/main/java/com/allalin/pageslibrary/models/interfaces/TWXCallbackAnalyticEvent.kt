package com.allalin.pageslibrary.models.interfaces

/** Receives the page engine's analytics events, e.g. ("view-button", action name). */
interface TWXCallbackAnalyticEvent {
    fun callback(event: String, name: String?)
}
