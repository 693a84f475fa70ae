/*
 * Declares the queued analytics event store: vararg inserts, reads of all events or by session or
 * event name, counts with and without a session id, and per-session updates and deletes.
 */
package com.allalin.articlelibrary.data.room.dao

import com.allalin.articlelibrary.data.room.models.TWXAnalytics

/**
 * Analytics events waiting to be sent, grouped by session.
 */
interface TWXAnalyticsDao {
    fun insert(vararg `data`: TWXAnalytics)
    val allAnalytics: List<TWXAnalytics>
    fun getAllAnalyticsBySessionId(sessionId: String?): List<TWXAnalytics>
    fun getAnalyticsByEvent(event: String?): List<TWXAnalytics>
    fun getAnalyticsByEvent(event: String?, sessionId: String?): List<TWXAnalytics>
    /**
     * A property with no argument, unlike getCountForSessionID, which takes the session to count.
     */
    val countWithoutSessionID: Int
    fun getCountForSessionID(sessionID: String?): Int
    fun clearSessionId(sessionId: String?)
    fun deleteBySessionId(sessionId: String?)
    val eventKeys: List<String>
    fun updateSessionId(sessionId: String?)
}
