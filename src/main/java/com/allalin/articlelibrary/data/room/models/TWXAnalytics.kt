package com.allalin.articlelibrary.data.room.models

/**
 * One stored analytics event (table analytics) waiting to be sent with its session.
 */
class TWXAnalytics {
    var id: Int = 0
    var json: String? = null
    var event: String? = null
    var sessionId: String? = null
}
