/*
 * Hosts a web view that shows an entitlement sign-in page built from the current project's token,
 * and routes every navigation that page attempts through one dispatcher. onCreateView builds and
 * loads the form URL, then installs a callback whose new-window and URL-override hooks both call
 * handleUrls. handleUrls picks an action from the URL's custom scheme, or from its "do" query
 * parameter. Actions include opening mail, phone and external browser links, answering JavaScript
 * requests for tokens, device info and custom variables, storing or clearing the project's token
 * in the database, and loading follow-up pages. Every load goes through loadUrl, which posts the
 * load to the view's queue.
 */
package com.allalin.articlelibrary.ui.activities.dialog.fragment

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.LoginCalls
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.databinding.LayoutEntitlementsBinding
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXCacheKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXJavaScriptKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.ui.entitlements.TWXEntitlementsUtil
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import com.allalin.pageslibrary.views.webview.TWXWebView

class TWXEntitlementsFragment : TWXBaseFragment() {

    /**
     * Stays null until onCreateView inflates the layout, which the onAttach check depends on.
     */
    private var binding: LayoutEntitlementsBinding? = null

    /**
     * Posts the load to the view's message queue, so it runs later on the view's thread whichever
     * thread calls this, including the database and sign-in callbacks below. A null view throws at
     * once; a null url throws only when the posted block runs.
     */
    internal fun loadUrl(view: WebView?, url: String?) {
        view!!.post { view.loadUrl(url!!) }
    }

    override fun getFragmentType(): FragmentType {
        return FragmentType.ENTITLEMENT
    }

    /**
     * On a first attach the binding is still null, so the title is left alone here and
     * onCreateView clears it instead.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val switcher = switcher
        if (switcher != null && binding != null) {
            switcher.updateTitle("")
        }
    }

    /**
     * Returns false for every back press, so this fragment never consumes one itself.
     */
    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = LayoutEntitlementsBinding.inflate(inflater, container, false)
        // The sign-in form URL uses action "signin_form" and passes the project's current
        // entitlement token as "token". project and switcher must already be set when the view is
        // created, or the non-null assertions throw.
        val url = TWXEntitlementsUtil.urlForAction(project!!, collection,
                "signin_form",
                "token", project!!.entitlementToken,
                context)
        switcher!!.updateTitle("")

        binding!!.also { itBinding ->
            with(itBinding.wvEntitlementsSignup) {
                setFileContentRepositoryName("AllalinContentRepository",
                        "AllalinCustomFonts")
                loadUrl(url)
                setWebViewCallback(object : TWXWebView.TWXCallbackWebViewImpl() {
                    // Instead of opening a new window, asks the view for the href of the focused
                    // node into a message from its own handler, then routes that message's "url"
                    // entry through handleUrls.
                    override fun onCreateWindow(view: WebView?, message: Message?): Boolean {
                        val href = view!!.handler.obtainMessage()
                        view.requestFocusNodeHref(href)
                        val url = href.data.getString("url")
                        return handleUrls(url, view)
                    }

                    override fun shouldOverrideUrlLoading(view: WebView?, url: String?, isRedirect: Boolean): Boolean {
                        return handleUrls(url, view)
                    }
                })
                setTwxWebViewListener(twxWebViewListener)
            }
        }

        return binding!!.root
    }

    override fun onMenuClosed(menu: Menu) {
        // No option menu available
    }

    override fun onPrepareMenu(menu: Menu) {
        // No option menu available
    }

    /**
     * Returns true when the URL was dealt with here and the web view must not load it, and false
     * otherwise. A detached fragment, or a URL without a scheme such as a relative or null one,
     * returns false before any other check.
     */
    private fun handleUrls(url: String?, webView: WebView?): Boolean {
        val requestedUrl = Uri.parse(url)
        if (activity == null || requestedUrl.scheme == null) return false

        // Mail and telephone links are tried first, and each helper reports whether it took the
        // link.
        return if (TWXUrlNavigator.onLoadUrlMailLink(requestedUrl, requireActivity(), null) || TWXUrlNavigator.onLoadUrlTelephoneLink(requestedUrl, requireActivity(), null)) {
            true
        } else if (requestedUrl.toString().contains("tp-open-in-device-browser=1", false)) {
            // Strip the marker parameter before handing the url to the external browser
            val urlString = requestedUrl.toString()
            val targeturlString = urlString.replace("?tp-open-in-device-browser=1&", "?").replace("?tp-open-in-device-browser=1", "").replace("&tp-open-in-device-browser=1", "")
            TWXNavigator.navigateToBrowser(targeturlString, requireActivity())
            true
        } else if (requestedUrl.scheme.equals("tp-entitlements-signin", ignoreCase = true)) {
            // Reloads the same sign-in form that onCreateView loads, built with the activity as
            // context.
            loadUrl(webView, TWXEntitlementsUtil.urlForAction(project!!, collection,
                    "signin_form",
                    "token", project!!.entitlementToken,
                    activity))
            true
        } else if (requestedUrl.scheme.equals("tp-entitlements-register", ignoreCase = true)) {
            // Register requests are consumed without any further action.
            true
        } else if (requestedUrl.scheme.equals("tp-close", ignoreCase = true)) {
            // Closes the activity and passes the refresh message on to it.
            TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_REFRESH, requireActivity())
            true
        } else if (requestedUrl.scheme != null && requestedUrl.scheme.equals("tp-get-custom-vars", ignoreCase = true)) {
            if (webView != null && project != null) {
                TWXJavaScriptKit.runGetCustomVars(requireActivity(), requestedUrl, webView, project!!)
            }
            true
        } else if (
                requestedUrl.scheme.equals("tp-entitlements-get-token", ignoreCase = true)
                || requestedUrl.scheme.equals("tp-entitlement-get-token", ignoreCase = true)
        ) {
            // Both spellings of the scheme are accepted, and the page is answered with the
            // project's token value.
            TWXJavaScriptKit.runGetEntitlementToken(requestedUrl, webView!!, project!!.entitlementTokenValue)
            true
        } else if (requestedUrl.scheme.equals("tp-device-info", ignoreCase = true)) {
            // The device UUID must be non-null here, or the assertion throws.
            TWXJavaScriptKit.runGetDeviceInfo(
                    requestedUrl, webView!!,
                    TWXDeviceKit.getUUID(requireActivity())!!,
                    TWXReaderSettings.appVersion(requireActivity()),
                    TWXReaderSettings.appIdentifier(requireActivity()),
                    project!!.entitlementTokenValue)
            true
        } else if (
                requestedUrl.scheme.equals("tp-entitlements-set-token", ignoreCase = true)
                || requestedUrl.scheme.equals("tp-entitlement-set-token", ignoreCase = true)
        ) {
            TWXDatabaseHelper.executeTask(context, object : RoomCallback<Any?> {
                // Read once, when this callback object is created for the handled URL.
                val entitlementToken = requestedUrl.host
                override fun executeQuery(database: TWXDatabase): Any? {
                    database.runInTransaction(Runnable {
                        project!!.entitlementToken = entitlementToken
                        database.projectsDao()!!.insert(project!!)
                    })
                    return null
                }

                override fun onResult(result: Any?) {
                    TWXLogger.info(
                            project!!.id + " | Setting entitlement token (1): " + entitlementToken)

                    // Login analytics run only while the fragment is attached and the saved token
                    // matches the host, ignoring case. A URL without a host gives a null token and
                    // skips this block.
                    if (activity != null && project!!.hasEntitlementToken() && entitlementToken != null && entitlementToken.equals(project!!.entitlementToken, ignoreCase = true)) {
                        TWXLogger.info("Entitlement LOGIN succeed")
                        TWXNewAnalyticsService.getInstance(activity!!)!!.trackEntitlementLogin(project!!)
                        TWXNewAnalyticsService.getInstance(activity!!)!!.startSessionForProject(project!!)
                    }

                    // Loaded even when the analytics check above fails, with the host value as
                    // "token".
                    val loginUrl = TWXEntitlementsUtil
                            .urlForAction(
                                    project!!,
                                    collection,
                                    "signin_succeeded",
                                    "token",
                                    entitlementToken,
                                    activity)
                    loadUrl(webView, loginUrl)
                }
            })
            true
        } else if (requestedUrl.scheme.equals("tp-entitlements-clear-token", ignoreCase = true)) {
            // Logging out stores an empty token rather than null. onResult then clears the web
            // cache, and only if still attached records the logout, stops the session and closes
            // the activity with a refresh.
            TWXDatabaseHelper.executeTask(context, object : RoomCallback<Any?> {
                override fun executeQuery(database: TWXDatabase): Any? {
                    database.runInTransaction(Runnable {
                        project!!.entitlementToken = ""
                        database.projectsDao()!!.insert(project!!)
                    })
                    return null
                }

                override fun onResult(result: Any?) {
                    TWXCacheKit.clearWebCache()
                    TWXLogger.info("Entitlement LOGOUT succeed")
                    if (activity != null) {
                        TWXNewAnalyticsService.getInstance(activity!!)!!.trackEntitlementLogout(project!!)
                        TWXNewAnalyticsService.getInstance(activity!!)!!.stopSessionForProject(project!!)
                        TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_REFRESH, activity!!)
                    }
                }
            })
            true
        } else {
            // Falls back to the "do" query parameter, and a missing parameter leaves the action
            // empty.
            var action: String? = ""

            if (requestedUrl.getQueryParameter("do") != null) {
                action = requestedUrl.getQueryParameter("do")
            }

            if (action != null && action.equals("signin", ignoreCase = true)) {
                // Sends the whole requested URL to the sign-in call.
                LoginCalls.signIn(activity, project!!, collection, requestedUrl, object : TWXRetroCallback<Any?>() {
                    override fun onFailure(t: Throwable?) {
                        // The failure page "signin_error" gets the error message as "error", and a
                        // null throwable would fail the assertion.
                        loadUrl(webView, TWXEntitlementsUtil
                                .urlForAction(
                                        project!!,
                                        collection,
                                        "signin_error",
                                        "error",
                                        t!!.message,
                                        context))
                    }

                    override fun onResponse(responseCode: Int, response: Any?) {
                        // The project's token is read when the response arrives, not when the
                        // request was made.
                        val loginUrl = TWXEntitlementsUtil.urlForAction(
                                project!!, collection,
                                "signin_succeeded",
                                "token", project!!.entitlementToken,
                                activity)

                        loadUrl(webView, loginUrl)
                    }
                })
                true
            } else {
                // Any other URL is passed to loadUrl, and false is returned.
                loadUrl(webView, url)
                false
            }
        }
    }
}
