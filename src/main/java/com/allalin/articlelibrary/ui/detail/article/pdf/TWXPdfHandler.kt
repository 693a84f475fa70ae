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
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import com.allalin.pdflibrary.handler.TWXPdfIHandler
import com.foxit.sdk.PDFException
import com.foxit.sdk.PDFViewCtrl
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The reader's side of the PDF viewer: page analytics, sharing the item and its file, and links in the document.
 */
class TWXPdfHandler(
    private val project: TWXProject,
    private val collection: TWXCollection?,
    private val item: TWXContentItem?
) : TWXPdfIHandler {

    override fun onPDFException(e: PDFException, context: Context) {
        TWXLogger.error(e)
    }

    override fun onOverviewPressed() {}

    override fun onAnalyticEvent(activity: Activity, collectionId: String, contentItemId: String, page: Int, firebaseAnalytics: FirebaseAnalytics?) {
        TWXNewAnalyticsService.getInstance(activity)?.trackContentItemIdView(project, collection, item, page, "", firebaseAnalytics)
    }

    override fun onShareButtonClicked(activity: Activity, path: String?) {
        if (collection == null || item == null) return
        TWXNavigator.navigateToShare(project, collection, item, activity, path)
    }

    override fun onPageChanged(oldPage: Int, newPage: Int) {}

    override fun onPagePressed() {}

    override fun onSearchTextUpdate() {}

    override fun onBookmarkPressed() {}

    override fun onLinkClicked(url: String, context: Context, pdfViewCtrl: PDFViewCtrl, launcher: ActivityResultLauncher<Intent>) {
        val activity = context as? Activity ?: return
        TWXUrlNavigator(url, activity, launcher, project, collection, item).start()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(project, flags)
        dest.writeParcelable(collection, flags)
        dest.writeParcelable(item, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TWXPdfHandler> = object : Parcelable.Creator<TWXPdfHandler> {
            override fun createFromParcel(source: Parcel): TWXPdfHandler {
                val loader = TWXPdfHandler::class.java.classLoader
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    TWXPdfHandler(
                        source.readParcelable(loader, TWXProject::class.java)!!,
                        source.readParcelable(loader, TWXCollection::class.java),
                        source.readParcelable(loader, TWXContentItem::class.java)
                    )
                } else {
                    @Suppress("DEPRECATION")
                    TWXPdfHandler(source.readParcelable(loader)!!, source.readParcelable(loader), source.readParcelable(loader))
                }
            }

            override fun newArray(size: Int): Array<TWXPdfHandler?> = arrayOfNulls(size)
        }
    }
}
