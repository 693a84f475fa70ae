/*
 * Hosts publication pages in a WebView, serving locally stored HTML, assets and fonts through a
 * WebViewAssetLoader under the appassets.androidplatform.net host while letting other URLs load
 * from the network. The loadUrl override rewrites file and http URLs, and sends YouTube embeds to
 * a bundled proxy page. The inner WebViewClient then intercepts each request: it stubs ad scripts,
 * leaves Google domains alone, and searches parent folders for relative assets the loader cannot
 * find. Touch handling times each gesture and checks its distance from the start point to decide
 * when to call TWXViewHelper.requestDissalowViews and what to pass to the pager listener's
 * onViewPager2Disable. Page, error, title and window events go to an optional TWXCallbackWebView.
 * Zoom state goes to a single scroll callback held in the companion object and shared by every
 * instance.
 */
package com.allalin.pageslibrary.views.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Message
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.GeolocationPermissions
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast

import com.allalin.pageslibrary.R
import com.allalin.pageslibrary.helper.TWXViewHelper
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import com.allalin.pageslibrary.views.viewpager.TWXViewPager

import androidx.webkit.WebViewAssetLoader

import java.io.ByteArrayInputStream
import java.io.File
import java.util.ArrayList
import java.util.Collections

import kotlin.math.abs
import kotlin.math.floor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import androidx.core.util.Pair

/**
 * WebView that also acts as its own DownloadListener; every constructor ends in init(), which
 * builds the asset loader, clients and settings.
 */
class TWXWebView : WebView, DownloadListener {

    /**
     * The path prefixes here must match both the handlers registered in setAssetLoader and the
     * URLs built by loadUrl and findFileLocation.
     */
    companion object {
        private const val PATH_HANDLE_CONTENT = "twixlmediacontent"
        private const val PATH_HANDLE_FONT = "twixlmediafont"
        /**
         * Held in the companion object, so one callback serves all instances, and setting it again
         * replaces it for every view.
         */
        private var callbackScrollView: TWXCallbackScrollWebView? = null

        fun setTWXCallbackScrollWebView(callback: TWXCallbackScrollWebView?) {
            callbackScrollView = callback
        }
    }

    private var viewPager2Listener: TWXViewPager.OnViewPager2Listener? = null
    private var onViewMovieAnalyticEvent: TWXCallbackAnalyticEvent? = null

    private var customViewListener: CustomViewListener? = null

    // Used for loading local assets
    private var assetLoader: WebViewAssetLoader? = null

    // Use this file url for the repository
    private var fileContentRepositoryName: String? = null
    private var fileFontRepositoryName: String? = null
    private var twxWebViewListener: TWXWebViewListener? = null

    fun setTwxWebViewListener(twxWebViewListener: TWXWebViewListener?) {
        this.twxWebViewListener = twxWebViewListener
    }

    /**
     * Start point and time of the current gesture; onTouchEvent sets them on ACTION_DOWN and
     * onDraw uses the start point.
     */
    private var startX = 0f
    private var startY = 0f
    private var startTime: Long? = null

    /**
     * Folder of the page last loaded from the content repository, with a trailing slash (for
     * example "/issue1/page/"); findFileLocation walks up from it.
     */
    private var pathFileLocation: String? = null

    // ******
    // Preventing the MotionEvent
    // ******
    private var isRequestDisallow = false
    /**
     * Remembers whether the previous gesture ended while disallowing, so a quick follow-up tap can
     * disallow at once.
     */
    private var wasRequestDissalow = isRequestDisallow

    // Preventing the MotionEvent visually
    private var isDrawMode = false

    // Variables for finding the dissalowing moments
    var timeBetween = 500
    /**
     * Both thresholds are compared against MotionEvent.eventTime, so they are in milliseconds: a
     * new ACTION_DOWN within timeBetween of the last release reuses the earlier disallow, and a
     * gesture older than timeOverArea that stays near its start begins disallowing.
     */
    var timeOverArea = 250

    // lets the touch move inside the webview
    var isAllowScroll = true

    // When not zoomed in the ended is true.
    private var isZoomEnded = true

    /**
     * When true, onTouchEvent and onInterceptTouchEvent skip the timing and area checks and pass
     * events straight through.
     */
    private var allowInteraction = false

    // Size of the touch area around the start position
    var touchArea = 0

    /**
     * Last URL seen by shouldOverrideUrlLoading; used to reload only once for repeated
     * tp-set-custom-vars requests.
     */
    private var previousCustomUrl: String? = null

    /**
     * Constructor for pages that need custom-variable handling through TWXWebViewListener.
     */
    constructor(
        context: Context,
        twxWebViewListener: TWXWebViewListener,
        viewPager2Listener: TWXViewPager.OnViewPager2Listener?,
        fileContentRepositoryName: String,
        fileFontRepositoryName: String
    ) : super(context, null) {
        this.twxWebViewListener = twxWebViewListener
        this.viewPager2Listener = viewPager2Listener
        this.fileContentRepositoryName = fileContentRepositoryName
        this.fileFontRepositoryName = fileFontRepositoryName

        // Touch area is 90 dp in pixels, rounded down; at density 2.75 that is floor(247.5) = 247.
        touchArea = floor(90 * context.resources.displayMetrics.density).toInt()
        init()
    }

    /**
     * Same as the listener constructor, but stores an analytic event listener instead of a
     * TWXWebViewListener.
     */
    constructor(
        context: Context,
        onViewMovieAnalyticEventListener: TWXCallbackAnalyticEvent,
        viewPager2Listener: TWXViewPager.OnViewPager2Listener?,
        fileContentRepositoryName: String,
        fileFontRepositoryName: String
    ) : super(context, null) {
        this.viewPager2Listener = viewPager2Listener
        onViewMovieAnalyticEvent = onViewMovieAnalyticEventListener
        this.fileContentRepositoryName = fileContentRepositoryName
        this.fileFontRepositoryName = fileFontRepositoryName

        touchArea = floor(90 * context.resources.displayMetrics.density).toInt()
        init()
    }

    /**
     * Inflation constructor; the repository names stay null, so init roots both internal storage
     * handlers at filesDir itself.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        touchArea = floor(90 * context.resources.displayMetrics.density).toInt()
        init()
    }

    /**
     * Searches for a relative asset by trying the current page folder and then each parent folder
     * in turn, and returns the last URL it tried. Example: with pathFileLocation "/issue1/page/"
     * and request path "/twixlmediacontent/img/a.png", it tries "/issue1/page//img/a.png", then
     * "/issue1/page/img/a.png", then "/issue1/img/a.png", and stops once the trimmed folder no
     * longer contains "issue1".
     */
    private fun findFileLocation(url: Uri): Uri {
        var returnUri = url
        var pathFileLocation = this.pathFileLocation

        // Check if the url contains the `twixlmediacontent/`
        // If so we need to find the root path for other local assets like `*.css` files
        if (pathFileLocation != null) {
            // Font files are tried once through the font handler, using only their file name;
            // hasFont makes later passes use the content handler.
            var hasFont = false
            // ************************************************************************
            // Walks up the path location until the asset loader finds the file.
            // This is needed for htm file assets and their relative paths in which
            // css, images and js files are located.
            // ************************************************************************
            var isExecuting = true
            // Each pass first builds a candidate URL, then trims one folder off the local copy of
            // the path; the field itself is never changed.
            while (isExecuting) {
                if ((returnUri.toString().endsWith(".otf", true)
                            || returnUri.toString().endsWith(".ttf", true))
                    && !hasFont
                ) {
                    // The font candidate ignores folders, so "/twixlmediacontent/fonts/a.ttf"
                    // becomes a lookup of "a.ttf" in the font repository.
                    returnUri = generateWebViewAssetLoaderUrl(
                        "https",
                        PATH_HANDLE_FONT,
                        url.path!!.split('/').last()
                    )
                    hasFont = true
                } else {
                    // Prefixes the file path with the current path location
                    val filePath = url.path!!.replace("/twixlmediacontent/", "")
                    // The repository prefix is stripped from the request path, and the rest is
                    // appended to the folder currently being tried.
                    returnUri = generateWebViewAssetLoaderUrl(
                        "https",
                        PATH_HANDLE_CONTENT,
                        "$pathFileLocation/$filePath"
                    )
                }

                // Intercepts the request for finding the file.
                val response = assetLoader?.shouldInterceptRequest(returnUri)

                // Trim the path location at the end for generating absolute paths
                pathFileLocation = pathFileLocation!!.substring(0, pathFileLocation.lastIndexOf("/"))

                // Breaks out of the while loop when the file has been found
                if (response != null && response.data != null) {
                    // Only the stream opened by this probe is closed; the WebView makes its own
                    // request later with the returned URL.
                    response.data.close()
                    isExecuting = false
                    break
                }

                // Prevents looping up until the first segment
                // and breaks out of the loop when it hits the last root
                val firstSegment = Uri.parse(this.pathFileLocation).pathSegments[0]
                // The first segment of the original folder marks the root, so the walk never goes
                // above the page's top-level folder.
                if (!pathFileLocation.contains(firstSegment)) {
                    isExecuting = false
                    break
                }
            }
        }

        return returnUri
    }

    /**
     * Builds an https URL on the asset loader's default host; appendPath treats each argument as a
     * single segment, so any "/" inside pathHandler or path is percent-encoded as %2F.
     */
    private fun generateWebViewAssetLoaderUrl(
        scheme: String,
        pathHandler: String,
        path: String
    ): Uri {
        val builder = Uri.Builder()
        return builder.scheme(scheme)
            .authority("appassets.androidplatform.net")
            .appendPath(pathHandler)
            .appendPath(path)
            .build()
    }

    /**
     * Must run after the repository fields are set, because the loader is built from them here.
     */
    private fun init() {

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptThirdPartyCookies(this, true)

        // The host context has to implement TWXGeoPermissionListener, or construction throws; the
        // chrome client forwards geolocation prompts to it.
        if (context !is TWXGeoPermissionListener)
            throw RuntimeException("Activity should implement the GeoLocationListener")

        // Asset loader builder for local file storage
        val fileContentRepository = if (fileContentRepositoryName != null)
            // A null repository name makes the handler serve files directly from filesDir.
            File(context.filesDir, fileContentRepositoryName!!)
        else File(context.filesDir, "")

        // Asset loader builder for local file storage
        val fileFontRepository = if (fileFontRepositoryName != null)
            File(context.filesDir, fileFontRepositoryName!!)
        else File(context.filesDir, "")

        // The client below reads this field on every request, so replacing the loader later
        // applies to later requests.
        assetLoader = setAssetLoader(fileContentRepository, fileFontRepository)

        // Client state is per instance of this client, so it resets only when init runs again.
        webViewClient = object : WebViewClient() {

            // initScale is the first old scale reported, used as the unzoomed baseline for
            // onScaleChanged.
            private var initScale = 0f
            private var firstRun = true
            // isOnFinished makes onFinishedLoading fire once per client; mLoaded is passed to the
            // callback's shouldOverrideUrlLoading.
            private var isOnFinished = false
            private var mLoaded = false

            override fun onPageFinished(view: WebView, url: String) {
                mLoaded = true
                // For URLs with autoplay=0, a listener is attached to the first video element that
                // calls App.sendMovieAnalytics when playback starts.
                if (url.contains("autoplay=0")) {
                    // Send movie analytic event
                    view.loadUrl("javascript:(function() { document.getElementsByTagName('video')[0].addEventListener('playing', function () {\n  App.sendMovieAnalytics();\n}); })()")
                }
                // Undoes the %2F encoding from generateWebViewAssetLoaderUrl and reports only the
                // part after the last "/", which carries the fragment.
                if (url.contains("#")) {
                    val cUrl = url.replace("%2F", "/")
                    val newUrl = cUrl.substring(cUrl.lastIndexOf("/") + 1, cUrl.length)
                    webViewCallback?.registerWebLinkAnalyticEvent(Uri.parse(newUrl))
                }
                super.onPageFinished(view, url)

                // alert listeners
                for (index in pageListeners.size - 1 downTo 0) {
                    val listener = pageListeners[index]
                    // Listeners are matched by exact URL and removed before being notified;
                    // walking the list backwards keeps indices valid while removing.
                    if (listener.url == url) {
                        pageListeners.remove(listener)
                        listener.onPageLoaded()
                    }
                }

                // Posted to the main thread, so the callback runs after this client method
                // returns.
                CoroutineScope(Dispatchers.Main).launch {
                    if (!isOnFinished) {
                        webViewCallback?.onFinishedLoading()
                        isOnFinished = true
                    }
                }
            }

            // A start with a null favicon returns before both the base call and onStartLoading.
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                if (favicon == null) return

                super.onPageStarted(view, url, favicon)

                CoroutineScope(Dispatchers.Main).launch {
                    webViewCallback?.onStartLoading()
                }
            }

            // Each failed resource, not just the main page, is reported as "description: url".
            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                super.onReceivedError(view, request, error)

                CoroutineScope(Dispatchers.Main).launch {
                    webViewCallback?.onError("${error.description}: ${request.url}")
                }
            }

            // Builds a readable message for the primary error and appends its numeric code, for
            // example "The certificate has expired. (1)" when primaryError is SSL_EXPIRED.
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                val message = when (error.primaryError) {
                    SslError.SSL_NOTYETVALID ->
                        "The certificate is not yet valid."

                    SslError.SSL_EXPIRED ->
                        "The certificate has expired."

                    SslError.SSL_IDMISMATCH ->
                        "The certificate Hostname mismatch."

                    SslError.SSL_UNTRUSTED ->
                        "The certificate authority is not trusted."

                    else ->
                        "SSL Certificate error."
                }

                // Log the error
                webViewCallback?.onError("$message (${error.primaryError})")

                // The base WebViewClient cancels the load, so the page does not proceed after a
                // certificate error.
                super.onReceivedSslError(view, handler, error)
            }

            // Only an attached view reloads, and only when it has a real URL other than
            // about:blank.
            override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
                if (isAttachedToWindow) {
                    // Log the error
                    webViewCallback?.onError("Renderer process crashed, reloading...")

                    // Reload the WebView
                    val originalUrl: String? = view.url ?: view.originalUrl

                    if (originalUrl != null && originalUrl != "about:blank") {
                        CoroutineScope(Dispatchers.Main).launch {
                            view.reload()
                        }
                    }
                }

                // Returning true tells WebView the crash was handled, so the app process is not
                // ended.
                return true
            }

            // Zoom in past the baseline sets isZoomEnded false and reports false; returning to or
            // below it reports true. onTouchEvent and onScrollChanged read isZoomEnded.
            override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {

                if (firstRun) {
                    initScale = oldScale
                    firstRun = false
                } else {
                    if (initScale < newScale) {
                        isZoomEnded = false
                        callbackScrollView?.onScrollEnded(false)
                    } else if (initScale >= newScale) {
                        isZoomEnded = true
                        callbackScrollView?.onScrollEnded(true)
                    }
                }

                super.onScaleChanged(view, oldScale, newScale)
            }

            // Runs off the main thread for every request; a null return lets WebView load the URL
            // itself.
            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {

                // Plain substring test on the whole URL, so a path or query that contains one of
                // these names also counts.
                val isGoogleAd: (String) -> Boolean = { url ->
                    val googleDomains = listOf(
                        "youtube.com",
                        "youtu.be",
                        "ytimg.com",
                        "googlevideo.com",
                        "yt3.ggpht.com",
                        "googleusercontent.com",
                        "gstatic.com",
                        "googleapis.com",
                        "google.com"
                    )
                    // Check if the URL contains any of the Google-related domains
                    googleDomains.any { url.contains(it) }
                }

                // A null request becomes an empty string, which falls through to the final branch.
                val url: String = request?.url?.toString() ?: ""

                // Serves the local YouTube proxy page without its query string
                if (url.contains("youtube_proxy.html")) {
                    // The query string carries the embedded video URL; the asset handler needs the
                    // bare file path, so everything from "?" on is dropped.
                    val uri = Uri.parse(
                        if (url.indexOf("?") != -1) url.substring(
                            0,
                            url.indexOf("?")
                        ) else url
                    )
                    return assetLoader?.shouldInterceptRequest(uri)

                } else if (isGoogleAd(url)) {
                    // Google and YouTube domains return null and load from the network unchanged.
                    return null

                } else if (url.contains("doubleclick.net") ||
                    url.contains("ad_status.js") ||
                    url.contains("googlesyndication") ||
                    url.contains("pagead")
                ) {

                    // Ad requests get an empty 200 response; script requests receive a one-line
                    // script that sets window.google_ad_status.
                    val isJs = url.endsWith(".js")
                    val js = if (isJs) "window.google_ad_status = 1;" else ""
                    val mime: String = if (isJs) "text/javascript" else "text/plain"
                    // The wildcard CORS header lets pages on any origin read the stubbed response.
                    val corsAll = Collections.singletonMap("Access-Control-Allow-Origin", "*")
                    val stream = ByteArrayInputStream(js.toByteArray(Charsets.UTF_8))
                    return WebResourceResponse(mime, "UTF-8", 200, "OK", corsAll, stream)

                } else {

                    // URLs already under a repository prefix go to the loader as they are; any
                    // other URL may be rewritten by processUrl first.
                    var uri = if (request!!.url.toString().contains(PATH_HANDLE_CONTENT))
                        request.url

                    else if (request.url.toString().contains(PATH_HANDLE_FONT))
                        request.url

                    else processUrl(request.url)


                    // The loader returns null for URLs outside its host and prefixes, so external
                    // content still loads normally.
                    return assetLoader?.shouldInterceptRequest(uri)
                }
            }

            // Returning true cancels the navigation; the two custom-variable schemes are always
            // consumed here.
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                // Sends the URL to the listener, then reloads the original page only when this URL
                // differs from the previous one, so the same set request does not reload again.
                if (request.url.toString().contains("tp-set-custom-vars")) {
                    CoroutineScope(Dispatchers.Main).launch {
                        twxWebViewListener!!.onSetCustomVars(request.url.toString(), context)
                        if (previousCustomUrl != request.url.toString()) {
                            view.loadUrl(view.originalUrl.toString())
                        }
                        previousCustomUrl = request.url.toString()
                    }
                    return true
                }

                // The listener receives the view so it can write the values back into the page.
                if (request.url.toString().contains("tp-get-custom-vars")) {
                    CoroutineScope(Dispatchers.Main).launch {
                        twxWebViewListener!!.onGetCustomVars(
                            request.url.toString(),
                            view,
                            context
                        )
                    }
                    return true
                }
                // Recorded for every other navigation, so a later set request is again treated as
                // new.
                previousCustomUrl = request.url.toString()

                if (webViewCallback != null) {
                    var url = request.url.toString()
                    // Percent-encoded non-breaking spaces are removed before the URL is parsed for
                    // analytics.
                    url = url.replace("%C2%A0", "")
                    webViewCallback!!.registerWebLinkAnalyticEvent(Uri.parse(url))

                    // Navigation on the local asset host always proceeds; other hosts are left to
                    // the callback.
                    if (!url.contains("appassets.androidplatform.net")) {
                        return webViewCallback!!.shouldOverrideUrlLoading(view, url, mLoaded)
                    }
                }
                return false
            }
        }

        // Zoom, DOM storage, JavaScript, pop-up windows and geolocation are enabled for
        // publication content.
        with(settings) {
            builtInZoomControls = true
            displayZoomControls = false
            setSupportZoom(true)
            domStorageEnabled = true

            setJavaScriptCanOpenWindowsAutomatically(true)

            javaScriptEnabled = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            loadWithOverviewMode = true

            // saveFormData is only set up to API 26.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O)
                saveFormData = true

            // SECURITY: API <  R (30)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                allowUniversalAccessFromFileURLs = false
            }

            // SECURITY: API < R (30)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                allowFileAccessFromFileURLs = false
            }

            // File and content URLs are turned off; local files are served only through the asset
            // loader over https.
            allowFileAccess = false
            allowContentAccess = false

            // Media may autoplay without a tap, which the autoplay analytics hook in
            // onPageFinished relies on.
            mediaPlaybackRequiresUserGesture = false
            useWideViewPort = true
            setSupportMultipleWindows(true)
            setGeolocationEnabled(true)

            cacheMode = WebSettings.LOAD_DEFAULT

            // Compatibility mode lets https pages load some http subresources.
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        // Focus is requested so the page can receive keyboard input.
        isFocusable = true
        isFocusableInTouchMode = true
        requestFocus(View.FOCUS_DOWN)
        webChromeClient = TWXWebChromeClient(this)
        setDownloadListener(this)
    }

    /**
     * Checks whether a position lies within the touch area around the start position
     */
    private fun isBetween(x: Float, y: Float, touchArea: Float): Boolean {
        // With x = event.x and y = startX, this holds when x lies within touchArea of the start;
        // for example startX 300, event.x 500 and area 247 gives 500 <= 547 and 500 >= 53, which
        // is true.
        return abs(x) <= abs(y) + touchArea && x >= abs(y) - touchArea
    }

    // Asset loader builder for local file storage
    private fun setAssetLoader(
        fileContentRepository: File,
        fileFontRepository: File,
    ): WebViewAssetLoader {

        // Registers four prefixes: "/assets/" for APK assets (which includes youtube_proxy.html),
        // "/res/" for resources, and the content and font prefixes for the two internal storage
        // folders.
        val assetLoaderBuilder = ArrayList<Pair<String, WebViewAssetLoader.PathHandler>>()

        val assetsBuilder = WebViewAssetLoader.AssetsPathHandler(context)
        assetLoaderBuilder.add(Pair("/assets/", assetsBuilder))

        val resourcesBuilder = WebViewAssetLoader.ResourcesPathHandler(context)
        assetLoaderBuilder.add(Pair("/res/", resourcesBuilder))

        // InternalStoragePathHandler serves files relative to the given folder, which is why
        // loadUrl strips everything up to the repository name.
        val fileContentBuilder = WebViewAssetLoader.InternalStoragePathHandler(context, fileContentRepository)
        assetLoaderBuilder.add(Pair("/$PATH_HANDLE_CONTENT/", fileContentBuilder))

        val fileFontBuilder = WebViewAssetLoader.InternalStoragePathHandler(context, fileFontRepository)
        assetLoaderBuilder.add(Pair("/$PATH_HANDLE_FONT/", fileFontBuilder))

        // Adds each path and handler pair to the loader.
        val handlerPairs = WebViewAssetLoader.Builder()
        // The builder's default domain is appassets.androidplatform.net, matching
        // generateWebViewAssetLoaderUrl.
        for (pair in assetLoaderBuilder) {
            handlerPairs.addPathHandler(pair.first, pair.second)
        }

        return handlerPairs.build()
    }

    /**
     * Downloads are handed to whatever app handles ACTION_VIEW for the URL; if none can start, a
     * toast is shown, and either way the page is blanked.
     */
    override fun onDownloadStart(
        url: String,
        userAgent: String,
        contentDisposition: String,
        mimetype: String,
        contentLength: Long
    ) {
        try {
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            context.startActivity(i)
            unloadWebview()
        } catch (e: Exception) {
            Toast.makeText(context, R.string.error_download_not_available, Toast.LENGTH_LONG)
                .show()
            unloadWebview()
        }
    }

    /**
     * Draws the touch area, green while disallowing and red otherwise
     */
    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Square of side 2 * touchArea centred on the gesture start; drawn only when isDrawMode is
        // set.
        if (isDrawMode) {
            val myPaint = Paint()
            if (isRequestDisallow)
                myPaint.color = Color.argb(125, 0, 255, 0)
            else
                myPaint.color = Color.argb(125, 255, 0, 0)

            val left = startX.toInt() - touchArea
            val top = startY.toInt() - touchArea
            val right = startX.toInt() + touchArea
            val bottom = startY.toInt() + touchArea

            // defining a rectangle
            val rect = Rect(left, top, right, bottom)
            canvas.drawRect(rect, myPaint)
        }
    }

    /**
     * Blocks move events when scrolling is not allowed
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // When interaction is not allowed, move events are not intercepted while scrolling is off.
        if (allowInteraction)
            return super.onInterceptTouchEvent(ev)

        if (ev.action == MotionEvent.ACTION_MOVE && !isAllowScroll)
            return false
        return super.onInterceptTouchEvent(ev)
    }

    override fun onPause() {
        // Pausing and resuming affect only the first audio element on the page.
        evaluateJavascript("javascript:var a=document.querySelector('audio'); if(a) a.pause();", null)
        super.onPause()
    }

    override fun onResume() {
        evaluateJavascript("javascript:var a=document.querySelector('audio'); if(a) a.play();", null)
        super.onResume()
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)

        if (!isZoomEnded) {
            // While zoomed, reaching the right edge (scroll offset equal to range minus width)
            // reports scroll ended so the caller can react.
            if (l == computeHorizontalScrollRange() - width || l == computeHorizontalScrollExtent() - width) {
                callbackScrollView?.onScrollEnded(true)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when {
            // In interaction mode, parents are asked to disallow on ACTION_DOWN, and the pager
            // receives true for every action except ACTION_UP.
            allowInteraction -> {
                if (event.action == MotionEvent.ACTION_DOWN)
                    TWXViewHelper.requestDissalowViews(this, true)

                if (event.action == MotionEvent.ACTION_UP)
                    viewPager2Listener?.onViewPager2Disable(false)
                else
                    viewPager2Listener?.onViewPager2Disable(true)
            }

            else -> {
                // Example: DOWN at 1000 ms, MOVE at 1300 ms near the start starts disallowing (300
                // > 250); UP at 1400 ms saves that state; a new DOWN at 1700 ms is under 500 ms
                // later, so it disallows at once.
                if (event.action == MotionEvent.ACTION_DOWN) {
                    startX = event.x
                    startY = event.y
                    if (startTime != null) {
                        // The elapsed time is measured from the previous UP or CANCEL, because
                        // those actions also update startTime.
                        if (event.eventTime - startTime!! < timeBetween) {
                            if (wasRequestDissalow) {
                                TWXViewHelper.requestDissalowViews(this, true)
                                isRequestDisallow = true
                            }
                        }
                    }
                    startTime = event.eventTime
                } else {
                    // End of gesture: the disallow state is saved for the next tap, then cleared.
                    if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                        wasRequestDissalow = isRequestDisallow
                        isRequestDisallow = false
                        startTime = event.eventTime
                    } else if (event.action == MotionEvent.ACTION_MOVE) {
                        if (!isAllowScroll)
                            return false
                    }
                }

                if (startTime != null) {
                    // Long presses that stay within touchArea on both axes start disallowing, for
                    // any action type.
                    if (event.eventTime - startTime!! > timeOverArea) {
                        if (!isRequestDisallow) {
                            if (isBetween(event.x, startX, touchArea.toFloat()) && isBetween(
                                    event.y,
                                    startY,
                                    touchArea.toFloat()
                                )
                            ) {
                                TWXViewHelper.requestDissalowViews(this, true)
                                isRequestDisallow = true
                            }
                        }
                    }
                }

                if (event.action == MotionEvent.ACTION_MOVE) {
                    // The pager receives false only for a horizontal move that is not on a YouTube
                    // page and happens while not zoomed; every other move sends true.
                    if (url?.contains("youtube") != true &&
                        TWXViewHelper.isScrollingHorizontally(
                            resources.displayMetrics.density,
                            startY,
                            startX,
                            event,
                            20
                        ) == true
                        && isZoomEnded
                    ) {
                        viewPager2Listener?.onViewPager2Disable(false)
                    } else
                        viewPager2Listener?.onViewPager2Disable(true)

                } else {
                    // Releasing always sends false.
                    if (event.action == MotionEvent.ACTION_UP)
                        viewPager2Listener?.onViewPager2Disable(false)
                }
            }
        }
        // The event always reaches the WebView afterwards, except for moves returned early while
        // scrolling is off.
        return super.onTouchEvent(event)
    }

    /**
     * Checks the URL against the asset loader and falls back to findFileLocation when a local
     * asset URL has no data; favicon requests are never searched.
     */
    fun processUrl(requestUri: Uri): Uri {
        var returnUri = requestUri

        // Intercepts the request for finding the file for restoring backups without correct assets url's.
        val response = assetLoader?.shouldInterceptRequest(requestUri)

        // Test if the url fails
        if (requestUri.toString().contains("appassets.androidplatform.net") == true &&
            (response == null || response.data == null) &&
            !requestUri.toString().contains("favicon.ico")
        ) {
            returnUri = findFileLocation(requestUri)
        }
        // The probe's stream is closed because the WebView requests the returned URL again.
        response?.data?.close()

        return returnUri
    }

    /**
     * Takes effect on the next touch event.
     */
    fun setAllowInteraction(allowInteraction: Boolean) {
        this.allowInteraction = allowInteraction
    }

    fun setCustomViewListener(customViewListener: CustomViewListener?) {
        this.customViewListener = customViewListener
    }

    /**
     * Rebuilds the asset loader for new repository folders; pages already loaded keep whatever
     * they fetched.
     */
    fun setFileContentRepositoryName(fileContentRepositoryName: String, fileFontRepositoryName: String) {
        this.fileContentRepositoryName = fileContentRepositoryName
        this.fileFontRepositoryName = fileFontRepositoryName

        assetLoader = setAssetLoader(
            File(context.filesDir, fileContentRepositoryName),
            File(context.filesDir, fileFontRepositoryName)
        )
    }

    /**
     * Blanks the page by loading about:blank through the loadUrl override.
     */
    fun unloadWebview() {
        loadUrl("about:blank")
    }

    /**
     * All loads through this method are rewritten; loadUrl with a listener skips this step.
     */
    override fun loadUrl(url: String) {
        var usedUrl = url

        if (usedUrl.contains("file:/")) {
            var pathHandler = PATH_HANDLE_CONTENT
            if (usedUrl.contains(fileContentRepositoryName!!)) {
                val historyString = fileContentRepositoryName!!
                var fileString = url.substring(
                    usedUrl.indexOf(historyString, 0, false) + fileContentRepositoryName!!.length,
                    usedUrl.length
                )
                // Keeps the folder with its trailing slash, which findFileLocation trims one level
                // at a time.
                pathFileLocation = fileString.substring(0, fileString.lastIndexOf("/") + 1)
                fileString = fileString.replace(pathFileLocation!!, "")

                // File URLs outside the content repository keep the plain content prefix and their
                // whole URL as the path.
                pathHandler = PATH_HANDLE_CONTENT + pathFileLocation
                usedUrl = fileString
            }
            val fileUrl = generateWebViewAssetLoaderUrl(
                "https",
                pathHandler,
                usedUrl
            ).toString()
            usedUrl = fileUrl
        } else {
            // prevent loading a http
            if (!usedUrl.contains("https"))
                usedUrl = usedUrl.replace("http", "https")
        }

        // Loads YouTube embeds through the local proxy page
        if (usedUrl.contains("youtube.com/embed") || usedUrl.contains("youtu.be")) {

            // The whole embed URL is encoded into the src parameter; shouldInterceptRequest drops
            // that query when serving the proxy page from assets.
            val encodedUrl = Uri.encode(usedUrl)
            val proxyUrl = "https://appassets.androidplatform.net/assets/youtube_proxy.html?src=$encodedUrl"
            super.loadUrl(proxyUrl)
        }
        else
            super.loadUrl(usedUrl)
    }

    /**
     * Pending one-shot listeners; onPageFinished removes each one after its URL finishes.
     */
    private val pageListeners = ArrayList<WebviewListener>()
    /**
     * The URL is loaded unchanged, so the listener only fires if WebView reports this exact URL in
     * onPageFinished.
     */
    fun loadUrl(url: String, listener: WebviewListener) {
        listener.url = url
        pageListeners.add(listener)
        super.loadUrl(url)
    }

    /**
     * The url is set by loadUrl and compared as an exact string match.
     */
    abstract class WebviewListener {
        var url: String = ""
        abstract fun onPageLoaded()
    }

    /**
     * Inner class so it can reach the host context, the callbacks and the progress view.
     */
    inner class TWXWebChromeClient(
        private val webView: WebView,
    ) : WebChromeClient() {
        override fun onGeolocationPermissionsShowPrompt(
            origin: String,
            callback: GeolocationPermissions.Callback
        ) {
            // init has already required this interface, so the prompt always goes to the host.
            if (context is TWXGeoPermissionListener)
                (context as TWXGeoPermissionListener).geoPermissionListener(origin, callback)
        }

        /**
         * Full-screen views, such as video, are passed to the listener along with the WebView that
         * made them.
         */
        override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
            super.onShowCustomView(view, callback)
            customViewListener?.onShowCustomView(view, callback, webView)
        }

        override fun onHideCustomView() {
            super.onHideCustomView()
            customViewListener?.onHideCustomView(webView)
        }

        /*
         * Shows the console messages in the debug text view when it is present
         */
        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {

            // Assumes the context is an Activity; the debug TextView is optional and looked up on
            // each message.
            val debugger = (this@TWXWebView.context as Activity).findViewById<TextView>(R.id.txt_debug_info)
            val color = when (consoleMessage.messageLevel()) {
                ConsoleMessage.MessageLevel.WARNING -> Color.rgb(0xF0, 0xE6, 0x8C)
                ConsoleMessage.MessageLevel.ERROR -> Color.RED
                else -> Color.BLACK
            }

            // All other console messages
            val originalConsoleMessage = consoleMessage.message()

            // Messages from any script whose source contains "youtube" are reported as errors,
            // whatever their level.
            val isYouTube = consoleMessage.sourceId().contains("youtube")
            if (isYouTube) {
                webViewCallback?.onError("YouTube playback error: $originalConsoleMessage")
            }

            // The newest message goes first: it is coloured by level and the existing text is
            // appended after it.
            if (debugger != null) {
                if (debugger.text != null) {

                    // append the log to the top of the textview
                    val ssBuilder = SpannableStringBuilder()

                    val coloredMessage = SpannableString(consoleMessage.message())
                    coloredMessage.setSpan(ForegroundColorSpan(color), 0, coloredMessage.length, 0)
                    ssBuilder.append(coloredMessage)
                    ssBuilder.append(debugger.text)

                    debugger.setText(ssBuilder, TextView.BufferType.SPANNABLE)
                } else {
                    val ssBuilder = SpannableStringBuilder()

                    val coloredMessage = SpannableString(consoleMessage.message())
                    coloredMessage.setSpan(ForegroundColorSpan(color), 0, coloredMessage.length, 0)

                    ssBuilder.append(coloredMessage)
                    debugger.setText(ssBuilder, TextView.BufferType.SPANNABLE)
                }
            }

            // Returns true only when the debug view exists; otherwise the message goes on to
            // WebView's default logging.
            return debugger != null
        }

        override fun getVideoLoadingProgressView(): View? {
            // Uses the view from setProgressBar while a video buffers, if one was set.
            if (progressBar != null) {
                return progressBar
            }
            return super.getVideoLoadingProgressView()
        }

        /**
         * Titles reach the callback on the main thread.
         */
        override fun onReceivedTitle(view: WebView, title: String) {
            CoroutineScope(Dispatchers.Main).launch {
                webViewCallback?.onReceivedTitle(title)
            }
        }

        override fun onCreateWindow(
            view: WebView,
            isDialog: Boolean,
            isUserGesture: Boolean,
            resultMsg: Message
        ): Boolean {
            // Without a callback, the request for a new window is declined.
            return if (webViewCallback != null) {
                webViewCallback!!.onCreateWindow(view, resultMsg)
            } else false
        }
    }

    /**
     * Receives true when zoom is back at or below its baseline or the right edge is reached while
     * zoomed, and false when zoom grows.
     */
    fun interface TWXCallbackScrollWebView {
        fun onScrollEnded(ended: Boolean)
    }

    /**
     * Must be implemented by the context that creates the view.
     */
    interface TWXGeoPermissionListener {
        fun geoPermissionListener(origin: String, callback: GeolocationPermissions.Callback)
    }

    /**
     * Receives full-screen views from the chrome client, along with the WebView that produced
     * them.
     */
    interface CustomViewListener {
        fun onShowCustomView(
            view: View?,
            callback: WebChromeClient.CustomViewCallback?,
            webview: WebView?
        )

        fun onHideCustomView(webview: WebView?)
    }

    private var progressBar: View? = null
    private var webViewCallback: TWXCallbackWebView? = null

    fun setWebViewCallback(webViewCallback: TWXCallbackWebView?) {
        this.webViewCallback = webViewCallback
    }

    fun setProgressBar(progressBar: View?) {
        this.progressBar = progressBar
    }

    /**
     * Page lifecycle, error, analytics and window callbacks; shouldOverrideUrlLoading returns true
     * to cancel a navigation to a host other than the asset host.
     */
    interface TWXCallbackWebView {
        fun onCloseWindow()
        fun onFinishedLoading()
        fun onStartLoading()
        fun onReceivedTitle(title: String)
        fun onError(s: String)
        fun shouldOverrideUrlLoading(
            webView: WebView?,
            url: String?,
            isLoaded: Boolean
        ): Boolean

        fun registerWebLinkAnalyticEvent(uri: Uri)
        fun onCreateWindow(view: WebView?, resultMsg: Message?): Boolean
    }

    /**
     * No-op base class, so callers override only the events they need; its defaults allow every
     * navigation and create no windows.
     */
    open class TWXCallbackWebViewImpl : TWXCallbackWebView {
        override fun onFinishedLoading() {}
        override fun onStartLoading() {}
        override fun onReceivedTitle(title: String) {}
        override fun onError(message: String) {}
        override fun shouldOverrideUrlLoading(webView: WebView?, url: String?, isLoaded: Boolean): Boolean {
            return false
        }

        override fun onCreateWindow(view: WebView?, resultMsg: Message?): Boolean {
            return false
        }

        override fun onCloseWindow() {
        }

        override fun registerWebLinkAnalyticEvent(uri: Uri) {
        }
    }
}
