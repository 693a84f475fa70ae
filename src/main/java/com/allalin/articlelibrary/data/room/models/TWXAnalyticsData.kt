package com.allalin.articlelibrary.data.room.models

/**
 * One stored analytics record of a provider (table analytics_data).
 */
class TWXAnalyticsData {
    var id: Int = 0
    var json: String? = null
    var provider: String? = null
    var event: String? = null
    var sessionId: String? = null
}
