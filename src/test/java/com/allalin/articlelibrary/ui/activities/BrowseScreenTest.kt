/*
 * Drives TWXBrowseCollectionActivity under Robolectric against a TWXTestServer. openRoot syncs the
 * "patrones" project through ApplicationCalls on a plain host activity, reads the stored project
 * and root collection back from Room, and starts the browse screen with them as intent extras.
 * Each test then acts on that screen and checks its views and the database. All waiting goes
 * through settle, so checks run only after the main looper has been driven. Tests that change
 * server data edit a copy from copyOfData that the server is given.
 */
package com.allalin.articlelibrary.ui.activities

import com.allalin.articlelibrary.runMainLooper
import com.allalin.articlelibrary.queryDatabase
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
import com.allalin.articlelibrary.Firebase
import com.allalin.articlelibrary.Screens
import com.allalin.articlelibrary.TWXTestServer
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity
import com.allalin.articlelibrary.ui.activities.loading.fragment.TWXDownloadProgressFragment
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.allalin.articlelibrary.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.time.Duration

/**
 * The browse screen of the root collection, with the publication synced from the stand-in
 * server: its styled items, an item tap, the hamburger menu and the tab bar, pull to refresh, the
 * error banner of a failed sync and a long press that takes a collection offline.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class BrowseScreenTest {

    /**
     * Every wait in this class comes here: runMainLooper gets the limit in seconds, a 50 ms step
     * and the stop condition. The default condition is always false, so a call without one gives
     * runMainLooper nothing to stop on but the limit.
     */
    private fun settle(seconds: Int = 5, done: () -> Boolean = { false }) {
        runMainLooper(seconds, Duration.ofMillis(50), done)
    }

    @Before
    fun closeTheLastTestsDatabase() {
        TWXDatabaseHelper.closeDatabase()
    }

    @After
    fun closeDatabase() {
        TWXDatabaseHelper.closeDatabase()
    }

    /**
     * Shortcut to the shared queryDatabase helper with the activity as Context. Every DAO lookup
     * in these tests unwraps with !!, so a missing row fails the test with a NullPointerException.
     */
    private fun <T> query(activity: Activity, block: (TWXDatabase) -> T): T = queryDatabase(activity, block)

    /**
     * Syncs the project and opens its root collection in the browse screen. It returns once the
     * welcome item's title is on screen, or once the 10 s limit is used up.
     */
    private fun openRoot(): TWXBrowseCollectionActivity {
        Firebase.startForTests()
        // A plain, set-up activity serves only as the Context for the sync call and the queries;
        // the browse screen is started later with an explicit intent.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        var synced = false
        // Both callbacks set the flag, so a failed sync ends the wait as early as a successful
        // one. The failure shows up only when a lookup below finds nothing and its !! throws.
        ApplicationCalls.application(host, "patrones", null, false, object : TWXRetroCallback<Void?>() {
            override fun onResponse(responseCode: Int, data: Void?) { synced = true }
            override fun onFailure(error: Throwable?) { synced = true }
        })
        settle(30) { synced }
        // The project and root travel to the screen as intent extras, beside show.back.button set
        // to false for the root.
        val project = query(host) { it.projectsDao()!!.getProjectById("patrones")!! }
        val root = query(host) { it.collectionsDao()!!.getRoot("patrones")!! }
        val intent = Intent(host, TWXBrowseCollectionActivity::class.java)
            .putExtra("project", project).putExtra("collection", root).putExtra("show.back.button", false)
        // setup() drives the activity through its lifecycle to resumed before the views are read.
        val activity = Robolectric.buildActivity(TWXBrowseCollectionActivity::class.java, intent).setup().visible().get()
        // The welcome item's title among the visible texts marks the root's list as bound.
        settle(10) { Screens.visibleTexts(activity.window.decorView).contains("Welcome aboard") }
        return activity
    }

    @Test
    fun rootCollectionShowsItsStyledItemsAndATapOpensTheItem() {
        // use closes the server when the block ends, even after a failed assertion.
        TWXTestServer(org.robolectric.RuntimeEnvironment.getApplication()).use {
            val activity = openRoot()
            Screens.png(activity, "browse-root")
            val texts = Screens.visibleTexts(activity.window.decorView)
            // The message is the full list of visible texts, so a failure shows what was on
            // screen.
            assertTrue(texts.toString(), texts.contains("Welcome aboard"))

            // the article opens in the detail pager, as TWXNavigator.navigateToContentItem routes it
            val item = query(activity) { it.itemDao()!!.getById("welcome")!! }
            // Calls the screen's item handler directly instead of tapping a cell, then waits until
            // an activity start is queued.
            activity.onContentItemClicked(item)
            settle(5) { shadowOf(activity).peekNextStartedActivity() != null }
            // nextStartedActivity takes the intent off Robolectric's queue, unlike
            // peekNextStartedActivity in the wait above.
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(TWXDetailCollectionActivity::class.java.name, started.component!!.className)
            assertEquals("welcome", started.getParcelableExtra<com.allalin.articlelibrary.data.room.models.TWXContentItem>("contentItem")!!.id)
        }
    }

    @Test
    fun hamburgerMenuOpensWithItsCollectionAndTheTabBarShowsItsItems() {
        TWXTestServer(org.robolectric.RuntimeEnvironment.getApplication()).use {
            val activity = openRoot()
            val menu = shadowOf(activity).optionsMenu
            // Selects the options item whose id is 6, then waits for the screen's isDrawerOpen to
            // turn true.
            activity.onOptionsItemSelected(menu.findItem(6))
            settle(5) { activity.isDrawerOpen }
            Screens.png(activity, "browse-menu")
            // Only the hamburger container's texts are collected, so the check is that the drawer
            // shows something, not which entries.
            val hamburger = activity.activityBrowseBinding.hamburgerContainer
            val menuTexts = Screens.visibleTexts(hamburger)
            assertTrue(menuTexts.toString(), menuTexts.isNotEmpty())

            val bar = activity.activityBrowseBinding.bottomNavigation
            assertEquals(View.VISIBLE, bar.visibility)
            // The bottom bar must be visible and hold exactly three menu items for this data.
            assertEquals(3, bar.menu.size())
        }
    }

    @Test
    fun anItemWithoutTheImageOfItsStylesImageLayerStillShows() {
        // the "cell" style shows the "cover" image; the welcome item has none
        val data = TWXTestServer.copyOfData()
        val items = File(data, "items.json")
        // The replacement needs the exact key order and spacing in items.json. If the text
        // differs, replaceFirst changes nothing and the hasImage assertion below fails.
        items.writeText(items.readText().replaceFirst("\"content\": \"welcome\", \"cover\": \"cover-welcome.png\",", "\"content\": \"welcome\","))
        TWXTestServer(RuntimeEnvironment.getApplication(), data).use {
            val activity = openRoot()
            // Confirms that the edit reached the database before checking that the title still
            // renders.
            assertTrue(query(activity) { !it.itemDao()!!.getById("welcome")!!.hasImage("cover") })
            val texts = Screens.visibleTexts(activity.window.decorView)
            assertTrue(texts.toString(), texts.contains("Welcome aboard"))
        }
    }

    @Test
    fun theBarIsStyledOnceTheCustomSidebarIconIsInTheMenu() {
        TWXTestServer(RuntimeEnvironment.getApplication()).use {
            // the project's sidebarIcon (icon-menu.png) becomes the hamburger item's icon
            val activity = openRoot()
            // The item is found by TWXActivityKit.K_HAMBURGER_MENU_ID; its icon may still be null
            // at first, so the test waits up to 10 s for it.
            val hamburger = shadowOf(activity).optionsMenu.findItem(TWXActivityKit.K_HAMBURGER_MENU_ID)
            settle(10) { hamburger.icon != null }
            assertTrue(hamburger.icon != null)

            // a reload sets the plain title again, then styles it in the nav bar's foreground color
            activity.reloadData()
            // Waits until the title has turned from plain text into a Spanned.
            settle(5) { activity.supportActionBar!!.title is Spanned }
            val title = activity.supportActionBar!!.title
            assertTrue("$title is not styled", title is Spanned)
            // single() fails unless exactly one foreground span is on the title, and that span
            // must carry Color.WHITE.
            val colors = (title as Spanned).getSpans(0, title.length, ForegroundColorSpan::class.java)
            assertEquals(Color.WHITE, colors.single().foregroundColor)

            // a light status bar, with dark icons, is seen as such
            activity.window.insetsController!!.setSystemBarsAppearance(APPEARANCE_LIGHT_STATUS_BARS, APPEARANCE_LIGHT_STATUS_BARS)
            assertTrue(TWXActivityKit.getSystemUIDark(activity))
        }
    }

    /** Pulls the screen's SwipeRefreshLayout: the listener the screen installed. */
    private fun pullToRefresh(activity: TWXBrowseCollectionActivity) {
        // Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh on it, so
        // no swipe gesture or spinner is involved. If the library renames that field,
        // getDeclaredField throws NoSuchFieldException.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(activity.activityBrowseBinding.swipeRefreshLayout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun pullToRefreshSyncsAgainAndShowsTheServersChange() {
        // The copy is kept in a variable so that items.json can be edited after the first sync, in
        // the directory the server was given.
        val data = TWXTestServer.copyOfData()
        TWXTestServer(RuntimeEnvironment.getApplication(), data).use {
            val activity = openRoot()
            val items = File(data, "items.json")
            // Renames the welcome title on the server side only; the screen keeps the old title
            // until a refresh syncs again.
            items.writeText(items.readText().replace("\"Welcome aboard\"", "\"Welcome back aboard\""))

            pullToRefresh(activity)
            settle(30) { Screens.visibleTexts(activity.window.decorView).contains("Welcome back aboard") }
            val texts = Screens.visibleTexts(activity.window.decorView)
            assertTrue(texts.toString(), texts.contains("Welcome back aboard"))
            // The database is checked as well as the screen, so the sync must have stored the new
            // title, not only drawn it.
            assertEquals("Welcome back aboard", query(activity) { it.itemDao()!!.getById("welcome")!!.title })
        }
    }

    @Test
    fun failedSyncShowsTheErrorBanner() {
        // the server stops once the root screen has synced
        val activity = TWXTestServer(RuntimeEnvironment.getApplication()).use { openRoot() }
        // use closed the server as openRoot returned, so the activity outlives it. After the
        // successful first sync the banner starts hidden.
        val banner = activity.findViewById<View>(R.id.info_container)
        assertEquals(View.GONE, banner.visibility)

        // This refresh can reach no server; the banner must turn visible within 10 s with a
        // non-empty message.
        pullToRefresh(activity)
        settle(10) { banner.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, banner.visibility)
        assertTrue(activity.findViewById<TextView>(R.id.info_text).text.isNotEmpty())
    }

    @Test
    fun longPressOnAnAtomicCollectionsItemDownloadsItWithProgress() {
        TWXTestServer(RuntimeEnvironment.getApplication()).use {
            val activity = openRoot()
            // the cell of the link to the atomic archive, long-pressed
            fun longPress(): Boolean {
                // FIND_VIEWS_WITH_TEXT matches views whose text contains "Archive", ignoring case.
                // first() throws if none is found.
                val title = ArrayList<View>()
                activity.activityBrowseBinding.contentFrame.findViewsWithText(title, "Archive", View.FIND_VIEWS_WITH_TEXT)
                var cell: View = title.first()
                // Climbs from the title to the nearest long-clickable ancestor. Above the decor
                // view the parent is not a View, and the cast throws.
                while (!cell.isLongClickable) cell = cell.parent as View
                // performLongClick returns whether a listener handled the press, which the test
                // asserts.
                return cell.performLongClick()
            }
            // the progress shows while the download runs, and goes once it is done
            var progressShown = 0
            // Counts resumes of the visible TWXDownloadProgressFragment tagged "archive". false
            // registers for this manager's own fragments only, not nested ones.
            activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                    if (f is TWXDownloadProgressFragment && f.tag == "archive" && f.isVisible) progressShown++
                }
            }, false)
            // The progress fragment by its tag, or null once it has been removed.
            fun progress() = activity.supportFragmentManager.findFragmentByTag("archive")
            assertTrue(longPress())
            // Waits until the progress has shown exactly once and is gone again.
            settle(30) { progressShown == 1 && progress() == null }
            assertEquals(1, progressShown)
            assertNull(progress())
            // After the download the collection is marked offline, and both of its items report
            // isDownloaded.
            assertTrue(query(activity) { it.collectionsDao()!!.getById("archive")!!.isOffline })
            val items = query(activity) { db -> listOf("harbour-guide", "archive-welcome").map { db.itemDao()!!.getById(it)!! } }
            assertTrue(items.all { it.isDownloaded(activity) })

            // so it does for a second long press
            assertTrue(longPress())
            // The second long press must show and remove the progress again, bringing the count to
            // exactly 2.
            settle(10) { progressShown == 2 && progress() == null }
            assertEquals(2, progressShown)
            assertNull(progress())
        }
    }
}
