/*
 * Checks TWXProjectActivity's launch path under Robolectric. The tests cover the manifest's
 * launcher entry and the start of the browse screen for the root collection "home" once a
 * TWXTestServer has supplied the project. They also cover how often that start happens with the
 * server gone, the keepAllDataOffline setting, and the error popup when nothing answers. Starts
 * are read from Robolectric's started-activity queue, either through runMainLooper or through
 * startedScreens, which advances the looper's clock and sleeps alongside it. The database is
 * closed after each test.
 */
package com.allalin.articlelibrary.ui.activities

import com.allalin.articlelibrary.runMainLooper
import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.allalin.articlelibrary.Firebase
import com.allalin.articlelibrary.TWXTestServer
import com.allalin.articlelibrary.queryDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The launcher that the manifest names loads the project from the stand-in server and opens its
 * root collection; with no server and no stored project it shows its error popup instead.
 */
@RunWith(RobolectricTestRunner::class)
class ProjectActivityTest {

    @After
    fun closeDatabase() {
        TWXDatabaseHelper.closeDatabase()
    }

    @Test
    fun launcherLoadsTheProjectAndOpensTheRootCollection() {
        Firebase.startForTests()
        val app = RuntimeEnvironment.getApplication()
        TWXTestServer(app).use {
            val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
            // Resolves the launcher activity from the manifest by ACTION_MAIN and
            // CATEGORY_LAUNCHER in this package; first() throws if none is declared.
            val info = app.packageManager.queryIntentActivities(launcher, 0).first().activityInfo
            assertEquals(TWXProjectActivity::class.java.name, info.name)
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(info.name) as Class<Activity>
            val activity = Robolectric.buildActivity(cls, launcher.setClassName(app, info.name)).setup().get()
            // Waits up to 30 s for the launcher to queue its next screen.
            runMainLooper(30, Duration.ofMillis(50)) { shadowOf(activity).peekNextStartedActivity() != null }
            val next = shadowOf(activity).nextStartedActivity
            assertEquals(TWXBrowseCollectionActivity::class.java.name, next!!.component!!.className)
            // The started screen must carry the root collection, whose id is "home".
            assertEquals("home", next.getParcelableExtra<TWXCollection>("collection")!!.id)
        }
    }

    /**
     * Builds TWXProjectActivity with the intent a launcher tap would send, and sets it up through
     * its lifecycle.
     */
    private fun launch(app: android.app.Application): TWXProjectActivity {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, TWXProjectActivity::class.java.name)
        return Robolectric.buildActivity(TWXProjectActivity::class.java, launcher).setup().get()
    }

    /** The screens the launcher started within the given time; the main thread and its clock run twice a second. */
    private fun startedScreens(activity: Activity, seconds: Int, until: (List<Intent>) -> Boolean = { false }): List<Intent> {
        // Collects every intent the activity starts until the condition holds for the list so far
        // or the time runs out.
        val started = mutableListOf<Intent>()
        val end = System.currentTimeMillis() + seconds * 1000L
        // The condition is checked before each round. With seconds = 8 the deadline lies 8000 ms
        // ahead, and each round sleeps 500 ms, so there are at most 16 rounds.
        while (!until(started) && System.currentTimeMillis() < end) {
            // idleFor advances the looper's clock by 500 ms and runs what falls due; the sleep
            // gives background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(500)
            // generateSequence stops at the first null, so each round drains the queue of started
            // intents.
            started += generateSequence { shadowOf(activity).nextStartedActivity }
        }
        return started
    }

    @Test
    fun secondStartWithTheServerStoppedOpensTheRootOnce() {
        Firebase.startForTests()
        val app = RuntimeEnvironment.getApplication()
        // The first launch, with the server up, stores the project and ends at its first start.
        TWXTestServer(app).use { startedScreens(launch(app), 30) { it.isNotEmpty() } }

        // both sides of the sync fail at once, and each reports on the main thread
        val roots = startedScreens(launch(app), 8).filter { it.component!!.className == TWXBrowseCollectionActivity::class.java.name }
        // Only starts of the browse screen count, and exactly one is allowed across the whole 8 s.
        assertEquals(1, roots.size)
    }

    @Test
    fun keepAllOfflineOpensTheRootOnceTheFreeItemsAreOnDisk() {
        Firebase.startForTests()
        val app = RuntimeEnvironment.getApplication()
        val data = TWXTestServer.copyOfData()
        val project = File(data, "project.json")
        // Turns keepAllDataOffline on in the copied project.json. The replacement needs that exact
        // text; otherwise the launch runs with the setting off.
        project.writeText(project.readText().replace("\"keepAllDataOffline\": false", "\"keepAllDataOffline\": true"))
        TWXTestServer(app, data).use {
            // the data holds web links and the unbought premium story, which the server refuses
            val started = startedScreens(launch(app), 90) { it.isNotEmpty() }
            // single() requires exactly one start by the time the condition held.
            assertEquals("home", started.single().getParcelableExtra<TWXCollection>("collection")!!.id)
        }
        // Queried after the server is closed. The two free items must be on disk and the premium
        // story must not.
        val items = queryDatabase(app) { db -> listOf("welcome", "harbour-guide", "premium-story").map { db.itemDao()!!.getById(it)!! } }
        assertEquals(listOf(true, true, false), items.map { it.isDownloaded(app) })
    }

    @Test
    fun launcherWithoutServerOrStoredProjectShowsItsErrorPopup() {
        TWXDatabaseHelper.closeDatabase()
        Firebase.startForTests()
        val app = RuntimeEnvironment.getApplication()
        // Starting and then closing a server yields an address where nothing listens; the reader
        // settings are pointed at it.
        val deadUrl = TWXTestServer(app).use { it.baseUrl }
        TWXReaderSettings.serverBaseUrl = deadUrl
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val name = app.packageManager.queryIntentActivities(launcher, 0).first().activityInfo.name
        // The activity name comes from the manifest, but the activity is built as
        // TWXProjectActivity.
        val activity = Robolectric.buildActivity(TWXProjectActivity::class.java, launcher.setClassName(app, name)).setup().get()
        runMainLooper(30, Duration.ofMillis(50)) { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog?
        assertTrue(dialog!!.isShowing)
        // R.id.alertTitle is the appcompat dialog's title view, which must show the error title
        // string.
        assertEquals(app.getString(R.string.error_alert_title), (dialog.findViewById<TextView>(R.id.alertTitle))!!.text.toString())
        val message = dialog.findViewById<TextView>(android.R.id.message)!!
        assertEquals(View.VISIBLE, message.visibility)
        assertTrue(message.text.isNotEmpty())
        // The popup's message and the loading layout's text view must show the same text.
        assertEquals(message.text.toString(), activity.layoutProjectLoadingBinding.textView.text.toString())
        val ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(View.VISIBLE, ok.visibility)
        assertEquals("OK", ok.text.toString())
        // The settings button is offered, the progress bar is INVISIBLE rather than GONE, and no
        // screen has been started.
        assertEquals(View.VISIBLE, activity.layoutProjectLoadingBinding.btnSettings.visibility)
        assertEquals(View.INVISIBLE, activity.layoutProjectLoadingBinding.progressBar.visibility)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
