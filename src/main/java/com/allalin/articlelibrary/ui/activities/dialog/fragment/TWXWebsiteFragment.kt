package com.allalin.articlelibrary.ui.activities.dialog.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity

/**
 * A web page inside the dialog (dialog fragment 5): the support site, the privacy policy or the
 * advanced filter log, from the "url.webview" argument. Back goes back in the page's history first.
 */
class TWXWebsiteFragment : TWXBaseFragment() {

    private var webView: WebView? = null

    override fun getFragmentType(): FragmentType {
        return FragmentType.WEBSITE
    }

    override fun onBackPressed(): Boolean {
        val view = webView ?: return false
        if (view.canGoBack()) {
            view.goBack()
            return true
        }
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val url = (arguments?.getBundle(TWXDialogActivity.TWX_ARG_CUSTOM) ?: arguments)?.getString("url.webview")
        val view = WebView(requireContext())
        view.webViewClient = WebViewClient()
        url?.let { view.loadUrl(it) }
        webView = view
        switcher?.updateTitle("")
        return view
    }
}
