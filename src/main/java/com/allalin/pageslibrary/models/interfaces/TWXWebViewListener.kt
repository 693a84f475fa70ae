package com.allalin.pageslibrary.models.interfaces

import android.content.Context
import android.webkit.WebView

/** Handles the tp-get-custom-vars / tp-set-custom-vars URLs a web view meets. */
interface TWXWebViewListener {
    fun onGetCustomVars(url: String, webView: WebView, context: Context)
    fun onSetCustomVars(url: String, context: Context)
}
