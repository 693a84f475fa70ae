/*
 * Robolectric tests that start TWXPdfViewActivity on a PDF copied from the test resources into
 * filesDir, then drive its menu, lists, search and taps and read the page counter. Each start
 * passes the reader options and extras through a Parcel, so the activity gets an unparcelled copy
 * of RecordingHandler made by CREATOR, not the instance the test built. That is why the handler
 * writes what it receives into companion fields: every copy shares them, and setUp clears them
 * before each test. Screens are read only after idling the main looper, and lists only after
 * rowTexts lays them out.
 */
package com.allalin.pdflibrary

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.allalin.pdflibrary.handler.TWXPdfIHandler
import com.allalin.pdflibrary.models.TWXPdfReaderOptions
import com.foxit.sdk.PDFException
import com.foxit.sdk.PDFViewCtrl
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The PDF viewer on a three-page text PDF with two bookmarks and a web link (src/test/resources/pdf/sample.pdf). */
@RunWith(RobolectricTestRunner::class)
class TWXPdfViewActivityTest {

    /** Records what the viewer hands to the app (in the companion: the handler travels parcelled). */
    class RecordingHandler : TWXPdfIHandler {
        /**
         * Any PDF error the viewer reports fails the test, with the error as its cause.
         */
        override fun onPDFException(e: PDFException, context: Context) = throw AssertionError(e)
        override fun onOverviewPressed() {}
        override fun onAnalyticEvent(activity: Activity, collectionId: String, contentItemId: String, page: Int, firebaseAnalytics: FirebaseAnalytics?) {}
        /**
         * Stored in the companion, so the test sees it whichever unparcelled copy the activity
         * called.
         */
        override fun onShareButtonClicked(activity: Activity, path: String?) { sharedPath = path }
        override fun onPageChanged(oldPage: Int, newPage: Int) {}
        override fun onPagePressed() {}
        override fun onSearchTextUpdate() {}
        override fun onBookmarkPressed() {}
        /**
         * Only the URL is kept; the context, view and launcher are ignored.
         */
        override fun onLinkClicked(url: String, context: Context, pdfViewCtrl: PDFViewCtrl, launcher: androidx.activity.result.ActivityResultLauncher<Intent>) { linkUrl = url }
        override fun describeContents() = 0
        /**
         * Writes nothing, and CREATOR builds a fresh handler, so a parcel round trip carries no
         * state.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {}

        companion object {
            var sharedPath: String? = null
            var linkUrl: String? = null

            @JvmField
            val CREATOR = object : Parcelable.Creator<RecordingHandler> {
                override fun createFromParcel(source: Parcel) = RecordingHandler()
                override fun newArray(size: Int) = arrayOfNulls<RecordingHandler>(size)
            }
        }
    }

    /**
     * The application context, used for files, options and intents.
     */
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var path: String

    @Before
    fun setUp() {
        val file = File(context.filesDir, "sample.pdf")
        // The resource must exist on the test classpath, or the !! throws NullPointerException.
        javaClass.getResourceAsStream("/pdf/sample.pdf")!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        path = file.path
        // These statics outlive each test instance, so they are cleared before every test.
        RecordingHandler.sharedPath = null
        RecordingHandler.linkUrl = null
    }

    /** Starts the viewer with the extras TWXNavigator.navigateToPDFController puts in. */
    private fun start(): TWXPdfViewActivity {
        val options = TWXPdfReaderOptions(context, path, "Sample", "")
        // Asks for the first page; a saved read position can still override it.
        options.setPage(0)
        options.setHandler(RecordingHandler())
        val intent = Intent(context, TWXPdfViewActivity::class.java)
            .putExtra("com.allalin.EXTRA_PDF_OPTIONS", options)
            .putExtra("extraPdfCollectionId", "collection")
            .putExtra("extraPdfContentItemId", "item")
            .putExtra("savePdfReadPosition", true)
        // through a parcel, as startActivity hands it on
        val parcel = Parcel.obtain()
        // The parcel position is rewound before reading, so createFromParcel rebuilds the intent,
        // and with it the options and handler, from the start.
        intent.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val activity = Robolectric.buildActivity(TWXPdfViewActivity::class.java, Intent.CREATOR.createFromParcel(parcel)).setup().get()
        // 100 ms of main-looper time, so the first page is shown before the test reads it.
        idle()
        return activity
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun TWXPdfViewActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Lays the list out and returns the texts of its rows' view with the given id. */
    private fun rowTexts(list: RecyclerView, id: Int): List<String> {
        // An exact 1080×1920 measure and layout make the RecyclerView create its rows; only rows
        // that fit are children, so the result covers the visible rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }
    }

    @Test
    fun showsTheDocumentAndItsOverview() {
        val activity = start()
        assertTrue(activity.currentFragment is TWXViewFragment)
        // The counter is one-based: page index 0 reads "1 / 3".
        assertEquals("1 / 3", activity.text(R.id.page_numbering))

        shadowOf(activity).clickMenuItem(R.id.action_overview)
        idle()
        assertTrue(activity.currentFragment is TWXPageFragment)
        val pages = activity.findViewById<RecyclerView>(R.id.list)
        // One row per page, each labelled with its page number.
        assertEquals(listOf("1", "2", "3"), rowTexts(pages, R.id.page_number))

        // Tapping the second row leaves the overview and jumps to page 2.
        pages.getChildAt(1).performClick()
        idle()
        assertTrue(activity.currentFragment is TWXViewFragment)
        assertEquals("2 / 3", activity.text(R.id.page_numbering))
    }

    @Test
    fun tocListsTheBookmarksAndTheReadPageComesBack() {
        val activity = start()
        shadowOf(activity).clickMenuItem(R.id.action_toc)
        val toc = activity.findViewById<RecyclerView>(R.id.tocView)
        assertEquals(View.VISIBLE, toc.visibility)
        // Bookmarks are listed in the PDF's order with their target pages.
        assertEquals(listOf("Chapter One", "Chapter Two"), rowTexts(toc, R.id.txt_title))
        assertEquals(listOf("Page 1", "Page 3"), rowTexts(toc, R.id.txt_page))

        // Choosing the second bookmark hides the list and jumps to page 3.
        toc.getChildAt(1).performClick()
        idle()
        assertEquals(View.GONE, toc.visibility)
        assertEquals("3 / 3", activity.text(R.id.page_numbering))
        activity.finish()

        // The new activity again asks for page 0, but with savePdfReadPosition set it reopens at
        // the last read page, 3.
        assertEquals("3 / 3", start().text(R.id.page_numbering))
    }

    @Test
    fun searchListsThePageOfAWordAndOpensIt() {
        val activity = start()
        // Drives the search as if the user typed the word.
        activity.onQueryTextChange("harbours")
        Thread.sleep(600) // the debounce compares against the wall clock
        val results = activity.findViewById<RecyclerView>(R.id.list)
        // Up to 100 rounds, each advancing the looper by 1 s and then sleeping 20 ms in real time,
        // until the result list shows.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
            if (results.visibility == View.VISIBLE) break
            Thread.sleep(20)
        }
        // One hit: the word appears only on page 2, and the row shows that page's text.
        assertEquals(listOf("2"), rowTexts(results, R.id.page_number))
        assertEquals(listOf("The second page talks about harbours"), rowTexts(results, R.id.page_text))

        results.getChildAt(0).performClick()
        idle()
        // Opening a hit hides the list and jumps to its page.
        assertEquals(View.GONE, results.visibility)
        assertEquals("2 / 3", activity.text(R.id.page_numbering))
    }

    @Test
    fun shareHandsTheFileToTheApp() {
        val activity = start()
        shadowOf(activity).clickMenuItem(R.id.action_share)
        // The share action hands over the path of the opened file itself.
        assertEquals(path, RecordingHandler.sharedPath)
    }

    @Test
    fun aTappedWebLinkReachesTheAppWithItsOtherEscapesKept() {
        // The PDF view is the first child of the viewer container.
        val view = start().findViewById<ViewGroup>(R.id.pdfviewer).getChildAt(0) as PDFViewCtrl
        // page 1's link covers the middle of the page, which is fitted into the view and centred
        val x = view.width / 2f
        val y = view.height / 2f
        // A down and an up 50 ms apart at the same point form a single tap.
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the double-tap timeout
        // The URL must arrive with its literal space, its plus and its %2C escape just as the PDF
        // gives them.
        assertEquals("https://example.com/a b+c%2C.html", RecordingHandler.linkUrl)
    }
}
