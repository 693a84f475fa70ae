package com.allalin.articlelibrary.kits

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXCustomVars
import org.json.JSONObject

/** Helper to run JavaScript callbacks in a WebView. */
object TWXJavaScriptKit {

    //region Public methods

    /** 
     * Runs custom vars in javascript if reader needs it.
     * @param [ctx] Android context.
     * @param [uri] Deep link that was tapped.
     * @param [webView] Local WebView reference.
     * @param [project] Current project.
     */
    fun runGetCustomVars(ctx: Context, uri: Uri, webView: WebView, project: TWXProject) {
        val jsFunction = uri.host.let { if (TextUtils.isEmpty(it)) K_DEFAULT_FUNCTION_CUSTOM_VARS else it }
            ?.takeIf { K_FUNCTION_NAME.matches(it) } ?: return
        val arrayObj = JSONObject(TWXCustomVars.getInstance().all(ctx, project.id)).toString()
        webView.evaluateJavascript("(function() { ${ jsFunction }($arrayObj); return false;})()", null)
    }

    /**
     * Runs device info in javascript if reader needs it.
     * @param [uri] Deep link that was tapped.
     * @param [webView] Local WebView reference.
     * @param [deviceUUID] Device uuid.
     * @param [appVersion] Current app version.
     * @param [appIdentifier] Current app identifier.
     * @param [entitlementToken] Entitlement token.
     */
    fun runGetDeviceInfo(uri: Uri, webView: WebView, deviceUUID: String, appVersion: String, appIdentifier: String, entitlementToken: String) {
        val jsFunction = uri.host.let { if (TextUtils.isEmpty(it)) K_DEFAULT_FUNCTION_GET_DEVICE_INFO else it }
            ?.takeIf { K_FUNCTION_NAME.matches(it) } ?: return
        webView.evaluateJavascript("(function() { $jsFunction('$deviceUUID','$appVersion','$appIdentifier','$entitlementToken'); return false;})()", null)
    }

    /**
     * Runs entitlement token in javascript if reader needs it (mostly for Kiosk).
     * @param [uri] Deep link that was tapped.
     * @param [webView] Local WebView reference.
     * @param [entitlementToken] Entitlement token.
     */
    fun runGetEntitlementToken(uri: Uri, webView: WebView, entitlementToken: String) {
        val jsFunction = uri.host.let { if (TextUtils.isEmpty(it)) K_DEFAULT_FUNCTION_GET_ENTITLEMENT_TOKEN else it }
            ?.takeIf { K_FUNCTION_NAME.matches(it) } ?: return
        webView.evaluateJavascript("(function() { $jsFunction('$entitlementToken'); return false;})()", null)
    }

    //endregion

    //region Private constants

    /** Keys. */

    // A deep link's host is run only when it is a plain (dotted) function name, never other script.
    private val K_FUNCTION_NAME = Regex("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")

    // JavaScript function for custom vars.
    private const val K_DEFAULT_FUNCTION_CUSTOM_VARS = "twixlOnGetCustomVars"

    // JavaScript function for device info.
    private const val K_DEFAULT_FUNCTION_GET_DEVICE_INFO = "twixlOnGetDeviceInfo"

    // JavaScript function for the entitlement token.
    private const val K_DEFAULT_FUNCTION_GET_ENTITLEMENT_TOKEN = "twixlKioskOnGetEntitlementToken"

    //endregion

}
