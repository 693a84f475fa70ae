/*
 * Turns one link string into a navigation. start() parses the link, switches on its lower-cased
 * scheme, and then does one of three things: calls TWXNavigator directly, queues a database task
 * whose callback finishes the work, or hands the link to a companion handler. Each companion
 * handler checks the scheme again, so it can also be called on its own. Links that match no case
 * reach urlCallback, which opens any non-tp scheme in the outside browser. The history list lives
 * in the companion, so every navigator shares it until cleanHistoryBack empties it.
 */
package com.allalin.articlelibrary.ui

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.purchase.TWXRestorePurchaseRepo
import com.allalin.articlelibrary.data.retrofit.calls.RegisterCalls
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.pageslibrary.views.webview.TWXWebView
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Routes a link from content, a weblink item or the menu: web pages (internal browser, or the
 * outside one for a new tab), mail, phone, and the tp-* commands of the reader (tp-collection,
 * tp-share, tp-restore-purchases, tp-navigate-up, tp-search, tp-library, tp-downloads, tp-settings,
 * tp-login, tp-logout, tp-register-test-device).
 */
class TWXUrlNavigator(
    private val url: String,
    private val activity: Activity,
    private val launcher: ActivityResultLauncher<Intent>,
    private val project: TWXProject,
    private val collection: TWXCollection?,
    private val contentItem: TWXContentItem? = null,
    private val webView: TWXWebView? = null,
    private val pageNumber: Int = 0,
    private val pageNumberCount: Int = 0,
    private val openInNewTab: Boolean = false
) {

    /** Told when a link is no URL the reader knows, and when its navigation is done. */
    interface UrlCallback {
        fun isNotUrl(uri: Uri?)
        fun onFinish()
    }

    /** The screen showing a collection, told when a tp-collection link points into it. */
    interface TpCollectionCallback {
        fun onUrlLoadIsSameContentItem(pageNumber: Int)
        fun onUrlLoadIsSameCollection(contentItem: TWXContentItem?, pageNumber: Int)
    }

    /** Told when the project must be reloaded (restored purchases). */
    interface FullReloadCallback {
        fun onFullReload()
    }

    /**
     * Same routing, but with a null TpCollectionCallback passed on to the tp-collection task.
     */
    fun start(): Boolean = start(null)

    /**
     * Returns whether the link was handled.
     */
    fun start(tpCollectionCallback: TpCollectionCallback?): Boolean {
        // The scheme is lower-cased with Locale.ROOT, so HTTPS or tp-Share match their cases in
        // any device language. A string with no scheme gives null, matches no case and ends at
        // isNotUrl.
        val uri = Uri.parse(url)
        when (uri.scheme?.lowercase(Locale.ROOT)) {
            "http", "https" -> {
                // The PDF check runs before the other web rules: a path ending in .PDF opens the
                // PDF screen even for a new tab or with no collection. Only the path is tested, so
                // a query string after the file name does not hide it.
                if (uri.path?.lowercase(Locale.ROOT)?.endsWith(".pdf") == true) {
                    TWXNavigator.navigateToExternalPdfController(project, url, collection, contentItem, activity)
                } else if (openInNewTab || collection == null) {
                    TWXNavigator.navigateToBrowser(url, activity)
                } else {
                    TWXNavigator.navigateToInternalBrowser(url, project, collection, contentItem, pageNumber, activity)
                }
                return true
            }
            "mailto" -> return onLoadUrlMailLink(uri, activity, urlCallback)
            "tel", "callto" -> return onLoadUrlTelephoneLink(uri, activity, urlCallback)
            "tp-share" -> return onLoadUrlShare(uri, contentItem?.id, activity, project, urlCallback)
            "tp-restore-purchases" -> return onLoadUrlTpRestorePurchase(uri, activity, project, collection, null, null)
            "tp-navigate-up" -> {
                TWXActivityKit.finishWithNavigateUp(activity, 1)
                return true
            }
            "tp-search" -> {
                TWXNavigator.navigateToSearch(uri.host, project, activity, launcher)
                return true
            }
            "tp-library" -> {
                TWXNavigator.navigateToLibrary(uri.host, project, activity, launcher)
                return true
            }
            "tp-downloads" -> {
                TWXNavigator.navigateToDownloads(uri.host, project, activity, launcher)
                return true
            }
            "tp-settings" -> return TWXNavigator.navigateToSettingsForProject(project, collection, contentItem, activity, launcher)
            "tp-login" -> {
                TWXNavigator.navigateToEntitlementsForProject(project, collection, contentItem, false, activity, launcher)
                return true
            }
            "tp-register-test-device" -> {
                RegisterCalls.registerTestDevice(activity, project, RegisterTestDeviceCallback(activity))
                return true
            }
            "tp-logout" -> {
                TWXDatabaseHelper.executeTask(activity, LogoutCallback(project, collection, activity, urlCallback))
                return true
            }
            "tp-collection" -> {
                val collectionName = uri.host
                // An empty host, or "root" in any case, opens the root collection; any other host
                // is taken as a collection name.
                if (collectionName.isNullOrEmpty() || collectionName.equals("root", ignoreCase = true)) {
                    TWXDatabaseHelper.executeTask(activity, NavigateTpCollectionRootCallback(project, activity, launcher, urlCallback))
                } else {
                    val itemName = uri.pathSegments.firstOrNull()
                    // The item is the first path segment, or null if there is none. A missing or
                    // non-numeric page query, such as page=abc, gives page 0.
                    val page = uri.getQueryParameter("page")?.toIntOrNull() ?: 0
                    TWXDatabaseHelper.executeTask(activity, NavigateTpCollectionItemCallback(collectionName, project, itemName,
                        urlCallback, uri, tpCollectionCallback, contentItem?.id, page, collection, openInNewTab, activity, launcher))
                }
                return true
            }
        }
        // Reached only when no case returned. The link is reported as unhandled even if isNotUrl
        // then opens it outside.
        urlCallback.isNotUrl(uri)
        return false
    }

    /**
     * A link the reader does not route goes to the outside apps.
     */
    private val urlCallback = object : UrlCallback {
        override fun isNotUrl(uri: Uri?) {
            // A null scheme and every unknown tp-* command are dropped silently. Other schemes,
            // such as geo, go to the outside browser as the whole string.
            if (uri?.scheme != null && !uri.scheme!!.startsWith("tp-")) {
                TWXNavigator.navigateToBrowser(uri.toString(), activity)
            }
        }

        override fun onFinish() {}
    }

    companion object {
        /**
         * One list for the whole process, holding item id (null when no item was shown) and page
         * number in the order they were saved.
         */
        private val historyBack = ArrayList<Pair<String?, Int>>()

        fun finish(urlCallback: UrlCallback?) {
            urlCallback?.onFinish()
        }

        /**
         * Remembers the item and page a tp-* link leaves, for going back through the history.
         */
        fun onSaveHistoryBack(uri: Uri?, contentItem: TWXContentItem?, pageNumber: Int) {
            // Only appends; nothing here removes single entries, so the list grows until
            // cleanHistoryBack runs.
            historyBack.add(Pair(contentItem?.id, pageNumber))
        }

        fun cleanHistoryBack() {
            historyBack.clear()
        }

        fun onLoadUrlShare(uri: Uri, contentItemId: String?, activity: Activity, project: TWXProject?, urlCallback: UrlCallback?): Boolean {
            // The scheme check is case-insensitive; any other scheme, or a null one, returns false
            // without side effects.
            if (!uri.scheme.equals("tp-share", ignoreCase = true)) return false
            // The host names the item to share. Without a host the current item's id is used, and
            // both may be null.
            val itemId = uri.host ?: contentItemId
            TWXDatabaseHelper.executeTask(activity, ShareCallback(itemId, Ref.ObjectRef(), project, activity, urlCallback))
            return true
        }

        fun onLoadUrlMailLink(uri: Uri, activity: Activity, urlCallback: UrlCallback?): Boolean {
            if (!uri.scheme.equals("mailto", ignoreCase = true)) return false
            TWXNavigator.navigateToEmailSheet(uri, activity)
            finish(urlCallback)
            return true
        }

        fun onLoadUrlTelephoneLink(uri: Uri, activity: Activity, urlCallback: UrlCallback?): Boolean {
            if (!uri.scheme.equals("tel", ignoreCase = true) && !uri.scheme.equals("callto", ignoreCase = true)) return false
            TWXNavigator.navigateToCall(activity, uri.toString())
            finish(urlCallback)
            return true
        }

        /**
         * Restores the store purchases of this device; the project is reloaded after. With an
         * account picker and no Google account chosen yet, the reader picks the account first (its
         * result comes back here).
         */
        fun onLoadUrlTpRestorePurchase(uri: Uri, activity: Activity, project: TWXProject?, collection: TWXCollection?,
                                       fullReloadCallback: FullReloadCallback?, accountPickerLauncher: ActivityResultLauncher<Intent>?): Boolean {
            if (!uri.scheme.equals("tp-restore-purchases", ignoreCase = true) || project == null) return false
            // The picker opens only when a launcher was given and no account is stored. The
            // restore then waits for the picker's result, so true means only that the link was
            // taken.
            if (accountPickerLauncher != null && TWXPreferences.accountDevice(activity) == null) {
                accountPickerLauncher.launch(AccountManager.newChooseAccountIntent(null, null, arrayOf("com.google"), null, null, null, null))
                return true
            }
            TWXRestorePurchaseRepo(object : TWXCallbackCompletion {
                // Every completion, whatever its result string, asks for the full reload.
                override fun complete(result: String?) {
                    fullReloadCallback?.onFullReload()
                }
            }, project, activity).start()
            return true
        }
    }
}
