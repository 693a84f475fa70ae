/*
 * Tests TWXDetailCollectionActivity, the pager over a collection's items, against a TWXTestServer.
 * Each test syncs the "patrones" project with a plain host activity as Context and reads the
 * project and a collection from Room. It then starts the pager with them as extras. Pages are
 * found among the fragments by position, views by walking the whole tree with all(), and each wait
 * names what it awaits. In this data "stories" is shown as an article at 0, an image at 1 and a
 * web item at 2.
 */
package com.allalin.articlelibrary.ui.activities.detail

import com.allalin.articlelibrary.waitForMainLooper
import com.allalin.articlelibrary.queryDatabase
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView
import com.allalin.articlelibrary.TWXTestServer
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPage
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageArticle
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageImage
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageWebviewer
import com.allalin.pageslibrary.views.multistate.TWXMultistateContainer
import com.allalin.pageslibrary.views.webview.TWXWebView
import com.google.firebase.provider.FirebaseInitProvider
import com.allalin.pdflibrary.TWXPdfViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The detail pager over a collection of the stand-in server: article pages, TOC, in-page commands and share. */
@RunWith(RobolectricTestRunner::class)
class TWXDetailCollectionActivityTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own host and registers the
     * Firebase provider under the given authority.
     */
    private val host: Activity = Robolectric.buildActivity(Activity::class.java).setup().get().also {
        // Firebase starts from its provider, which the screens' analytics need.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "es.rba.patrones.firebaseinitprovider")
    }

    @After
    fun closeDatabase() = TWXDatabaseHelper.closeDatabase()

    /**
     * Passes the description and the condition on to waitForMainLooper.
     */
    private fun waitFor(what: String, condition: () -> Boolean) = waitForMainLooper(what, done = condition)

    /**
     * Every query here runs with the host as Context.
     */
    private fun <T> query(block: (TWXDatabase) -> T): T = queryDatabase(host, block)

    /**
     * Syncs, then opens the pager on the "stories" collection. setup() drives it to resumed, but
     * it is never made visible.
     */
    private fun open(): TWXDetailCollectionActivity {
        sync()
        // getById is not unwrapped, so a missing collection would go into the intent as null.
        val (project, collection) = query { it.projectsDao()!!.getProjectById("patrones") to it.collectionsDao()!!.getById("stories") }
        val intent = Intent(host, TWXDetailCollectionActivity::class.java)
            .putExtra("project", project).putExtra("collection", collection)
        return Robolectric.buildActivity(TWXDetailCollectionActivity::class.java, intent).setup().get()
    }

    private fun sync() {
        var synced = false
        ApplicationCalls.application(host, "patrones", null, false, object : TWXRetroCallback<Void?>() {
            override fun onResponse(responseCode: Int, data: Void?) { synced = true }
            // A failed sync throws from the callback instead of setting the flag.
            override fun onFailure(error: Throwable?) { throw AssertionError(error) }
        })
        waitFor("the project is synced") { synced }
    }

    /**
     * The view itself followed by all of its descendants, depth first in child order.
     */
    private fun View.all(): List<View> =
        listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else emptyList()

    private val TWXDetailCollectionActivity.pager
        get() = findViewById<androidx.viewpager2.widget.ViewPager2>(com.allalin.articlelibrary.R.id.my_viewpager)

    /**
     * The page fragment whose position matches, or null while the pager has not created it.
     */
    private fun TWXDetailCollectionActivity.page(position: Int) =
        supportFragmentManager.fragments.filterIsInstance<TWXDetailPage>().firstOrNull { it.position == position }

    @Test
    fun theArticleIsDownloadedAndShowsItsElementsItsButtonMovesOnAndSwipingReachesTheWebItem() {
        TWXTestServer(host).use {
            val activity = open()
            // pageNumberCount of 1 marks the article page as built. The as? cast keeps the
            // condition false while page 0 is missing or of another type.
            waitFor("the article page is built") { (activity.page(0) as? TWXDetailPageArticle)?.pageNumberCount == 1 }
            val article = activity.page(0) as TWXDetailPageArticle
            // The list is taken once, so the background wait below checks drawables of these views
            // only, not of views added later.
            val views = article.requireView().all()
            waitFor("the background is drawn") { views.any { it is ImageView && it.drawable != null } }
            assertTrue(views.any { it is TWXMultistateContainer })
            assertTrue(article.requireView().all().any { it is TWXWebView })

            // The button's tp-next-article moves the pager to the image item.
            val button = article.requireView().all().filterIsInstance<ImageView>().first { it.hasOnClickListeners() }
            button.performClick()
            waitFor("the pager shows the image") { activity.pager.currentItem == 1 }
            waitFor("the image page is built") { activity.page(1) is TWXDetailPageImage }

            // Swiping on reaches the web item, shown from its downloaded folder.
            activity.pager.currentItem = 2
            // The web page counts as shown once its web view's URL contains index.html.
            waitFor("the web page loads its index") {
                (activity.page(2) as? TWXDetailPageWebviewer)?.webView?.url?.contains("index.html") == true
            }

            // A tp-previous-article link handled by the activity moves back one page; the looper
            // is idled before the check.
            activity.onLoadURL("tp-previous-article://", null, false)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(1, activity.pager.currentItem)
        }
    }

    @Test
    fun aPageLinkIntoTheShownCollectionMovesThePagerAndAnotherCollectionOpensItsScreen() {
        TWXTestServer(host).use {
            val activity = open()
            waitFor("the article page is built") { activity.page(0) is TWXDetailPageArticle }
            val article = activity.page(0) as TWXDetailPageArticle

            // as a native page button hands on its link
            article.onLoadURL("tp-collection://stories/tides", false)
            // A tp-collection link into the shown collection moves the pager to that item, tides
            // at 2, without starting an activity.
            waitFor("the pager shows the web item") { activity.pager.currentItem == 2 }
            assertNull(shadowOf(activity).nextStartedActivity)

            // A link into the archive collection starts another screen while the pager stays on
            // page 2.
            article.onLoadURL("tp-collection://archive/archive-welcome", false)
            waitFor("the archive opens") { shadowOf(activity).peekNextStartedActivity() != null }
            assertEquals(2, activity.pager.currentItem)
        }
    }

    @Test
    fun anArticleOpenedFromItsCollectionLinkWithTheServerDownShowsTheErrorView() {
        // The sync runs while the server is up; the server is closed before the pager opens.
        TWXTestServer(host).use { sync() }
        val caller = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The result launcher is registered under "detail", and its result is ignored.
        val launcher = caller.activityResultRegistry.register("detail", ActivityResultContracts.StartActivityForResult()) {}
        val (project, home, link) = query { Triple(it.projectsDao()!!.getProjectById("patrones")!!, it.collectionsDao()!!.getById("home"), it.itemDao()!!.getById("link-stories")) }
        // as a tap on the home screen's Stories cell: the navigator prefetches the first article and opens the pager
        TWXNavigator.navigateToContentItem(link, home, project, 0, caller, launcher)
        waitFor("the pager starts") { shadowOf(caller).peekNextStartedActivity() != null }
        // The pager is built from the exact intent the navigator started.
        val activity = Robolectric.buildActivity(TWXDetailCollectionActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()

        // Looks on page 0 for a shown TextView whose text is exactly this message.
        val error = { activity.page(0)?.view?.all().orEmpty().any { it is TextView && it.isShown && it.text == "This item could not be opened." } }
        waitFor("the error view", error)
        // After 2 s of real time and an idle looper, the error text must still be shown.
        Thread.sleep(2000)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("the error view stays", error())
    }

    @Test
    fun theTocListsTheItemsAndATapMovesThePager() {
        TWXTestServer(host).use {
            val activity = open()
            activity.onDetailPageShowTOC()
            // The TOC's RecyclerView is the first child of tocContainer.
            val toc = activity.findViewById<ViewGroup>(com.allalin.articlelibrary.R.id.tocContainer).getChildAt(0) as RecyclerView
            waitFor("the TOC lists the items") { toc.adapter?.itemCount == 3 }
            // Measured and laid out by hand at 600 by 1000 px, since the activity is not made
            // visible. Without a layout no view holders are bound, and
            // findViewHolderForAdapterPosition returns null.
            toc.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
            toc.layout(0, 0, 600, 1000)
            assertNotNull(toc.findViewHolderForAdapterPosition(1))
            // A tap on the second row moves the pager to page 1.
            toc.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            waitFor("the pager moves to the tapped item") { activity.pager.currentItem == 1 }
        }
    }

    @Test
    fun aPdfLinkedFromTheArticleIsDownloadedBesideItAndShown() {
        // The link names the server's address, known only once it runs.
        val data = TWXTestServer.copyOfData()
        TWXTestServer(host, data).use { server ->
            val pdfUrl = server.baseUrl + "reader/3/download/patrones/harbour-guide/harbour-guide.pdf"
            val xml = File(data, "content/harbour-news/article.xml")
            // The copied article XML gets the PDF URL in place of its tp-next-article link, so the
            // article's button opens the PDF. open() syncs the edited copy.
            xml.writeText(xml.readText().replace("tp-next-article://", pdfUrl))
            val activity = open()
            waitFor("the article page is built") { (activity.page(0) as? TWXDetailPageArticle)?.pageNumberCount == 1 }
            val article = activity.page(0) as TWXDetailPageArticle
            article.requireView().all().filterIsInstance<ImageView>().first { it.hasOnClickListeners() }.performClick()

            // Each nextStartedActivity takes one intent off the queue, so the class names are kept
            // to find the PDF viewer among several starts.
            val started = ArrayList<String>()
            waitFor("the PDF viewer opens") {
                shadowOf(activity).nextStartedActivity?.let { started.add(it.component!!.className) }
                TWXPdfViewActivity::class.java.name in started
            }
            // The PDF must sit in the article's local folder and begin with the %PDF signature.
            val pdf = File(article.contentItemLocalFolder, "harbour-guide.pdf")
            assertTrue(pdf.readBytes().copyOfRange(0, 4).contentEquals("%PDF".toByteArray()))
        }
    }
}
