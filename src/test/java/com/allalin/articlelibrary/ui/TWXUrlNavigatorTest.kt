/*
 * Follows in-app links through TWXUrlNavigator and checks the screens they lead to, with the
 * project synced from TWXTestServer before each test. follow starts a link and returns the intent
 * the host recorded; the test then builds that activity itself and polls until its
 * TWXCollectionView shows items. The search test also downloads the search database and closes the
 * server, so its last results can only come from the device.
 */
package com.allalin.articlelibrary.ui

import com.allalin.articlelibrary.waitForMainLooper
import com.allalin.articlelibrary.queryDatabase
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.allalin.articlelibrary.R
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.allalin.articlelibrary.TWXTestServer
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.download.models.IProjectResourcesDownloadListener
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.ui.activities.collection.downloads.TWXDownloadsActivity
import com.allalin.articlelibrary.ui.activities.collection.library.TWXLibraryActivity
import com.allalin.articlelibrary.ui.activities.collection.search.TWXSearchActivity
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity
import com.allalin.articlelibrary.ui.collection.TWXCollectionView
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Links from content (TWXUrlNavigator) to the search, library and downloads screens, a
 * collection and the mail app, with the publication synced from the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class TWXUrlNavigatorTest {

    private val host: AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private lateinit var server: TWXTestServer
    private lateinit var project: TWXProject
    private lateinit var launcher: ActivityResultLauncher<Intent>

    @Before
    fun syncPublication() {
        // The platform creates the manifest's providers; Robolectric only on demand
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "es.rba.patrones.firebaseinitprovider")
        server = TWXTestServer(host)
        // The wait ends on success or failure alike; the !! on the project lookup then fails setup
        // if the sync stored nothing.
        var done = false
        ApplicationCalls.application(host, "patrones", null, false, object : TWXRetroCallback<Void?>() {
            override fun onResponse(responseCode: Int, data: Void?) { done = true }
            override fun onFailure(error: Throwable?) { done = true }
        })
        waitFor { done }
        project = query { it.projectsDao()!!.getProjectById("patrones")!! }
        launcher = host.activityResultRegistry.register("test", ActivityResultContracts.StartActivityForResult()) { }
    }

    @After
    fun stopServer() {
        server.close()
        TWXDatabaseHelper.closeDatabase()
    }

    private fun waitFor(condition: () -> Boolean) = waitForMainLooper("timed out", 20, Duration.ofMillis(100), condition)

    /** Room refuses the main thread, which is the test's thread. */
    private fun <T> query(block: (TWXDatabase) -> T): T = queryDatabase(host, block)

    /** Follows a link as a content item of the home collection does; returns the screen started. */
    private fun follow(url: String): Intent {
        val home = query { it.collectionsDao()!!.getRoot("patrones") }
        TWXUrlNavigator(url, host, launcher, project, home).start()
        // Waits until the navigator has asked the host to start something, then takes that intent
        // off the queue so the next call sees a fresh one.
        waitFor { shadowOf(host).peekNextStartedActivity() != null }
        return shadowOf(host).nextStartedActivity
    }

    private fun collectionViewOf(activity: AppCompatActivity): TWXCollectionView? {
        // Searches the view tree depth first and returns the first TWXCollectionView, or null if
        // the screen has none yet; callers poll on it while the screen loads.
        fun find(view: View): TWXCollectionView? = view as? TWXCollectionView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        return find(activity.window.decorView)
    }

    /**
     * Fails through !! if the view or its adapter is not set, so callers only use it after waiting
     * for items.
     */
    private fun shownTitles(view: TWXCollectionView?): List<String?> = view!!.adapter!!.items.map { it.item!!.title }

    private fun typeInto(activity: TWXSearchActivity, text: String) {
        // The text field is taken as the first child of the search view; setting its text is what
        // starts a search in this test.
        val field = activity.findViewById<ViewGroup>(R.id.my_search_view).getChildAt(0) as EditText
        field.setText(text)
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun searchLinkOpensSearchThatFindsItemsOnlineAndInTheSearchDatabase() {
        val intent = follow("tp-search://")
        assertEquals(TWXSearchActivity::class.java.name, intent.component!!.className)
        val search = Robolectric.buildActivity(TWXSearchActivity::class.java, intent).setup().get()
        // A set empty view is taken as the sign that the search screen has finished setting up.
        waitFor { search.collectionView!!.emptyView != null }

        // no search database yet: the server's search answers, sorted by title (title-asc)
        typeInto(search, "harbour")
        waitFor { search.collectionView!!.adapter?.items?.isNotEmpty() == true }
        // Two of the five titles lack the word, so the server's search matches more than titles;
        // the list is in title order.
        assertEquals(listOf("Harbour guide", "News from the harbour", "The first crossing", "Welcome aboard", "Welcome, first edition"),
            shownTitles(search.collectionView))

        typeInto(search, "zeppelin")
        // With no match the empty view becomes visible and shows its message.
        waitFor { search.collectionView!!.emptyView!!.visibility == View.VISIBLE }
        assertTrue(texts(search.collectionView!!.emptyView!!).contains("Nothing found"))

        // with the downloaded search database the search runs on the device, without the server
        var downloaded = false
        TWXDownloadManager.getJobManager(host)!!.addSearchDBJob("patrones", object : IProjectResourcesDownloadListener {
            // Only progress of exactly 100 marks the download as done; errors are ignored and
            // leave the wait to time out.
            override fun onProgress(progress: Int) { downloaded = progress == 100 }
            override fun onError(errorCode: Int, throwable: Throwable?) {}
            override fun onNothingChanged() {}
        })
        // Both the finished download and canSearch must hold before the server goes away.
        waitFor { downloaded && TWXDatabaseHelper.canSearch(host, project) }
        // With the server closed, any results from here on come from the search database on the
        // device.
        server.close()
        typeInto(search, "photograph")
        // Waits for the empty view to hide, which means results are in.
        waitFor { search.collectionView!!.emptyView!!.visibility != View.VISIBLE }
        assertEquals(listOf("News from the harbour", "The lighthouse at dusk"), shownTitles(search.collectionView))
    }

    @Test
    fun libraryLinkShowsTheItemsOfTheFreeCollections() {
        val intent = follow("tp-library://")
        val library = Robolectric.buildActivity(TWXLibraryActivity::class.java, intent).setup().get()
        // The library screen loads on its own; the test waits until its collection view holds
        // items.
        waitFor { collectionViewOf(library)?.adapter?.items?.isNotEmpty() == true }
        val titles = shownTitles(collectionViewOf(library))
        assertTrue(titles.containsAll(listOf("Welcome aboard", "News from the harbour", "Harbour guide")))
        // containsAll allows other items too, while this one title must be absent.
        assertFalse(titles.contains("The keeper's logbook"))
    }

    @Test
    fun downloadsLinkShowsTheItemsOfTheOfflineCollections() {
        // Marks the archive collection offline with raw SQL on the writable database, inside query
        // so it runs off the main thread.
        query { it.openHelper.writableDatabase.execSQL("UPDATE collections SET is_offline = 1 WHERE id = ?", arrayOf("archive")) }
        val intent = follow("tp-downloads://")
        val downloads = Robolectric.buildActivity(TWXDownloadsActivity::class.java, intent).setup().get()
        waitFor { collectionViewOf(downloads)?.adapter?.items?.isNotEmpty() == true }
        // Sorted before comparing, as the screen's order is not part of the check.
        assertEquals(listOf("Harbour guide", "Welcome, first edition"), shownTitles(collectionViewOf(downloads)).sortedBy { it })
    }

    @Test
    fun collectionLinkOpensThatCollection() {
        val intent = follow("tp-collection://stories")
        // A collection link goes to the detail screen and carries the collection as a parcelable
        // extra named collection.
        assertEquals(TWXDetailCollectionActivity::class.java.name, intent.component!!.className)
        assertEquals("stories", intent.getParcelableExtra("collection", TWXCollection::class.java)!!.id)
    }

    @Test
    fun mailLinkHandsAnEmailToAndroid() {
        // follow returns the chooser; the mail intent is inside it.
        val chooser = follow("mailto:desk@harbour-gazette.example?subject=Tides")
        val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals(listOf("desk@harbour-gazette.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        // The address in the mailto link becomes EXTRA_EMAIL and its subject parameter becomes
        // EXTRA_SUBJECT.
        assertEquals("Tides", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }
}
