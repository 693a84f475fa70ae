package com.allalin.articlelibrary.util.analytics.providers

import android.content.Context
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject

/**
 * An analytics back end that TWXNewAnalyticsService reports each event to; dispatch sends what it
 * has collected.
 */
interface TWXNewAnalyticsProvider {
    var context: Context?

    fun dispatch()
    fun sessionStart(project: TWXProject)
    fun sessionEnd(project: TWXProject)
    fun appInstall(project: TWXProject, stage: String)
    fun viewCollection(project: TWXProject, collection: TWXCollection, viewMode: String)
    fun viewContentItem(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, contentType: String)
    fun entitlementLogin(project: TWXProject)
    fun entitlementLogout(project: TWXProject)
    fun notificationOpen(project: TWXProject, notificationId: String)
    fun viewPageLink(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, pageLink: String, contentType: String)
    fun purchaseItem(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem?)
    fun purchaseRestore(project: TWXProject, contentType: String)
    fun purchaseSubscription(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem?, productIdSubscriptionDuration: String)
    fun viewScrollableContent(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, analyticName: String, contentType: String)
    fun search(project: TWXProject, searchQuery: String)
    fun socialShare(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, shareMedium: String)
    fun viewButton(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, analyticName: String, contentType: String)
    fun viewImageSequence(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, analyticName: String, contentType: String)
    fun viewMovie(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, analyticName: String, contentType: String)
    fun viewPaywall(project: TWXProject, collection: TWXCollection?, contentType: String)
    fun viewSettings(project: TWXProject)
    fun viewSlideshowSlide(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, analyticName: String, contentType: String)
    fun viewSound(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, analyticName: String, contentType: String)
    fun viewWebLink(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, webLink: String, contentType: String)
    fun viewOverlayButton(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, analyticName: String, contentType: String)
}
