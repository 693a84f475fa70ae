/*
 * Detail fragment for web content. A packaged, downloaded item opens its index.html from the local
 * folder. Any other item opens its content URL, or its content data when there is no URL. The web
 * view reports sideways scrolling, which stops or restores swiping of the items pager, and passes
 * later links to onLoadURL. Reloading and destroying tear the web view down.
 */
package com.allalin.articlelibrary.ui.detail.fragment

import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RelativeLayout
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.ui.detail.TWXDetailPageDelegate
import com.allalin.pageslibrary.views.viewpager.TWXViewPager
import com.allalin.pageslibrary.views.webview.TWXWebView
import java.io.File

/**
 * Detail page of web content: a packaged web folder from its index.html, anything else from its address. Links go
 * to the hosting screen.
 */
class TWXDetailPageWebviewer : TWXDetailPage() {

    companion object {
        @JvmStatic
        fun newInstance(
            position: Int,
            project: TWXProject?,
            collection: TWXCollection?,
            collectionStyle: TWXCollectionStyle?,
            contentId: String?,
            page_number: Int,
            preloadContentIds: List<String>?
        ): TWXDetailPageWebviewer {
            return withArguments(TWXDetailPageWebviewer(), position, project, collection, collectionStyle, contentId, page_number, preloadContentIds)
        }
    }

    var webView: TWXWebView? = null

    override fun onCreateLoadView() {
        // The old web view is detached and destroyed before a reload builds a new one.
        webView?.let { mainLayout?.removeView(it); it.destroy() }
        webView = null
        super.onCreateLoadView()
    }

    override fun onCreateContentCompleteView() {
        if (mainLayout != null && loadingLayout != null) {
            mainLayout!!.removeView(loadingLayout)
        }
        // Stops a second build while a web view exists or with no context.
        if (webView != null || activityContext == null) return
        super.onCreateContentCompleteView()
        val item = contentItem!!
        // Packaged but not downloaded items fall through to the URL. With neither a URL nor
        // content data, nothing is shown.
        val url = if (item.isPackaged() && item.isDownloaded(activityContext!!)) {
            Uri.fromFile(File(item.localPath(activityContext!!), "index.html")).toString()
        } else {
            item.contentUrlString ?: item.contentData
        } ?: return
        // A web page scrolling sideways keeps the items pager still.
        val swipeListener = object : TWXViewPager.OnViewPager2Listener {
            override fun onViewPager2Disable(on: Boolean) {
                // Disabling goes to the hosting activity only if it is a TWXDetailPageDelegate;
                // re-enabling uses onResetSwiping.
                if (on) (activity as? TWXDetailPageDelegate)?.onDisableSwiping() else onResetSwiping()
            }
        }
        webView = TWXWebView(
            requireActivity(), twxWebViewListener, swipeListener,
            TWXFileKit.TWIXL_MEDIA_CONTENT_REPOSITORY, TWXFileKit.TWIXL_MEDIA_CUSTOM_FONTS
        )
        // Null when the activity does not implement CustomViewListener.
        webView!!.setCustomViewListener(activity as? TWXWebView.CustomViewListener)
        webView!!.setWebViewCallback(object : TWXWebView.TWXCallbackWebViewImpl() {
            override fun shouldOverrideUrlLoading(webView: WebView?, url: String?, isLoaded: Boolean): Boolean {
                // The page's own first load stays in the web view; later links go to the screen.
                return isLoaded && onLoadURL(url, true)
            }
        })
        // Clears anything left before the web view is added.
        mainLayout!!.removeAllViews()
        mainLayout!!.addView(
            webView,
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        // The page is loaded only after the view is attached.
        webView!!.loadUrl(url)
    }

    override fun onDestroy() {
        // Destroyed here as well, so a page closed without a reload does not keep its web view.
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    override fun onBackPressed(): Boolean {
        return false
    }
}
