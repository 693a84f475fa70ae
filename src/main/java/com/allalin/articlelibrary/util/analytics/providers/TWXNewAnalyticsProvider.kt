/*
 * Records reader and purchase events as JSON rows in the local analytics table and uploads them
 * later. Each public event method builds its event-specific fields and passes them to record,
 * which adds the event name, the ids, the current reader session and a timestamp before inserting
 * the row. dispatch runs on the database executor: it tags unsent rows with a fresh batch id and
 * sends them compressed. It then either deletes the batch or clears its id so the rows are sent
 * again next time. The context must be set before any call; until then events are dropped and
 * dispatch does nothing.
 */
package com.allalin.articlelibrary.util.analytics.providers

import android.content.Context
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.retrofit.calls.AnalyticsCalls
import com.allalin.articlelibrary.data.room.RoomExecutor
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXAnalytics
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXDateKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * The provider of TWXNewAnalyticsService: each event is stored in the analytics table, and
 * dispatch sends the stored events in batches of 250 (gzip JSON, AnalyticsCalls.newAnalyticsCall);
 * a batch is deleted once the server has it and handed back to the queue when the send fails.
 */
open class TWXNewAnalyticsProvider {

    /**
     * Must be set by the owner before use; record and dispatch return at once while it is null.
     */
    var context: Context? = null

    /** The reader session the events belong to (sessionStart to sessionEnd). */
    private var readerSessionId: String? = null

    fun appInstall(project: TWXProject, stage: String) =
        record("app-install", project, null, null, JSONObject().put("stage", stage))

    /**
     * The new id is set before recording, so the session-start event already carries it.
     */
    fun sessionStart(project: TWXProject) {
        readerSessionId = UUID.randomUUID().toString()
        record("session-start", project, null, null, JSONObject())
    }

    /**
     * The end event is recorded before the id is cleared, so it still carries the session it
     * closes; later events carry none.
     */
    fun sessionEnd(project: TWXProject) {
        record("session-end", project, null, null, JSONObject())
        readerSessionId = null
    }

    fun viewCollection(project: TWXProject, collection: TWXCollection, viewMode: String) =
        record("view-collection", project, collection, null, JSONObject().put("viewMode", viewMode))

    fun viewContentItem(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, type: String) =
        record("view-content-item", project, collection, contentItem, JSONObject().put("page", page).put("source", type))

    fun entitlementLogin(project: TWXProject) = record("entitlement-login", project, null, null, JSONObject())

    fun entitlementLogout(project: TWXProject) = record("entitlement-logout", project, null, null, JSONObject())

    fun notificationOpen(project: TWXProject, notificationId: String) =
        record("notification-open", project, null, null, JSONObject().put("notificationId", notificationId))

    fun viewPageLink(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, pageLink: String, type: String) =
        record("view-page-link", project, collection, contentItem, JSONObject().put("page", page).put("link", pageLink).put("source", type))

    /**
     * contentItem may be null here, and record then leaves contentItemId out of the JSON.
     */
    fun purchaseItem(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem?) =
        record("purchase-item", project, collection, contentItem, JSONObject())

    fun purchaseRestore(project: TWXProject, type: String) =
        record("purchase-restore", project, null, null, JSONObject().put("source", type))

    fun purchaseSubscription(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem?, duration: String) =
        record("purchase-subscription", project, collection, contentItem, JSONObject().put("duration", duration))

    fun viewScrollableContent(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, name: String, type: String) =
        viewElement("view-scrollable-content", project, collection, contentItem, page, name, type)

    fun search(project: TWXProject, searchQuery: String) =
        record("search", project, null, null, JSONObject().put("query", searchQuery))

    fun socialShare(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, shareMedium: String) =
        record("social-share", project, collection, contentItem, JSONObject().put("medium", shareMedium))

    fun viewButton(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, name: String, type: String) =
        viewElement("view-button", project, collection, contentItem, page, name, type)

    fun viewImageSequence(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, name: String, type: String) =
        viewElement("view-image-sequence", project, collection, contentItem, page, name, type)

    fun viewMovie(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, name: String, type: String) =
        viewElement("view-movie", project, collection, contentItem, page, name, type)

    fun viewPaywall(project: TWXProject, collection: TWXCollection, type: String) =
        record("view-paywall", project, collection, null, JSONObject().put("source", type))

    fun viewSettings(project: TWXProject) = record("view-settings", project, null, null, JSONObject())

    fun viewSlideshowSlide(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, name: String, type: String) =
        viewElement("view-slideshow-slide", project, collection, contentItem, page, name, type)

    fun viewSound(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, name: String, type: String) =
        viewElement("view-sound", project, collection, contentItem, page, name, type)

    fun viewWebLink(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, webLink: String, type: String) =
        record("view-web-link", project, collection, contentItem, JSONObject().put("page", page).put("link", webLink).put("source", type))

    fun viewOverlayButton(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, name: String, type: String) =
        viewElement("view-overlay-button", project, collection, contentItem, page, name, type)

    /**
     * Shared shape of the element events: page, element name and source, on top of what record
     * adds.
     */
    private fun viewElement(event: String, project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem,
                            page: Int, name: String, type: String) =
        record(event, project, collection, contentItem, JSONObject().put("page", page).put("name", name).put("source", type))

    /**
     * Stores one event, without a batch (session_id NULL) until dispatch takes it.
     */
    private fun record(event: String, project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, values: JSONObject) {
        // Without a context the event is dropped, not queued.
        val context = context ?: return
        // org.json removes a key whose value is null, so an event without a collection, item or
        // running session simply lacks collectionId, contentItemId or session. For example, an
        // app-install before sessionStart carries only stage, event, projectId and timestamp.
        values.put("event", event)
            .put("projectId", project.id)
            .put("collectionId", collection?.id)
            .put("contentItemId", contentItem?.id)
            .put("session", readerSessionId)
            .put("timestamp", TWXDateKit.unixTimestamp)
        val analytics = TWXAnalytics()
        analytics.event = event
        analytics.json = values.toString()
        // If no database is available, the event is lost without notice.
        TWXDatabaseHelper.getDatabase(context)?.analytics()?.insert(analytics)
    }

    /**
     * Sends the events stored so far, 250 to a batch; the database work runs off the caller's
     * thread.
     */
    fun dispatch() {
        val context = context ?: return
        TWXDatabaseHelper.executeTask(context, object : RoomExecutor {
            override fun execute(database: TWXDatabase?) {
                val dao = database!!.analytics()
                // The number of rounds is the stored unbatched count divided by 250 and rounded
                // up, taken once at the start: 0 events gives 0 rounds, 250 gives 1, and 251 gives
                // 2.
                repeat((dao.countWithoutSessionID + 249) / 250) {
                    // A new id per round keeps the rows of each round apart in the table while the
                    // send is in flight.
                    val batchId = UUID.randomUUID().toString()
                    // Tags rows that have no batch yet, so the read below finds them by this id
                    // and a later round of this loop doesn't take them again.
                    dao.updateSessionId(batchId)
                    val events = JSONArray()
                    // Each stored row already holds a complete JSON event, which is parsed back
                    // and added to the array.
                    dao.getAllAnalyticsBySessionId(batchId).forEach { events.put(JSONObject(it.json!!)) }
                    // The request body starts from the shared base request values, then gets the
                    // events, the application id and the device UUID.
                    val data = JSONObject(TWXRetrofitBase.getBaseValues(context))
                    data.put("events", events)
                    data.put("appKey", TWXReaderSettings.applicationId())
                    data.put("uuid", TWXDeviceKit.getUUID(context))
                    // The JSON text is gzip-compressed before sending.
                    AnalyticsCalls.newAnalyticsCall(context, TWXNewAnalyticsService.compressStringToGzip(data.toString())!!,
                        object : TWXRetroCallback<Any?>() {
                            override fun onResponse(responseCode: Int, data: Any?) {
                                // Once the server answers, the batch rows are removed so they are
                                // not sent again.
                                dao.deleteBySessionId(batchId)
                            }

                            override fun onFailure(error: Throwable?) {
                                TWXLogger.error("[TwixlAnalytics] Dispatch failed", error)
                                // Clearing the batch id puts the rows back among the unbatched
                                // ones, so the next dispatch counts and sends them again.
                                dao.clearSessionId(batchId)
                            }
                        })
                }
            }
        })
    }
}
