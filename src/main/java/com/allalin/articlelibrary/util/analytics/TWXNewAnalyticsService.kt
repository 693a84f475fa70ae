/*
 * Keeps one shared analytics service that checks reviewer mode and the user's send-analytics
 * preference, then hands each allowed event to one pluggable provider inside a coroutine on the IO
 * dispatcher. addAnalyticsProvider has to run before events can reach anyone; until then every
 * forward is a no-op through the safe call on the provider. setAnalyticsCollectionEnabled starts
 * or stops a Timer that asks the provider to dispatch at a fixed period. Content events share
 * searchItemId, which setSearchSource sets: the next event for a matching item is tagged "search",
 * and a non-matching one clears it. Social-share attributes are stored first and read later by
 * trackSocialShare, and the companion also gzips strings.
 */
package com.allalin.articlelibrary.util.analytics

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXDebugKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.util.analytics.providers.TWXNewAnalyticsProvider

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.UncheckedIOException
import java.nio.charset.Charset
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.zip.GZIPOutputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The constructor is private, so callers get the service only through getInstance; the context
 * kept here is the one from the first getInstance call.
 */
class TWXNewAnalyticsService private constructor(private val context: Context) {

    /**
     * Holds the content item id from setSearchSource, and empty means no pending search. It is
     * compared and reset inside the launched coroutines, so those checks run after the calling
     * track method has already returned.
     */
    private var searchItemId = ""
    private var analyticsProvider: TWXNewAnalyticsProvider? = null
    /**
     * Both the timer and its task are replaced on every startTimer, because a cancelled
     * java.util.Timer cannot schedule new work.
     */
    private var mAnalyticsTimer: Timer? = null
    private var mAnalyticsTimerTask: TimerTask? = null
    private var currentSessionStartDate: Date? = null
    /**
     * Used as both the first delay and the repeat period of the dispatch timer.
     * addAnalyticsProvider overwrites the default.
     */
    private var maxAnalythicsTimeMs: Long = 120_000

    /**
     * Social share event-candidate
     */
    private var shareSocialEventProject: TWXProject? = null
    /**
     * All three social-share fields must be set before trackSocialShare sends anything, and no
     * shown code clears them.
     */
    private var shareSocialEventCollection: TWXCollection? = null
    private var shareSocialEventContentItem: TWXContentItem? = null

    /**
     * Read again on every call, so a change to reviewer mode or to the preference affects the next
     * event. The setters and the timer controls do not consult it.
     */
    private val isNotAllowedToSendAnalytics: Boolean
        get() {
            if (TWXReaderSettings.isReviewerMode) {
                return true
            }

            return !TWXPreferences.sendAnalyticsData(context)
        }

    /**
     * Cancels any earlier task and timer before making new ones, so repeated enable calls do not
     * stack several periodic dispatchers.
     */
    private fun startTimer() {
        TWXLogger.info("[TwixlAnalytics] Start Timer")

        mAnalyticsTimerTask?.cancel()
        mAnalyticsTimer?.cancel()
        mAnalyticsTimer = Timer()
        mAnalyticsTimerTask = object : TimerTask() {
            override fun run() {
                analyticsProvider?.dispatch()
            }
        }
        // With the release value of 120000 ms, the first timed dispatch comes two minutes after
        // enabling and then every two minutes; in debug mode the spacing is 30 seconds.
        mAnalyticsTimer?.schedule(mAnalyticsTimerTask, maxAnalythicsTimeMs, maxAnalythicsTimeMs)

        // Dispatches once right away on the caller's thread, in addition to the timed runs.
        analyticsProvider?.dispatch()
    }

    private fun stopTimer() {
        TWXLogger.info("[TwixlAnalytics] Stop Timer")

        // Dispatches once before cancelling, so whatever the provider holds is sent before the
        // periodic flushing stops.
        analyticsProvider?.dispatch()
        mAnalyticsTimerTask?.cancel()
        mAnalyticsTimer?.cancel()
    }

    /**
     * Replaces any earlier provider and gives it this service's context. The interval chosen here
     * only applies to timers started after this call, because startTimer reads it when it
     * schedules.
     */
    fun addAnalyticsProvider(provider: TWXNewAnalyticsProvider) {
        analyticsProvider = provider.also {
            it.context = context
        }

        maxAnalythicsTimeMs = when (TWXDebugKit.isDebugMode) {
            true -> (30_000).toLong()
            false -> (120_000).toLong()
        }
    }

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        when (enabled) {
            true -> startTimer()
            false -> stopTimer()
        }

    }

    /**
     * The id stays set until a content event for a different item resets it to empty.
     */
    fun setSearchSource(itemId: String) {
        searchItemId = itemId
    }

    /**
     * The values stay after trackSocialShare, so later shares reuse them until this is called
     * again.
     */
    fun setSocialShareEventAttributes(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem) {
        shareSocialEventCollection = collection
        shareSocialEventContentItem = contentItem
        shareSocialEventProject = project
    }

    /**
     * The provider call runs on an IO coroutine, so this returns before the session start has
     * reached the provider. It also stamps currentSessionStartDate.
     */
    fun startSessionForProject(project: TWXProject) {
        if (isNotAllowedToSendAnalytics) {
            return
        }

        TWXLogger.info("[TwixlAnalytics] Start Session For project")

        currentSessionStartDate = Date()

        CoroutineScope(Dispatchers.IO).launch {
            analyticsProvider?.sessionStart(project)
        }
    }

    fun stopSessionForProject(project: TWXProject) {
        if (isNotAllowedToSendAnalytics) {
            return
        }

        TWXLogger.info("[TwixlAnalytics] Stop Session For project")
        CoroutineScope(Dispatchers.IO).launch {
            analyticsProvider?.sessionEnd(project)
        }
    }

    /**
     * Like startSessionForProject, this resets currentSessionStartDate before forwarding the
     * install and its stage.
     */
    fun trackAppInstall(project: TWXProject, stage: String) {
        if (isNotAllowedToSendAnalytics) {
            return
        }

        TWXLogger.info("[TwixlAnalytics] Start Session For project")

        currentSessionStartDate = Date()

        CoroutineScope(Dispatchers.IO).launch {
            analyticsProvider?.appInstall(project, stage)
        }
    }

    /**
     * Returns silently when collection or project is null. Otherwise it logs a Firebase screen
     * view synchronously, then forwards the view mode to the provider in the background.
     */
    fun trackCollectionIdView(
        collection: TWXCollection?,
        project: TWXProject?,
        viewMode: String,
        analytics: FirebaseAnalytics?
    ) {
        if (isNotAllowedToSendAnalytics || collection == null || project == null) {
            return
        }

        val bundle = Bundle()
        // Uses the title for the screen name unless it is null or empty; for example, a title of
        // "" falls back to the collection's name.
        bundle.putString(
            FirebaseAnalytics.Param.SCREEN_NAME,
            if (collection.title?.isNotEmpty() == true) collection.title else collection.name
        )
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "collection")
        analytics?.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)

        CoroutineScope(Dispatchers.IO).launch {
            TWXLogger.info("[TwixlAnalytics] Track Collection Id: " + collection.id + " project: " + project.id + " movie: " + viewMode)
            analyticsProvider?.viewCollection(project, collection, viewMode)
        }
    }

    /**
     * Only collection and contentItem are checked for null, since project is already non-null. The
     * Firebase screen view works the same way as in trackCollectionIdView.
     */
    fun trackContentItemIdView(
        project: TWXProject,
        collection: TWXCollection?,
        contentItem: TWXContentItem?,
        page: Int,
        source: String,
        analytics: FirebaseAnalytics?
    ) {
        if (isNotAllowedToSendAnalytics || collection == null || contentItem == null) {
            return
        }

        val bundle = Bundle()
        bundle.putString(
            FirebaseAnalytics.Param.SCREEN_NAME,
            if (contentItem.title?.isNotEmpty() == true) contentItem.title else contentItem.name
        )
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "content-item")
        analytics?.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)

        CoroutineScope(Dispatchers.IO).launch {
            TWXLogger.info("[TwixlAnalytics] Track Content Item Id:  project: " + project.id + " collection id" + collection.id + " content item:" + contentItem.id + " page: " + page)

            // Gives "search" only when the item matches the pending search id and no source was
            // passed, and in that case the id stays set. Any other case passes the source through
            // and clears the id. For example, after setSearchSource("A"), viewing A with source ""
            // gives "search", while viewing A with source "menu" gives "menu" and clears the id.
            val designatedCType: String = when {
                searchItemId == contentItem.id && source.isEmpty() -> { "search" }
                else -> {
                    searchItemId = ""
                    source
                }
            }
            analyticsProvider?.viewContentItem(project, collection, contentItem, page, designatedCType)
        }
    }

    fun trackEntitlementLogin(project: TWXProject) {
        if (isNotAllowedToSendAnalytics) {
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            analyticsProvider?.entitlementLogin(project)
        }
    }

    fun trackEntitlementLogout(project: TWXProject) {
        if (isNotAllowedToSendAnalytics) {
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            analyticsProvider?.entitlementLogout(project)
        }
    }

    fun trackNotificationOpen(project: TWXProject, notificationId: String) {
        if (isNotAllowedToSendAnalytics) {
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            analyticsProvider?.notificationOpen(project, notificationId)
        }
    }

    fun trackPageLink(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, pageLink: String) {
        if (isNotAllowedToSendAnalytics || collection == null || contentItem == null) {
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            // Stays empty unless the item matches the pending search id. On a mismatch the id is
            // cleared and the event goes out with an empty type.
            var designatedCType = ""
            if (searchItemId == contentItem.id) {
                designatedCType = "search"
            } else {
                searchItemId = ""
            }

            analyticsProvider?.viewPageLink(project, collection, contentItem, page, pageLink, designatedCType)
        }
    }

    /**
     * Does not read or reset searchItemId, and contentItem may be null here.
     */
    fun trackPurchaseItem(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem?) {
        if (isNotAllowedToSendAnalytics) {
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            analyticsProvider?.purchaseItem(project, collection, contentItem)
        }
    }

    fun trackPurchaseRestore(project: TWXProject, contentItem: TWXContentItem?) {
        if (isNotAllowedToSendAnalytics) {
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            // The also block belongs only to the else branch, so the id is cleared only on a
            // mismatch. A null contentItem never equals the non-null searchItemId, so it gives ""
            // and clears the id.
            val designatedCType = if (searchItemId == contentItem?.id) "search" else "".also { searchItemId = "" }
            analyticsProvider?.purchaseRestore(project, designatedCType)
        }
    }

    fun trackPurchaseSubscription(
        project: TWXProject,
        collection: TWXCollection,
        contentItem: TWXContentItem?,
        productIdSubscriptionDuration: String
    ) {
        if (isNotAllowedToSendAnalytics) {
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            analyticsProvider?.purchaseSubscription(project, collection, contentItem, productIdSubscriptionDuration)
        }
    }

    fun trackScrollableContent(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, analyticName: String) {
        if (isNotAllowedToSendAnalytics || collection == null || contentItem == null) {
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            // Works the same way as in trackPurchaseRestore: a match gives "search" and keeps the
            // id, and a mismatch gives "" and clears it. The view methods below use the same
            // expression.
            val designatedCType = if (searchItemId == contentItem.id) "search" else "".also { searchItemId = "" }
            analyticsProvider?.viewScrollableContent(project, collection, contentItem, page, analyticName, designatedCType)
        }
    }

    fun trackSearch(project: TWXProject, searchQuery: String) {
        if (isNotAllowedToSendAnalytics) {
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            analyticsProvider?.search(project, searchQuery)
        }
    }

    /**
     * The !! reads below follow this check. The setter takes only non-null values, so once all
     * three fields are set they stay non-null.
     */
    fun trackSocialShare(shareMedium: String) {
        if (isNotAllowedToSendAnalytics
            || shareSocialEventProject == null
            || shareSocialEventCollection == null
            || shareSocialEventContentItem == null) {
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            analyticsProvider?.socialShare(
                shareSocialEventProject!!,
                shareSocialEventCollection!!,
                shareSocialEventContentItem!!,
                shareMedium
            )
        }
    }

    fun trackViewButton(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, analyticName: String) {
        if (isNotAllowedToSendAnalytics || collection == null || contentItem == null) {
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            val designatedCType = if (searchItemId == contentItem.id) "search" else "".also { searchItemId = "" }
            analyticsProvider?.viewButton(project, collection, contentItem, page, analyticName, designatedCType)
        }
    }

    fun trackViewImageSequence(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, analyticName: String) {
        if (isNotAllowedToSendAnalytics || collection == null || contentItem == null) {
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            val designatedCType = if (searchItemId == contentItem.id) "search" else "".also { searchItemId = "" }
            analyticsProvider?.viewImageSequence(project, collection, contentItem, page, analyticName, designatedCType)
        }
    }

    fun trackViewMovie(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, analyticName: String) {
        if (isNotAllowedToSendAnalytics || collection == null || contentItem == null) {
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            val designatedCType = if (searchItemId == contentItem.id) "search" else "".also { searchItemId = "" }
            analyticsProvider?.viewMovie(project, collection, contentItem, page, analyticName, designatedCType)
        }
    }

    /**
     * contentItem is needed here only for the search match; the provider receives just the
     * project, the collection and the type.
     */
    fun trackViewPaywall(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?) {
        if (isNotAllowedToSendAnalytics || collection == null || contentItem == null) {
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            val designatedCType = if (searchItemId == contentItem.id) "search" else "".also { searchItemId = "" }
            analyticsProvider?.viewPaywall(project, collection, designatedCType)
        }
    }

    fun trackViewSettings(project: TWXProject) {
        if (isNotAllowedToSendAnalytics) {
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            analyticsProvider?.viewSettings(project)
        }
    }

    fun trackViewSlideshowSlide(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, analyticName: String) {
        if (isNotAllowedToSendAnalytics || collection == null || contentItem == null) {
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            val designatedCType = if (searchItemId == contentItem.id) "search" else "".also { searchItemId = "" }
            analyticsProvider?.viewSlideshowSlide(project, collection, contentItem, page, analyticName, designatedCType)
        }
    }

    fun trackViewSound(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, analyticName: String) {
        if (isNotAllowedToSendAnalytics || collection == null || contentItem == null) {
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            val designatedCType = if (searchItemId == contentItem.id) "search" else "".also { searchItemId = "" }
            analyticsProvider?.viewSound(project, collection, contentItem, page, analyticName, designatedCType)
        }
    }

    fun trackWebLinkLink(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, webLink: String) {
        if (isNotAllowedToSendAnalytics || collection == null || contentItem == null) {
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            val designatedCType = if (searchItemId == contentItem.id) "search" else "".also { searchItemId = "" }
            analyticsProvider?.viewWebLink(project, collection, contentItem, page, webLink, designatedCType)
        }
    }

    fun trackWebOverlayButton(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, analyticName: String) {
        if (isNotAllowedToSendAnalytics || collection == null || contentItem == null) {
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            val designatedCType = if (searchItemId == contentItem.id) "search" else "".also { searchItemId = "" }
            analyticsProvider?.viewOverlayButton(project, collection, contentItem, page, analyticName, designatedCType)
        }
    }

    companion object {
        private var instance: TWXNewAnalyticsService? = null

        /**
         * Builds the service on the first call. Later calls keep that first context for the
         * service itself but hand the new context to the current provider.
         */
        fun getInstance(context: Context): TWXNewAnalyticsService? {
            when (instance) {
                null -> instance = TWXNewAnalyticsService(context)
                else -> instance.also { it?.analyticsProvider?.context = context }
            }
            return instance
        }

        /**
         * Returns null for an empty string instead of an empty gzip stream. Otherwise it encodes
         * the text as UTF-8 and writes it through a GZIPOutputStream over an in-memory buffer.
         */
        fun compressStringToGzip(stringToCompress: String): ByteArray? {
            if (stringToCompress.isEmpty()) {
                return null
            }

            val ZIPResultBytes = stringToCompress.toByteArray(Charset.forName("UTF-8"))

            val output = ByteArrayOutputStream()

            try {
                // finish writes the gzip trailer, and use then closes the stream. Even a one-byte
                // input like "a" comes out longer than the input, because of the gzip header and
                // trailer.
                GZIPOutputStream(output).use {
                    it.write(ZIPResultBytes)
                    it.finish()
                }
            } catch (e: IOException) {
                // Wraps the IOException in an unchecked one, so callers need not handle a checked
                // exception.
                throw UncheckedIOException("Error while compression!", e)
            }


            // The buffer can still be read after use has closed the stream, because closing a
            // ByteArrayOutputStream has no effect.
            return output.toByteArray()
        }
    }
}
