/*
 * Connects the PDF viewer to the app for one content item, held as project, collection and item.
 * Errors go to the alerter and page views to analytics. Sharing goes to the navigator and links to
 * the URL navigator; the other viewer events do nothing. The handler is Parcelable: writeToParcel
 * and createFromParcel must keep the same field order.
 */
package com.allalin.articlelibrary.ui.detail.article.pdf

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import androidx.activity.result.ActivityResultLauncher
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import com.allalin.pdflibrary.handler.TWXPdfIHandler
import com.foxit.sdk.PDFException
import com.foxit.sdk.PDFViewCtrl
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The app's side of the PDF viewer for one content item: errors are shown, page views are
 * tracked, the share button shares the item (or the PDF) and links go through the URL router.
 */
class TWXPdfHandler(
    private val project: TWXProject,
    private val collection: TWXCollection?,
    private val item: TWXContentItem?
) : TWXPdfIHandler {

    override fun onPDFException(e: PDFException, context: Context) {
        // Shows the exception's message as an error dialog in the given context.
        TWXAlerter.showError(e.message, context)
    }

    /**
     * Overview presses do nothing.
     */
    override fun onOverviewPressed() {}

    override fun onAnalyticEvent(activity: Activity, collectionId: String, contentItemId: String, page: Int, firebaseAnalytics: FirebaseAnalytics?) {
        // Tracks the handler's own project, collection and item with the given page and an empty
        // string. The collection and item ids passed in do not take part.
        TWXNewAnalyticsService.getInstance(activity)?.trackContentItemIdView(project, collection, item, page, "", firebaseAnalytics)
    }

    override fun onShareButtonClicked(activity: Activity, path: String?) {
        // Sharing needs both collection and item; otherwise the click does nothing.
        if (collection != null && item != null) {
            TWXNavigator.navigateToShare(project, collection, item, activity, path)
        }
    }

    /**
     * Page changes, page presses, search updates and bookmark presses do nothing.
     */
    override fun onPageChanged(oldPage: Int, newPage: Int) {}

    override fun onPagePressed() {}

    override fun onSearchTextUpdate() {}

    override fun onBookmarkPressed() {}

    override fun onLinkClicked(url: String, context: Context, pdfViewCtrl: PDFViewCtrl, launcher: ActivityResultLauncher<Intent>) {
        // Links are followed only when the context is an Activity; any other context ignores them.
        if (context is Activity) {
            TWXUrlNavigator(url, context, launcher, project, collection, item).start()
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Order is project, collection, item; createFromParcel reads the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(project, flags)
        dest.writeParcelable(collection, flags)
        dest.writeParcelable(item, flags)
    }

    companion object CREATOR : Parcelable.Creator<TWXPdfHandler> {
        /**
         * readParcelable with a class loader is deprecated from API 33, hence the suppression.
         */
        @Suppress("DEPRECATION")
        override fun createFromParcel(source: Parcel): TWXPdfHandler {
            // The handler's class loader is used to find the model classes while reading.
            val loader = TWXPdfHandler::class.java.classLoader
            // The project must be present; collection and item may come back null.
            return TWXPdfHandler(
                source.readParcelable<TWXProject>(loader)!!,
                source.readParcelable<TWXCollection>(loader),
                source.readParcelable<TWXContentItem>(loader)
            )
        }

        override fun newArray(size: Int): Array<TWXPdfHandler?> = arrayOfNulls(size)
    }
}
