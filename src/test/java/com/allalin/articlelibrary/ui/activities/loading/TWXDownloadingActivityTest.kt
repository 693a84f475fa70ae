/*
 * Checks that TWXDownloadingActivity, started through TWXNavigator.reloadProject, runs a fresh
 * sync of the "patrones" project and closes with RESULT_OK and message 9. The test syncs once,
 * then renames the publication in the project.json of the data folder given to the server. It
 * builds the started activity with the host as its caller and waits for it to finish. The new
 * title in the database shows the reload fetched the project again.
 */
package com.allalin.articlelibrary.ui.activities.loading

import com.allalin.articlelibrary.waitForMainLooper
import com.allalin.articlelibrary.queryDatabase
import android.app.Activity
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import com.allalin.articlelibrary.TWXTestServer
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.ui.TWXNavigator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The reload screen, started as a collection screen's "reload" starts it: it runs the main sync
 * against the stand-in server and closes with message 9.
 */
@RunWith(RobolectricTestRunner::class)
class TWXDownloadingActivityTest {

    private val host: ComponentActivity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    /**
     * Uses waitForMainLooper's default timeout, since no seconds are passed.
     */
    private fun waitFor(what: String, done: () -> Boolean) = waitForMainLooper("waited in vain for $what", done = done)

    /** Room refuses the main thread, which is the test's thread. */
    private fun <T> query(block: (TWXDatabase) -> T): T = queryDatabase(host, block)

    @Test
    fun reloadSyncsThePublicationAndFinishesWithMessage9() {
        // This class has no @After, so the database is closed here before the test and again after
        // it.
        TWXDatabaseHelper.closeDatabase()
        // The server is given this data folder, so the edit to project.json below is what the
        // reload syncs.
        val data = TWXTestServer.copyOfData()
        TWXTestServer(host, data).use {
            var synced = false
            ApplicationCalls.application(host, "patrones", null, false, object : TWXRetroCallback<Void?>() {
                override fun onResponse(responseCode: Int, data: Void?) { synced = true }
                override fun onFailure(error: Throwable?) { throw AssertionError(error) }
            })
            waitFor("the first sync") { synced }
            val project = query { it.projectsDao()!!.getProjectById("patrones")!! }
            val projectFile = File(data, "project.json")
            // Only the server's data changes here; the database keeps "Harbour Gazette" until the
            // reload syncs.
            projectFile.writeText(projectFile.readText().replace("\"Harbour Gazette\"", "\"Harbour Gazette Weekly\""))

            val launcher = host.activityResultRegistry.register("reload", ActivityResultContracts.StartActivityForResult()) {}
            // reloadProject records the intent on the host instead of starting the screen, so the
            // screen is built from that intent on the next line.
            TWXNavigator.reloadProject(project, false, true, host, launcher)
            val controller = Robolectric.buildActivity(TWXDownloadingActivity::class.java, shadowOf(host).nextStartedActivity)
            // Setting the calling activity lets the screen hand its result back to the host.
            shadowOf(controller.get()).setCallingActivity(ComponentName(host, ComponentActivity::class.java))
            val screen = controller.setup().get()
            waitFor("the screen to close") { screen.isFinishing }

            assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
            // MESSAGE_TAG defaults to 0 here, so a missing extra fails the check instead of
            // passing.
            assertEquals(9, shadowOf(screen).resultIntent.getIntExtra(TWXActivityKit.MESSAGE_TAG, 0))
            // The new title shows the reload fetched project.json again.
            assertEquals("Harbour Gazette Weekly", query { it.projectsDao()!!.getProjectById("patrones")!!.title })
        }
        TWXDatabaseHelper.closeDatabase()
    }
}
