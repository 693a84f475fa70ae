/*
 * Wraps a PDF view control in a FrameLayout, puts a UI extensions manager around it and unloads
 * every tool handler and module except three named ones. One of the public init overloads must run
 * first. Each calls the private init, which creates the manager, adds its content view and
 * installs a link listener that passes URI links to the supplied handler. The overload then loads
 * a document and picks a page layout mode from the window shape. Lifecycle, key and configuration
 * calls go to the manager and do nothing until init has run, while listener registration and link
 * hit tests go straight to the control.
 */
package com.allalin.pdflibrary.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Matrix
import android.graphics.PointF
import android.os.Build
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import android.widget.FrameLayout
import com.foxit.sdk.PDFException
import com.foxit.sdk.PDFViewCtrl
import com.foxit.sdk.common.fxcrt.Matrix2D
import com.foxit.sdk.pdf.PDFDoc
import com.foxit.sdk.pdf.actions.URIAction
import com.foxit.sdk.pdf.annots.Annot
import com.foxit.sdk.pdf.annots.Link
import com.foxit.uiextensions.Module
import com.foxit.uiextensions.ToolHandler
import com.foxit.uiextensions.UIExtensionsManager
import com.allalin.pdflibrary.handler.TWXPdfIHandler
import androidx.activity.result.ActivityResultLauncher

class TWXPdfViewer : FrameLayout {

    interface OnTouchInterceptListener {
        fun onInterceptTouch(event: MotionEvent): Boolean
    }

    /**
     * Asked first in onInterceptTouchEvent; returning true takes the gesture away from the child
     * views.
     */
    var onTouchInterceptListener: OnTouchInterceptListener? = null
    private var manager: UIExtensionsManager? = null

    private var handler: TWXPdfIHandler? = null
    private var appContext: Context
    private var pdfViewCtrl: PDFViewCtrl
    /**
     * Read only inside the private init, so a change after init is not applied by the code here.
     */
    private var maxScale = 4.0f  // ✅ Custom tweakable zoom limit

    val currentPage: Int
        get() = pdfViewCtrl.currentPage

    /**
     * Falls back to 0 when the control's getter throws.
     */
    val pageCount: Int
        get() = try { pdfViewCtrl.pageCount } catch (ignored: Exception) { 0 }

    val doc: PDFDoc
        get() = pdfViewCtrl.doc

    /**
     * Both constructors create the control at once, so the non-null property can be used before
     * init. The context is later cast to Activity, so it must be one or those casts throw.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        pdfViewCtrl = PDFViewCtrl(context)
        appContext = context
    }

    constructor(context: Context) : super(context) {
        appContext = context
        pdfViewCtrl = PDFViewCtrl(context)
    }

    /**
     * On API 30 and up, system bar insets are subtracted whether or not the bars are visible:
     * bounds 2400 with a top inset of 100 and a bottom inset of 48 give 2252. Older versions
     * return the display metrics height unchanged.
     */
    private fun getScreenHeight(activity: Activity): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = activity.windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.systemBars()
            )
            windowMetrics.bounds.height() - insets.top - insets.bottom
        } else {
            val metrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.getMetrics(metrics)
            metrics.heightPixels
        }
    }

    /**
     * Same as getScreenHeight, but the left and right insets come off the width.
     */
    private fun getScreenWidth(activity: Activity): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = activity.windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.systemBars()
            )
            windowMetrics.bounds.width() - insets.left - insets.right
        } else {
            val metrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.getMetrics(metrics)
            metrics.widthPixels
        }
    }

    fun gotoPage(pageIndex: Int) {
        // Out-of-range indices and calls without a document are dropped silently: with 10 pages,
        // index 10 or -1 does nothing.
        if (pageIndex >= 0 && pdfViewCtrl.doc != null && pageIndex < pdfViewCtrl.pageCount) {
            pdfViewCtrl.gotoPage(pageIndex)
        }
    }

    /**
     * Opens a file by path with the password as UTF-8 bytes. This relies on the private init
     * having created the manager just before.
     */
    fun init(handler: TWXPdfIHandler, activity: ActivityResultLauncher<Intent>, isPortrait: Boolean, filePath: String?, password: String) {
        init(handler, activity)

        val bytes = password.toByteArray()
        manager!!.openDocument(filePath, bytes)

        // In portrait, a window wider than it is tall gets mode 5 and any other shape gets mode 1;
        // the non-portrait case always uses mode 1.
        if (isPortrait) {
            val screenHeight = getScreenHeight(appContext as Activity)
            val screenWidth = getScreenWidth(appContext as Activity)

            if (screenWidth > screenHeight) {
                pdfViewCtrl.pageLayoutMode = 5
            } else {
                pdfViewCtrl.pageLayoutMode = 1
            }
        } else {
            pdfViewCtrl.pageLayoutMode = 1
        }

        pdfViewCtrl.zoom = 0.0f
    }

    /**
     * Same setup as the file overload, but it takes a document that is already open and leaves the
     * zoom untouched.
     */
    fun init(handler: TWXPdfIHandler, activity: ActivityResultLauncher<Intent>, isPortrait: Boolean, doc: PDFDoc?) {
        init(handler, activity)

        pdfViewCtrl.setDoc(doc)

        if (isPortrait) {
            val screenHeight = getScreenHeight(appContext as Activity)
            val screenWidth = getScreenWidth(appContext as Activity)

            if (screenWidth > screenHeight) {
                pdfViewCtrl.pageLayoutMode = 5
            } else {
                pdfViewCtrl.pageLayoutMode = 1
            }
        } else {
            pdfViewCtrl.pageLayoutMode = 1
        }
    }

    /**
     * Shared setup that must come before any document is set, because it creates the manager and
     * attaches it to the control. Calling it again creates another manager and adds another
     * content view.
     */
    private fun init(handler: TWXPdfIHandler, activity: ActivityResultLauncher<Intent>) {
        this.handler = handler

        manager = UIExtensionsManager(appContext, pdfViewCtrl)
        manager!!.enableBottomToolbar(false)
        manager!!.enableTopToolbar(false)
        manager!!.setAttachedActivity(appContext as Activity)
        manager!!.onCreate(appContext as Activity, pdfViewCtrl, null)

        pdfViewCtrl.setUIExtensionsManager(manager)
        pdfViewCtrl.maxZoomLimit = maxScale  // ✅ Apply custom max zoom
        addView(manager!!.getContentView(), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        // Each declared field of ToolHandler is read as a static String tag. Fields that can't be
        // read that way throw, and the catch skips them; empty tags are ignored.
        val toolFields = ToolHandler::class.java.declaredFields
        for (field in toolFields) {
            try {
                val tag = field[null] as String
                if (tag.isNotEmpty() && shouldUnload(tag)) {
                    val toolHandler = manager!!.getToolHandlerByType(tag)
                    if (toolHandler != null) {
                        manager!!.unregisterToolHandler(toolHandler)
                    }
                }
            } catch (ignored: Exception) {}
        }

        // The same scan over Module names unloads each module found, except the kept ones.
        val modFields = Module::class.java.declaredFields
        for (field in modFields) {
            try {
                val moduleName = field[null] as String
                if (moduleName.isNotEmpty() && shouldUnload(moduleName)) {
                    val module = manager!!.getModuleByName(moduleName)
                    module?.unloadModule()
                }
            } catch (ignored: Exception) {}
        }

        manager!!.enableLinks(true)
        manager!!.setAttachedActivity(appContext as Activity)
        // Returns true only for a URI action on a Link annotation that was handed to the handler.
        // Any other link, or a PDFException after it is reported, returns false.
        manager!!.setLinkEventListener { info: UIExtensionsManager.LinkInfo ->

            Log.d(this::class.java.simpleName, info.linkType.toString())

            val annotation = info.link

            if (annotation is Link) {
                try {
                    val action = annotation.action
                    // 6 is the URI action type
                    if (action.type == 6) {
                        val uriAction = URIAction(action)
                        // Escaped spaces and plus signs are unescaped, other escapes stay: for
                        // example, "a%20b%2Bc%2C" becomes "a b+c%2C". Returning true marks the
                        // link as handled, while false leaves it to the default handling.
                        this.handler?.onLinkClicked(uriAction.uri.replace("%20"," ").replace("%2B","+"), appContext, pdfViewCtrl, activity)
                        return@setLinkEventListener true
                    }
                } catch (e: PDFException) {
                    this.handler?.onPDFException(e, appContext)
                }
            }
            false
        }

        setBackgroundColor(context.getColor(android.R.color.transparent))
        // A color int of 0 is fully transparent, so link areas are not tinted.
        manager!!.setLinkHighlightColor(0)
    }

    /**
     * Compared by exact string; both tool handler tags and module names are checked here.
     */
    private fun shouldUnload(tag: String): Boolean {
        // Ensure we always keep Link Module, Local Module and Pan Zoom Module active
        return tag != "Link Module" &&
                tag != "Local Module" && tag != "Pan Zoom Module"
    }

    /**
     * Each lifecycle call is a no-op while the manager is still null, that is, before init.
     */
    fun onStart() { manager?.onStart(appContext as Activity) }
    fun onPause() { manager?.onPause(appContext as Activity) }
    fun onResume() { manager?.onResume(appContext as Activity) }
    fun onStop() { manager?.onStop(appContext as Activity) }
    fun onDestroy() { manager?.onDestroy(appContext as Activity) }
    /**
     * Sends the same destroy call as onDestroy.
     */
    fun onDestroyFragment() { manager?.onDestroy(appContext as Activity) }
    public override fun onConfigurationChanged(config: Configuration) {
        manager?.onConfigurationChanged(appContext as Activity, config)
    }

    /**
     * Listeners are registered directly on the control, not on the manager.
     */
    fun registerDocEventListener(listener: PDFViewCtrl.IDocEventListener?) {
        pdfViewCtrl.registerDocEventListener(listener)
    }

    fun registerPageEventListener(listener: PDFViewCtrl.IPageEventListener?) {
        pdfViewCtrl.registerPageEventListener(listener)
    }

    fun registerGestureEventListener(listener: PDFViewCtrl.IGestureEventListener?) {
        pdfViewCtrl.registerGestureEventListener(listener)
    }

    /**
     * The listener is set on both the inner control and this layout, so touches that reach either
     * view invoke it.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun setOnTouchListener(l: View.OnTouchListener) {
        pdfViewCtrl.setOnTouchListener(l)

        super.setOnTouchListener(l)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The manager sees the key first; default handling runs only if it does not consume the
        // key.
        return if (manager?.onKeyDown(appContext as Activity, keyCode, event) == true) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // The listener decides first. If it is null or returns false, default interception
        // applies.
        var intercept = onTouchInterceptListener?.onInterceptTouch(ev) ?: false

        if(!intercept)
            intercept = super.onInterceptTouchEvent(ev)

        return intercept
    }

    /**
     * Returns true if the document contains a clickable Link annotation at the given
     * viewer-relative coordinates.
     */
    fun isLinkAt(viewerX: Float, viewerY: Float): Boolean {
        try {
            val doc = pdfViewCtrl.doc ?: return false
            val viewerPt = PointF(viewerX, viewerY)
            // The viewer point is mapped to a page index and then to page view coordinates; an
            // index outside 0 until pageCount, or a failed conversion, returns false.
            val pageIndex = pdfViewCtrl.getPageIndex(viewerPt)
            if (pageIndex < 0 || pageIndex >= pdfViewCtrl.pageCount) return false

            val pageViewPt = PointF()
            if (!pdfViewCtrl.convertDisplayViewPtToPageViewPt(viewerPt, pageViewPt, pageIndex)) return false

            val page = doc.getPage(pageIndex)
            // The tolerance scales with density: 4 dp at density 3.0 is 12 pixels.
            val tolerancePx = resources.displayMetrics.density * TAP_TOLERANCE_DP
            val fxPt = com.foxit.sdk.common.fxcrt.PointF(pageViewPt.x, pageViewPt.y)
            val displayMatrix = pdfViewCtrl.getDisplayMatrix(pageIndex)
            // The hit test uses the page view point with the page's display matrix in the SDK's
            // matrix type.
            val annot = page.getAnnotAtDevicePoint(fxPt, tolerancePx, toFoxitMatrix(displayMatrix))

            return annot != null && !annot.isEmpty && annot.type == Annot.e_Link
        } catch (ignored: Exception) { }
        // Reached after any exception in the lookup, which counts as no link.
        return false
    }

    private fun toFoxitMatrix(m: Matrix): Matrix2D {
        val v = FloatArray(9)
        // For scale 2 and translation (10, 20), getValues gives [2, 0, 10, 0, 2, 20, 0, 0, 1],
        // which becomes Matrix2D(2, 0, 0, 2, 10, 20); the perspective row is dropped.
        m.getValues(v)
        // Android Matrix layout: [a, c, tx, b, d, ty], Matrix2D(a, b, c, d, tx, ty)
        return Matrix2D(v[0], v[3], v[1], v[4], v[2], v[5])
    }

    companion object {
        private const val TAP_TOLERANCE_DP = 4f
    }
}
