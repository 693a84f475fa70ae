/*
 * Opens the "url" extra in a WebView that fills the activity and has JavaScript turned on. Back
 * goes back through the page history until there is none, then closes the browser. The up arrow
 * always closes it at once.
 */
package com.allalin.articlelibrary.ui.activities.webbrowser

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity

/**
 * The in-app browser for web links: shows the page of the "url" extra; back goes back in its
 * history first.
 */
class TWXWebBrowserViewController : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // With a WebViewClient set, links open inside this WebView instead of being handed to
        // another app.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        val url = intent.getStringExtra("url")
        // The action bar title shows the raw address. Without the extra the title is null and
        // nothing loads.
        title = url
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (url != null) webView.loadUrl(url)
        // The callback is tied to this activity's lifecycle and is always enabled, so it replaces
        // the default back behaviour.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (webView.canGoBack()) webView.goBack() else finish()
            }
        })
    }

    /**
     * Up skips the page history, unlike back.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
