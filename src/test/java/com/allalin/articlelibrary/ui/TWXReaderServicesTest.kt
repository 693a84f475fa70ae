/*
 * Drives the app's background services against TWXTestServer, which answers from a copy of its
 * data folder that tests edit to change the next answer. Each test syncs the project, opens
 * screens by building the activity the host recorded as started, and polls with waitFor until the
 * effect shows in preferences, the database, dialogs or views. Database reads go through query so
 * they run off the main thread.
 */
package com.allalin.articlelibrary.ui

import com.allalin.articlelibrary.waitForMainLooper
import com.allalin.articlelibrary.queryDatabase
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.graphics.ColorUtils
import com.allalin.articlelibrary.TWXTestServer
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.provider.TWXGenericFileProvider
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
import com.allalin.articlelibrary.ui.activities.error.TWXErrorActivity
import com.google.firebase.provider.FirebaseInitProvider
import org.json.JSONObject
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Push registration, the test-device link, analytics, the rating prompt, sharing and the
 * invalid-app-key and account-error wipes, against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class TWXReaderServicesTest {

    /**
     * A bare activity used as context and as the start of every navigation; Robolectric records
     * what it starts instead of launching it.
     */
    private val host: AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * Each test instance gets its own copy of the server's data, so edits to project.json stay
     * within one test.
     */
    private val data: File = TWXTestServer.copyOfData()
    private lateinit var server: TWXTestServer
    private lateinit var launcher: ActivityResultLauncher<Intent>

    @Before
    fun startServer() {
        // The platform creates the manifest's providers; Robolectric only on demand
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "es.rba.patrones.firebaseinitprovider")
        server = TWXTestServer(host, data)
        // Navigation takes a result launcher; its callback does nothing, as no test reads results.
        launcher = host.activityResultRegistry.register("test", ActivityResultContracts.StartActivityForResult()) { }
    }

    @After
    fun stopServer() {
        server.close()
        TWXDatabaseHelper.closeDatabase()
        // FileProvider keeps each authority's roots for the process; the next test has other folders
        val roots = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
        (roots.get(null) as MutableMap<*, *>).clear()
    }

    private fun waitFor(condition: () -> Boolean) = waitForMainLooper("timed out", 20, Duration.ofMillis(100), condition)

    /** Room refuses the main thread, which is the test's thread. */
    private fun <T> query(block: (TWXDatabase) -> T): T = queryDatabase(host, block)

    /**
     * Runs the project sync and waits for either callback, so a failed sync ends the wait too; the
     * !! on the stored project then fails the test if nothing was saved.
     */
    private fun sync(): TWXProject {
        var done = false
        ApplicationCalls.application(host, "patrones", null, false, object : TWXRetroCallback<Void?>() {
            override fun onResponse(responseCode: Int, data: Void?) { done = true }
            override fun onFailure(error: Throwable?) { done = true }
        })
        waitFor { done }
        return query { it.projectsDao()!!.getProjectById("patrones")!! }
    }

    /** The root collection as the launcher opens it. */
    private fun openRoot(project: TWXProject): ActivityController<TWXBrowseCollectionActivity> {
        val root = query { it.collectionsDao()!!.getRoot("patrones") }
        TWXNavigator.navigateToViewControllerForCollection(root, null, project, host, false, false, 0, launcher)
        // The navigator only asks the host to start the screen; the test builds that activity from
        // the recorded intent and runs it through setup.
        return Robolectric.buildActivity(TWXBrowseCollectionActivity::class.java, shadowOf(host).nextStartedActivity).setup()
    }

    /**
     * Collects the text of every TextView under a view, depth first, so assertions can look for a
     * message anywhere on screen.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun newPushTokenIsRegisteredWithTheServer() {
        // The service is created directly and handed a new token, as the messaging library would
        // do on a device.
        Robolectric.buildService(TWXFirebaseMessagingService::class.java).create().get().onNewToken("push-token-1")
        // kept only once the server has accepted it
        waitFor { TWXPreferences.pushNotificationToken(host) == "push-token-1" }
    }

    @Test
    fun testDeviceLinkRegistersTheDevice() {
        val project = sync()
        // Draft items are absent after a normal sync; they only arrive once the device is
        // registered as a test device.
        assertNull(query { it.itemDao()!!.getById("draft-notes") })
        TWXUrlNavigator("tp-register-test-device://", host, launcher, project, null).start()
        waitFor { ShadowDialog.getLatestDialog() != null }
        // a test device gets the unpublished items
        sync()
        assertEquals("Editor's draft", query { it.itemDao()!!.getById("draft-notes") }!!.title)
    }

    @Test
    fun collectionViewsAreStoredAndSubmittedWhenTheAppGoesToTheBackground() {
        val browse = openRoot(sync())
        // Opening the root collection stores a view-collection event; waiting for it makes sure
        // there is something to submit.
        waitFor { query { it.analytics().allAnalytics.any { a -> a.event == "view-collection" } } }
        browse.pause()
        // two seconds later the app counts as in the background: the events go to the server,
        // which answers ok only once it has stored them, and the stored copies are dropped
        waitFor { query { it.analytics().allAnalytics.isEmpty() } }
    }

    @Test
    fun ratingPromptShowsAtTheFifthLaunchTenDaysAfterTheFirst() {
        val projectJson = JSONObject(File(data, "project.json").readText())
        projectJson.getJSONObject("project").put("promptForAppStoreRating", true)
        File(data, "project.json").writeText(projectJson.toString())
        // promptForAppStoreRating is set in the server's data before syncing, so the stored
        // project allows the prompt.
        val project = sync()
        // The launch date is set 11 × 24 × 60 × 60 × 1000 = 950,400,000 ms back, more than ten
        // days, and the count to 3; the test expects each opening to count a launch, so the next
        // is the fourth and the one after the fifth.
        host.getSharedPreferences("apprater", 0).edit()
            .putLong("launch_date", System.currentTimeMillis() - 11L * 24 * 60 * 60 * 1000)
            .putLong("app_launch_count", 3).commit()

        openRoot(project)
        // Runs the main looper's pending tasks so that a dialog at the fourth launch would have
        // appeared before asserting none did.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowDialog.getLatestDialog())
        openRoot(project)
        waitFor { ShadowDialog.getLatestDialog() != null }
        assertEquals("Rate this app", shadowOf(ShadowDialog.getLatestDialog() as Dialog).title)
    }

    @Test
    fun sharingAnItemHandsAndroidAChooserWithItsUrlAndCover() {
        val project = sync()
        TWXUrlNavigator("tp-share://welcome", host, launcher, project, null).start()
        waitFor { shadowOf(host).peekNextStartedActivity() != null }
        // The started intent is a chooser; the share itself is the intent inside EXTRA_INTENT.
        val share = shadowOf(host).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        val item = query { it.itemDao()!!.getById("welcome")!! }
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(item.articleUrl!!))
        val cover = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("es.rba.patrones.provider", cover.authority)
        // The cover Uri's last segment names the file saved in the app's external pictures folder,
        // which must hold data.
        val file = File(host.getExternalFilesDir(Environment.DIRECTORY_PICTURES), cover.lastPathSegment!!)
        assertTrue(file.length() > 0)
        // the app that receives the share reads the cover through the file provider
        Robolectric.buildContentProvider(TWXGenericFileProvider::class.java).create(host.packageManager.resolveContentProvider(cover.authority!!, 0)!!)
        // The provider is created by hand from the manifest entry the package manager resolves for
        // the authority, so the resolver can open the Uri; the bytes read back must equal the
        // saved file.
        assertTrue(file.readBytes().contentEquals(host.contentResolver.openInputStream(cover)!!.use { it.readBytes() }))
    }

    @Test
    fun invalidAppKeyWipesTheProjectAndShowsTheErrorScreen() {
        val project = sync()
        val welcome = query { it.itemDao()!!.getById("welcome")!! }
        val home = query { it.collectionsDao()!!.getRoot("patrones")!! }
        // Downloads the welcome article first so the wipe has something on disk to clear;
        // diskUsage above 0 shows the download finished.
        TWXDownloadManager.getJobManager(host)!!.downloadArticle("test", project, home, welcome, false)
        waitFor { query { it.itemDao()!!.getById("welcome")!!.diskUsage } > 0 }
        val browse = openRoot(project).get()

        // the server no longer knows the app
        val projectJson = JSONObject(File(data, "project.json").readText())
        // Changing the project id in the server's data makes the next reload answer for another
        // app than the one asked for.
        projectJson.getJSONObject("project").put("id", "another-app")
        File(data, "project.json").writeText(projectJson.toString())
        browse.fullReload(false, null)

        // The error screen is started from the collection screen, not from the host, so it is
        // looked for there.
        waitFor { shadowOf(browse).peekNextStartedActivity()?.component?.className == TWXErrorActivity::class.java.name }
        // diskUsage back at 0 shows the downloaded article was removed along with the project.
        assertEquals(0L, query { it.itemDao()!!.getById("welcome")!!.diskUsage })
        val error = Robolectric.buildActivity(TWXErrorActivity::class.java, shadowOf(browse).nextStartedActivity).setup().get()
        assertTrue(texts(error.window.decorView).contains("Invalid app key: patrones"))
    }

    @Test
    fun anAccountErrorCodeShowsTheBlockingScreenAndWipesTheCache() {
        val project = sync()
        val browse = openRoot(project).get()
        // After a sync the fonts folder holds files, which the wipe below must remove.
        assertTrue(File(TWXFileKit.fontsPath(host)).list()!!.isNotEmpty())

        // the server now refuses the app's account with code 50001
        val projectJson = JSONObject(File(data, "project.json").readText()).put("applicationErrorCode", 50001)
        File(data, "project.json").writeText(projectJson.toString())
        browse.fullReload(false, null)

        // The message must appear on the collection screen itself, with the support address on its
        // second line.
        waitFor { texts(browse.window.decorView).contains("Please contact the publisher.\nsupport@harbour-gazette.example") }
        assertTrue(texts(browse.window.decorView).contains("Report a problem"))
        // the message can be read on the screen's background
        val found = ArrayList<View>().also { browse.window.decorView.findViewsWithText(it, "Please contact the publisher.", View.FIND_VIEWS_WITH_TEXT) }
        val message = found.single() as TextView
        // Walks up from the message's parent until a view has a plain color background;
        // firstNotNullOf fails the test if none does.
        val background = generateSequence(message.parent as View) { it.parent as? View }.firstNotNullOf { it.background as? ColorDrawable }.color
        // 4.5 to 1 is the WCAG contrast minimum for normal text.
        assertTrue(ColorUtils.calculateContrast(message.currentTextColor, background) >= 4.5)
        assertTrue(File(TWXFileKit.fontsPath(host)).list()!!.isEmpty())
        assertTrue(!File(TWXDatabaseHelper.getDatabasePath(host)).exists())
    }
}
