/*
 * Exercises removing the offline copy of the "archive" collection from
 * TWXBrowseCollectionActivity. The single test syncs the project and takes the archive offline
 * through TWXDownloadManager, while a TWXDownloadSubscribe subscriber waits for completion. It
 * then opens the browse screen on that collection and confirms the removal in the dialog. Finally
 * it checks the collection's flag, the items' files and their stored disk usage, and toggles once
 * more. The database is closed before and after the test.
 */
package com.allalin.articlelibrary.ui.activities

import com.allalin.articlelibrary.runMainLooper
import com.allalin.articlelibrary.queryDatabase
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.allalin.articlelibrary.Firebase
import com.allalin.articlelibrary.TWXTestServer
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.download.TWXDownloadSubscribe
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
import com.allalin.articlelibrary.ui.activities.loading.fragment.TWXDownloadProgressFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The browse screen's offline toggle on a collection kept offline: after the user confirms, the
 * collection is no longer offline, its items' files are gone, and the toggle offers it offline again.
 */
@RunWith(RobolectricTestRunner::class)
class RemoveOfflineCopyTest {

    @Before
    fun closeTheLastTestsDatabase() {
        TWXDatabaseHelper.closeDatabase()
    }

    @After
    fun closeDatabase() {
        TWXDatabaseHelper.closeDatabase()
    }

    /**
     * Same waiting helper as in the browse screen tests: a limit in seconds, a 50 ms step and a
     * condition that defaults to always false.
     */
    private fun settle(seconds: Int = 5, done: () -> Boolean = { false }) {
        runMainLooper(seconds, Duration.ofMillis(50), done)
    }

    private fun <T> query(activity: Activity, block: (TWXDatabase) -> T): T = queryDatabase(activity, block)

    @Test
    fun confirmedToggleOnAnOfflineCollectionFreesItsItemsAndClearsTheMark() {
        TWXTestServer(RuntimeEnvironment.getApplication()).use {
            Firebase.startForTests()
            val host = Robolectric.buildActivity(Activity::class.java).setup().get()
            var synced = false
            ApplicationCalls.application(host, "patrones", null, false, object : TWXRetroCallback<Void?>() {
                override fun onResponse(responseCode: Int, data: Void?) { synced = true }
                // Either callback ends the wait; a failed sync surfaces later, when the project
                // lookup's !! throws.
                override fun onFailure(error: Throwable?) { synced = true }
            })
            settle(30) { synced }

            // the archive taken offline by the app's download manager
            var completed = false
            // Only completion matters: the flag is set when the download with id "archive"
            // completes. Updates and failures are ignored, so a failed download shows up only as
            // the wait running out and the isDownloaded check failing.
            val subscriber = object : TWXDownloadSubscribe.TWXDownloaderSubscriber {
                override fun onDownloadArticleUpdate(update: TWXArticleUpdate) {}
                override fun onDownloadFailed(update: TWXArticleUpdate) {}
                override fun onDownloadOfflineComplete(downloadId: String) { if (downloadId == "archive") completed = true }
            }
            // Subscribes before the download starts, so its completion cannot be missed.
            TWXDownloadSubscribe.subscribe(subscriber)
            val project = query(host) { it.projectsDao()!!.getProjectById("patrones")!! }
            TWXDownloadManager.getJobManager(host)!!.startDownloadingCollections(project, query(host) { it.collectionsDao()!!.getById("archive")!! })
            settle(30) { completed }
            // Removed right after, so the subscriber receives nothing from later downloads.
            TWXDownloadSubscribe.remove(subscriber)
            // These item objects are read once and reused after the removal; the disk usage check
            // below queries each one again by its id.
            val items = query(host) { db -> listOf("harbour-guide", "archive-welcome").map { db.itemDao()!!.getById(it)!! } }
            assertTrue(items.all { it.isDownloaded(host) })

            TWXDatabaseHelper.closeDatabase()
            // The archive row is read after the close above and must already be marked offline by
            // the download.
            val archive = query(host) { it.collectionsDao()!!.getById("archive")!! }
            assertTrue(archive.isOffline)
            // show.back.button is true here, as the archive is not the root.
            val intent = Intent(host, TWXBrowseCollectionActivity::class.java)
                .putExtra("project", project).putExtra("collection", archive).putExtra("show.back.button", true)
            val activity = Robolectric.buildActivity(TWXBrowseCollectionActivity::class.java, intent).setup().visible().get()
            // A bare settle gives the screen 3 s to build before its menu is used.
            settle(3)

            // Selects the options item whose id is 5. With the collection offline, a dialog must
            // show, and its positive button confirms.
            activity.onOptionsItemSelected(shadowOf(activity).optionsMenu.findItem(5))
            settle(10) { ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Waits until the stored collection is no longer offline.
            settle(10) { !query(activity) { it.collectionsDao()!!.getById("archive")!!.isOffline } }

            assertFalse(query(activity) { it.collectionsDao()!!.getById("archive")!!.isOffline })
            // Gives the screen 2 s more before each item must report no download and a stored
            // diskUsage of 0.
            settle(2)
            for (item in items) {
                assertFalse(item.id, item.isDownloaded(activity))
                assertEquals(0L, query(activity) { it.itemDao()!!.getById(item.id)!!.diskUsage })
            }
            // the same screen's toggle takes the (atomic) collection offline again, with no question
            assertFalse(activity.collection!!.isOffline)
            // The same item id 5 again, now on a collection that is not offline.
            activity.onOptionsItemSelected(shadowOf(activity).optionsMenu.findItem(5))
            settle(10) { activity.supportFragmentManager.findFragmentByTag("archive") != null }
            assertTrue(activity.supportFragmentManager.findFragmentByTag("archive") is TWXDownloadProgressFragment)
            // The latest dialog is still the one from the removal, so this toggle showed no new
            // dialog.
            assertEquals(dialog, ShadowDialog.getLatestDialog())
            // that download ends here: left running, it finishes its transaction on the next test's database
            settle(30) { !TWXDownloadManager.getJobManager(activity)!!.isDownloadingProject("patrones") }
        }
    }
}
