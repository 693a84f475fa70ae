package com.allalin.pageslibrary

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ShapeDrawable
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.adapter.TWXArticleViewPagerAdapter
import com.allalin.pageslibrary.models.TWXAction
import com.allalin.pageslibrary.models.TWXButton
import com.allalin.pageslibrary.models.TWXImageSequence
import com.allalin.pageslibrary.models.TWXMovie
import com.allalin.pageslibrary.models.TWXPage
import com.allalin.pageslibrary.models.TWXSound
import com.allalin.pageslibrary.models.TWXTwixlElement
import com.allalin.pageslibrary.models.TWXWebviewer
import com.allalin.pageslibrary.models.background.TWXBackgroundImage
import com.allalin.pageslibrary.models.background.TWXTumb
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import com.allalin.pageslibrary.views.movie.TWXMoviePlayer
import com.allalin.pageslibrary.views.multistate.TWXMultistateContainer
import com.allalin.pageslibrary.views.recyclerview.TWXPageCollectionView
import com.allalin.pageslibrary.views.viewpager.TWXArticlePageViewPager
import com.allalin.pageslibrary.views.viewpager.TWXViewPager
import com.allalin.pageslibrary.views.webview.TWXWebView
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import javax.xml.parsers.DocumentBuilderFactory

/** An article page read from the article XML and shown by the page engine as the article screen joins it. */
@RunWith(RobolectricTestRunner::class)
class TWXArticlePageTest {

    /** Plays the article screen: hosts the pager, grants nothing for geolocation. */
    class HostActivity : ComponentActivity(), TWXWebView.TWXGeoPermissionListener {
        /**
         * Registered in a property initializer, so during construction, before the activity
         * reaches STARTED as androidx requires; the adapter gets this launcher, and its empty
         * callback ignores every result.
         */
        val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}
        /**
         * The callback is never invoked, so a geolocation request from a page gets no answer.
         */
        override fun geoPermissionListener(origin: String, callback: GeolocationPermissions.Callback) {}
    }

    /**
     * Actions from onButtonClicked in click order; JUnit 4 makes a new test instance per test
     * method, so each test starts empty.
     */
    private val clicked = ArrayList<TWXAction>()
    /**
     * Pairs of (event, name) from the analytics callback, in the order they arrive.
     */
    private val events = ArrayList<Pair<String, String?>>()
    /**
     * Every player handed out by getMovieHolderPlayer, so release can free each one after the
     * test.
     */
    private val players = ArrayList<ExoPlayer>()
    private lateinit var activity: HostActivity
    private lateinit var articleDir: File
    /**
     * Set by showPage; tests read it afterwards to pause the page or check whether the pager
     * accepts swipes.
     */
    private lateinit var pager: TWXArticlePageViewPager

    /** Resolves the article's files and players as the article screen does. */
    private val listener = object : TWXArticleRecyclerPageAdapter.AdapterListener {
        fun file(name: String) = "file://" + File(articleDir, name).absolutePath
        override fun getBackgroundUrl(image: TWXBackgroundImage, scale: Double) = file(image.file)
        // No thumbnail file for any background.
        override fun getTumbUrl(tumb: TWXTumb): File? = null
        override fun getButtonNormalUrl(button: TWXButton) = file(button.normal)
        // A button without a click attribute gets null, as the button in the first test does.
        override fun getButtonClickUrl(button: TWXButton) = button.click?.let { file(it) }
        override fun onButtonClicked(action: TWXAction) { clicked.add(action) }
        override fun getVideoUrlPlayer(movie: TWXMovie) = file(movie.file)
        override fun getSoundUrlPlayer(sound: TWXSound) = file(sound.file)
        override fun onPlay(player: Player?, twxTwixlElement: TWXTwixlElement?) {}
        override fun onPause(player: Player?, twxTwixlElement: TWXTwixlElement?) {}
        override fun onFullscreenClicked(player: TWXMoviePlayer?, twxTwixlElement: TWXTwixlElement?) {}
        // A new player on each call, built on the host activity and kept for release.
        override fun getMovieHolderPlayer(element: TWXTwixlElement?): Player = ExoPlayer.Builder(activity).build().also { players.add(it) }
        // Unbinding always reports true.
        override fun unbindMovieHolderPlayer(element: TWXTwixlElement?) = true
        // Indexes the sequence's image list directly, so an index past its end throws
        // IndexOutOfBoundsException.
        override fun getImageSequenceUrl(sequence: TWXImageSequence, index: Int) = file(sequence.images[index])
        override fun getWebviewUrl(webviewer: TWXWebviewer) = file(webviewer.url)
        // Any exception the page reports fails the test, with the original as the cause.
        override fun onArticlePageException(e: Exception?) { throw AssertionError(e) }
    }

    @Before
    fun host() {
        // setup() drives the activity through create, start and resume, so the launcher is
        // registered and views can be attached.
        activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // The folder sits under the same repository name the adapter is given in showPage, so the
        // article's files land where the page looks for them.
        articleDir = File(activity.filesDir, "AllalinContentRepository/article1").apply { mkdirs() }
    }

    /**
     * A blank 4×4 ARGB bitmap saved as PNG; PNG is lossless, so the quality value 100 is ignored.
     */
    private fun writePng(name: String) = File(articleDir, name).outputStream().use {
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }

    /**
     * Wraps the snippet in an article element with id "a1", so the snippet must be well-formed XML
     * with a page element.
     */
    private fun showPage(pageXml: String): TWXPageCollectionView {
        val document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse("<article id=\"a1\">$pageXml</article>".byteInputStream())
        // Takes only the first page element in document order; each snippet holds one.
        val page = TWXPage.fromXml(document.getElementsByTagName("page").item(0) as org.w3c.dom.Element)

        pager = TWXArticlePageViewPager(activity)
        // Disable requests from page views are ignored here; the webview drag test records them on
        // its own listener.
        val pagerListener = object : TWXViewPager.OnViewPager2Listener {
            override fun onViewPager2Disable(on: Boolean) {}
        }
        val analytics = object : TWXCallbackAnalyticEvent {
            // Stores each event as (event, name), which the button test compares against.
            override fun callback(event: String, name: String?) { events.add(event to name) }
        }
        val webListener = object : TWXWebViewListener {
            override fun onGetCustomVars(url: String, webView: WebView, context: Context) {}
            override fun onSetCustomVars(url: String, context: Context) {}
        }
        // A single-page list, so the page is at position 0.
        val adapter = TWXArticleViewPagerAdapter(activity, activity.launcher, listOf(page), pager, pagerListener, listener,
            analytics, webListener, "AllalinContentRepository", "AllalinFontRepository", false)
        pager.pageViewer2.adapter = adapter
        // A fixed 320×470 root, the same size each snippet declares for its page.
        activity.setContentView(pager.pageViewer2, ViewGroup.LayoutParams(320, 470))
        // Lets layout and posted work run so that getView(0) returns a page whose holders are
        // bound.
        settle()
        // Returns the page's collection view; tests index its holders by element order.
        return adapter.getView(0)
    }

    /**
     * Five rounds of 20 ms on the paused main looper: 100 ms of simulated time, running the tasks
     * that come due in each round.
     */
    private fun settle() = repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }

    /**
     * Unchecked lookup: !! throws NullPointerException when no holder is bound at that position,
     * and the reified cast throws ClassCastException on a different view type.
     */
    private inline fun <reified T> TWXPageCollectionView.holderView(position: Int): T =
        findViewHolderForAdapterPosition(position)!!.itemView as T

    @After
    fun release() = players.forEach { it.release() }

    @Test
    fun backgroundAndButtonOfThePageShowAndTheButtonActionReachesTheListener() {
        writePng("page1.png")
        writePng("next.png")
        val pageView = showPage("""
            <page id="p1" width="320" height="470">
              <background file="page1.png"/>
              <button id="next" x="10" y="400" width="100" height="40" normal="next.png">
                <action url="tp-next-article" analyticsName="next"/>
              </button>
            </page>""")
        // Holder 0 is the background image and holder 1 the button, in the order the snippet lists
        // them.
        val background = pageView.holderView<ImageView>(0)
        // The placeholder is 8×8; the page image comes resized to the page at scale 1.
        fun shownWidth() = (background.drawable as? BitmapDrawable)?.bitmap?.width
        // Polls with real sleeps as well as looper settles, because the image does not reach the
        // view by looper time alone.
        var waited = 0
        // At most 100 rounds of 20 ms sleep, about 2 s of wall time; once the width is 320 the &&
        // skips the increment and the loop ends.
        while (shownWidth() != 320 && waited++ < 100) { Thread.sleep(20); settle() }
        // A drawable that is not a BitmapDrawable gives null and fails here too.
        assertEquals(320, shownWidth())

        // The click must produce both the listener call and the analytics event named by
        // analyticsName.
        pageView.holderView<ImageView>(1).performClick()
        assertEquals(listOf("tp-next-article"), clicked.map { it.url })
        assertEquals(listOf("view-button" to "next"), events)
    }

    @Test
    fun multistateSwitchesToTheNextState() {
        val pageView = showPage("""
            <page id="p1" width="320" height="470">
              <multistate id="ms" x="0" y="0" width="200" height="100" showIndicator="true"
                          indicatorActiveColor="#FF0000" indicatorInactiveColor="#0000FF">
                <state id="s1"/><state id="s2"/>
              </multistate>
            </page>""")
        // Child 1 of the container is taken as the indicator row, with one ImageView dot per
        // state.
        val container = pageView.holderView<TWXMultistateContainer>(0)
        val dots = container.getChildAt(1) as LinearLayout
        fun dotColor(i: Int) = ((dots.getChildAt(i) as ImageView).drawable as ShapeDrawable).paint.color

        // Moves to the second state; settle lets the indicator update.
        container.multistateView.scrollToPosition(1)
        settle()

        // 0xFF0000FF is above Int.MAX_VALUE, so Kotlin reads it as a Long, and toInt wraps it to
        // the negative ARGB int Paint.color returns: opaque #0000FF, the inactive colour on dot 0,
        // while dot 1 shows the active #FF0000.
        assertEquals(0xFF0000FF.toInt(), dotColor(0))
        assertEquals(0xFFFF0000.toInt(), dotColor(1))
    }

    @Test
    fun onlyTheMultistatesStateInViewPlaysAndThePagesPauseReachesIt() {
        val pageView = showPage("""
            <page id="p1" width="320" height="470">
              <multistate id="ms" x="0" y="0" width="200" height="100">
                <state id="s1"><sound id="a" x="0" y="0" width="10" height="10" file="a.mp3" auto="true"/></state>
                <state id="s2"><sound id="b" x="0" y="0" width="10" height="10" file="b.mp3" auto="true"/></state>
              </multistate>
            </page>""")
        // The container's own list of states, one holder per state.
        val states = pageView.holderView<TWXMultistateContainer>(0).multistateView
        // Each state holder's view is itself a page collection view; its element 0 is the state's
        // sound player.
        fun sound(state: Int) = (states.findViewHolderForAdapterPosition(state)!!.itemView as TWXPageCollectionView)
            .holderView<TWXMoviePlayer>(0).player!!
        // Taken before scrolling, while the first state is still bound, and kept as a reference
        // afterwards.
        val first = sound(0)
        // auto="true" makes a state's sound start as soon as the state is shown.
        assertTrue(first.playWhenReady)

        states.scrollToPosition(1)
        settle()
        val second = sound(1)
        assertTrue(second.playWhenReady)
        // Moving to the second state must pause the first state's sound while the second plays.
        assertFalse(first.playWhenReady)

        // Pausing the pager must reach the player of the state now in view.
        pager.onPause()
        assertFalse(second.playWhenReady)
    }

    /** Shows a page holding one web viewer of the article's web/index.html; answers its web view. */
    private fun showWebViewer(): TWXWebView {
        // The page's url attribute, web/index.html, is relative to the article folder.
        File(articleDir, "web").mkdirs()
        File(articleDir, "web/index.html").writeText("<html>hello</html>")
        return showPage("""
            <page id="p1" width="320" height="470">
              <webviewer id="web" x="0" y="0" width="320" height="200" url="web/index.html"/>
            </page>""").holderView<TWXWebView>(0)
    }

    @Test
    fun webViewerLoadsItsFileFromTheArticle() {
        val webView = showWebViewer()

        // The URL the page actually gave the web view, which the host check below inspects.
        val url = Uri.parse(shadowOf(webView).lastLoadedUrl)
        // Asks the page's own WebViewClient what it serves for that URL, using a minimal
        // main-frame GET request without headers.
        val response = shadowOf(webView).webViewClient.shouldInterceptRequest(webView, object : WebResourceRequest {
            override fun getUrl() = url
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })

        assertEquals("appassets.androidplatform.net", url.host)
        // A null response means the client serves nothing for that URL and fails here; otherwise
        // its body must equal the written file.
        assertEquals("<html>hello</html>", response!!.data.bufferedReader().readText())
    }

    @Test
    fun movieGetsAPlayerForItsFile() {
        val pageView = showPage("""
            <page id="p1" width="320" height="470">
              <movie id="m1" x="0" y="0" width="320" height="180" file="movies/clip.mp4" controls="true"/>
            </page>""")
        // The player is taken from the only element on the page; the clip file is never written,
        // so only its URI is checked.
        val player = pageView.holderView<TWXMoviePlayer>(0).player!!

        assertEquals(Uri.fromFile(File(articleDir, "movies/clip.mp4")), player.currentMediaItem!!.localConfiguration!!.uri)
    }

    @Test
    fun webViewWithoutCallbackFinishesAnAnchoredPageAndHandsAHorizontalDragBeforeLoadingToThePager() {
        // Records the negation of each onViewPager2Disable argument, so a true entry is a call
        // with on=false.
        val handedOver = ArrayList<Boolean>()
        // Built directly, not through a page, so it has no URL and no web view callback.
        val webView = TWXWebView(activity, object : TWXWebViewListener {
            override fun onGetCustomVars(url: String, webView: WebView, context: Context) {}
            override fun onSetCustomVars(url: String, context: Context) {}
        }, object : TWXViewPager.OnViewPager2Listener {
            override fun onViewPager2Disable(on: Boolean) { handedOver.add(!on) }
        }, "AllalinContentRepository", "AllalinFontRepository")

        // A drag before any page has loaded: the web view has no URL yet.
        webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        // From (10,10) to (120,12) is 110 px across and 2 px down, a horizontal drag.
        webView.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 120f, 12f, 0))
        // Exactly one call with on=false. The onPageFinished that follows has no assertion: the
        // test passes only if an anchored URL finishes without throwing.
        assertEquals(listOf(true), handedOver)

        // A page with an anchor finishes; like an article web viewer, this one has no web view callback.
        shadowOf(webView).webViewClient.onPageFinished(webView,
            "https://appassets.androidplatform.net/twixlmediacontent/article1/web/index.html#top")
    }

    @Test
    fun pagerSwipesAgainAfterAWebViewerIsZoomedInAndBackOut() {
        val webView = showWebViewer()
        val client = shadowOf(webView).webViewClient

        // Zooming 1 → 1.5 → 2 must leave the pager refusing swipes.
        client.onScaleChanged(webView, 1f, 1.5f)
        client.onScaleChanged(webView, 1.5f, 2f)
        assertFalse(pager.pageViewer2.isUserInputEnabled)

        // Back to scale 1, swipes must be accepted again.
        client.onScaleChanged(webView, 2f, 1f)
        assertTrue(pager.pageViewer2.isUserInputEnabled)
    }
}
