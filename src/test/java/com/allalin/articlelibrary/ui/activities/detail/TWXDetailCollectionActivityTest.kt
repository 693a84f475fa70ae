package com.allalin.articlelibrary.ui.activities.detail

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.allalin.articlelibrary.TWXTestServer
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPage
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageArticle
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageImage
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageWebviewer
import com.allalin.pageslibrary.views.multistate.TWXMultistateContainer
import com.allalin.pageslibrary.views.webview.TWXWebView
import com.google.firebase.provider.FirebaseInitProvider
import com.allalin.pdflibrary.TWXPdfViewActivity
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.Executors

/** The detail pager over a collection of the stand-in server: article pages, TOC, in-page commands and share. */
@RunWith(RobolectricTestRunner::class)
class TWXDetailCollectionActivityTest {

    private val host: Activity = Robolectric.buildActivity(Activity::class.java).setup().get().also {
        // Firebase starts from its provider, which the screens' analytics need.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "es.rba.patrones.firebaseinitprovider")
    }

    @After
    fun closeDatabase() = TWXDatabaseHelper.closeDatabase()

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(what, condition())
    }

    private fun <T> query(block: (TWXDatabase) -> T): T {
        val executor = Executors.newSingleThreadExecutor()
        try {
            return executor.submit<T> { block(TWXDatabaseHelper.getDatabase(host)!!) }.get()
        } finally {
            executor.shutdown()
        }
    }

    /** The stories collection with its article in the page engine's package format, and a web item after the image. */
    private fun data(): File {
        val data = TWXTestServer.copyOfData()
        val items = File(data, "items.json")
        val list = JSONArray(items.readText())
        for (i in 0 until list.length()) {
            val item = list.getJSONObject(i)
            if (item.getString("id") == "harbour-news") item.put("contentType", "indesign-article")
        }
        list.put(org.json.JSONObject().put("id", "tides").put("name", "tides").put("title", "Tides").put("collectionId", "stories")
            .put("cellStyleId", "cell").put("contentType", "embedded-webviewer").put("content", "tides").put("isFree", true).put("sortOrder", 3))
        items.writeText(list.toString())
        File(data, "content/tides").mkdirs()
        File(data, "content/tides/index.html").writeText("<html><body>High tide at noon</body></html>")
        val article = File(data, "content/harbour-news")
        File(article, "web").mkdirs()
        File(article, "web/index.html").writeText("<html><body>Tides</body></html>")
        File(article, "article.xml").writeText("""
            <article id="harbour-news">
              <page id="p1" width="384" height="512">
                <background file="page1.png"/>
                <button id="next" x="264" y="448" width="96" height="40" normal="state1.png">
                  <action url="tp-next-article://" analyticsName="next"/>
                </button>
                <multistate id="photos" x="112" y="280" width="160" height="120">
                  <state><background file="state1.png"/></state>
                  <state><background file="state2.png"/></state>
                </multistate>
                <webviewer id="tides" x="0" y="0" width="384" height="100" url="web/index.html"/>
              </page>
            </article>""".trimIndent())
        return data
    }

    private fun open(): TWXDetailCollectionActivity {
        var synced = false
        ApplicationCalls.application(host, "patrones", null, false, object : TWXRetroCallback<Void?>() {
            override fun onResponse(responseCode: Int, data: Void?) { synced = true }
            override fun onFailure(error: Throwable?) { throw AssertionError(error) }
        })
        waitFor("the project is synced") { synced }
        val (project, collection) = query { it.projectsDao()!!.getProjectById("patrones") to it.collectionsDao()!!.getById("stories") }
        val intent = Intent(host, TWXDetailCollectionActivity::class.java)
            .putExtra("project", project).putExtra("collection", collection)
        return Robolectric.buildActivity(TWXDetailCollectionActivity::class.java, intent).setup().get()
    }

    private fun View.all(): List<View> =
        listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else emptyList()

    private val TWXDetailCollectionActivity.pager
        get() = findViewById<androidx.viewpager2.widget.ViewPager2>(com.allalin.articlelibrary.R.id.my_viewpager)

    private fun TWXDetailCollectionActivity.page(position: Int) =
        supportFragmentManager.fragments.filterIsInstance<TWXDetailPage>().firstOrNull { it.position == position }

    @Test
    fun theArticleIsDownloadedAndShowsItsElementsItsButtonMovesOnAndSwipingReachesTheWebItem() {
        TWXTestServer(host, data()).use {
            val activity = open()
            waitFor("the article page is built") { (activity.page(0) as? TWXDetailPageArticle)?.pageNumberCount == 1 }
            val article = activity.page(0) as TWXDetailPageArticle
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
            waitFor("the web page loads its index") {
                (activity.page(2) as? TWXDetailPageWebviewer)?.webView?.url?.contains("index.html") == true
            }

            activity.onLoadURL("tp-previous-article://", null, false)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(1, activity.pager.currentItem)
        }
    }

    @Test
    fun theTocListsTheItemsAndATapMovesThePager() {
        TWXTestServer(host, data()).use {
            val activity = open()
            activity.onDetailPageShowTOC()
            val toc = activity.findViewById<ViewGroup>(com.allalin.articlelibrary.R.id.tocContainer).getChildAt(0) as RecyclerView
            waitFor("the TOC lists the items") { toc.adapter?.itemCount == 3 }
            toc.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
            toc.layout(0, 0, 600, 1000)
            assertNotNull(toc.findViewHolderForAdapterPosition(1))
            toc.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            waitFor("the pager moves to the tapped item") { activity.pager.currentItem == 1 }
        }
    }

    @Test
    fun aPdfLinkedFromTheArticleIsDownloadedBesideItAndShown() {
        val data = data()
        TWXTestServer(host, data).use { server ->
            val pdfUrl = server.baseUrl + "reader/3/download/patrones/harbour-guide/harbour-guide.pdf"
            val xml = File(data, "content/harbour-news/article.xml")
            xml.writeText(xml.readText().replace("tp-next-article://", pdfUrl))
            val activity = open()
            waitFor("the article page is built") { (activity.page(0) as? TWXDetailPageArticle)?.pageNumberCount == 1 }
            val article = activity.page(0) as TWXDetailPageArticle
            article.requireView().all().filterIsInstance<ImageView>().first { it.hasOnClickListeners() }.performClick()

            val started = ArrayList<String>()
            waitFor("the PDF viewer opens") {
                shadowOf(activity).nextStartedActivity?.let { started.add(it.component!!.className) }
                TWXPdfViewActivity::class.java.name in started
            }
            val pdf = File(article.contentItemLocalFolder, "harbour-guide.pdf")
            assertTrue(pdf.readBytes().copyOfRange(0, 4).contentEquals("%PDF".toByteArray()))
        }
    }
}
