package com.allalin.pdflibrary.handler

import android.app.Activity
import android.content.Context
import android.os.Parcelable
import com.foxit.sdk.PDFException
import com.foxit.sdk.PDFViewCtrl
import com.google.firebase.analytics.FirebaseAnalytics
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher

/**
 * What the PDF viewer hands to the app: errors, page and toolbar events, analytics, sharing and links. Parcelable,
 * because it travels in the viewer's [com.allalin.pdflibrary.models.TWXPdfReaderOptions].
 */
interface TWXPdfIHandler : Parcelable {
    fun onPDFException(e: PDFException, context: Context)
    fun onOverviewPressed()
    fun onAnalyticEvent(activity: Activity, collectionId: String, contentItemId: String, page: Int, firebaseAnalytics: FirebaseAnalytics?)
    fun onShareButtonClicked(activity: Activity, path: String?)
    fun onPageChanged(oldPage: Int, newPage: Int)
    fun onPagePressed()
    fun onSearchTextUpdate()
    fun onBookmarkPressed()
    fun onLinkClicked(url: String, context: Context, pdfViewCtrl: PDFViewCtrl, launcher: ActivityResultLauncher<Intent>)
}
