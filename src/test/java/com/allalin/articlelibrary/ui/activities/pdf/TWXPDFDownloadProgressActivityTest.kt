/*
 * Opens TWXPDFDownloadProgressActivity on the "harbour-guide" item of the "archive" collection and
 * checks where it goes next. Each test syncs through the test server, reads the three rows off the
 * main thread and passes them as Parcelable extras. A free item ends in TWXPdfViewActivity with a
 * downloaded PDF, a missing network makes the screen finish, and an item marked not free in the
 * server data leads to TWXDialogActivity. Sharing is checked by calling TWXPdfHandler directly
 * with the downloaded file.
 */
package com.allalin.articlelibrary.ui.activities.pdf

import com.allalin.articlelibrary.waitForMainLooper
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Parcelable
import com.allalin.articlelibrary.TWXTestServer
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity
import com.allalin.articlelibrary.ui.detail.article.pdf.TWXPdfHandler
import com.allalin.pdflibrary.TWXPdfViewActivity
import com.allalin.pdflibrary.models.TWXPdfReaderOptions
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.Executors

/** The publication's PDF item: downloaded with progress, then shown in the viewer; unpaid it opens the paywall. */
@RunWith(RobolectricTestRunner::class)
class TWXPDFDownloadProgressActivityTest {

    private val host: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun closeDatabase() = TWXDatabaseHelper.closeDatabase()

    private fun waitFor(what: String, condition: () -> Boolean) = waitForMainLooper(what, done = condition)

    /** Syncs the publication and returns the project, the archive collection and its PDF item. */
    private fun sync(): Triple<TWXProject, TWXCollection, TWXContentItem> {
        var synced = false
        ApplicationCalls.application(host, "patrones", null, false, object : TWXRetroCallback<Void?>() {
            override fun onResponse(responseCode: Int, data: Void?) { synced = true }
            // A failed sync throws at once, so the test fails instead of timing out in the wait.
            override fun onFailure(error: Throwable?) { throw AssertionError(error) }
        })
        waitFor("the project is synced") { synced }
        val executor = Executors.newSingleThreadExecutor()
        // A missing row makes !! throw inside the task, and get() rethrows it wrapped in
        // ExecutionException. The finally still shuts the executor down.
        try {
            return executor.submit<Triple<TWXProject, TWXCollection, TWXContentItem>> {
                val db = TWXDatabaseHelper.getDatabase(host)!!
                Triple(db.projectsDao()!!.getProjectById("patrones")!!, db.collectionsDao()!!.getById("archive")!!,
                    db.itemDao()!!.getById("harbour-guide")!!)
            }.get()
        } finally {
            executor.shutdown()
        }
    }

    /**
     * setup runs the screen's creation, so anything it starts at once is already recorded when
     * this returns.
     */
    private fun open(rows: Triple<TWXProject, TWXCollection, TWXContentItem>): TWXPDFDownloadProgressActivity {
        val intent = Intent(host, TWXPDFDownloadProgressActivity::class.java)
            .putExtra("project", rows.first as Parcelable).putExtra("collection", rows.second as Parcelable)
            .putExtra("contentItem", rows.third as Parcelable)
        return Robolectric.buildActivity(TWXPDFDownloadProgressActivity::class.java, intent).setup().get()
    }

    @Test
    fun theFreePdfIsDownloadedThenShownAndItsShareHandsTheFileToAndroid() {
        TWXTestServer(host).use {
            val rows = sync()
            val activity = open(rows)
            var viewer: Intent? = null
            waitFor("the viewer opens") {
                // nextStartedActivity removes the intent it returns and gives null when none is
                // queued, so ?: viewer keeps an intent already seen on an earlier poll.
                viewer = shadowOf(activity).nextStartedActivity ?: viewer
                viewer != null
            }
            assertEquals(TWXPdfViewActivity::class.java.name, viewer!!.component!!.className)
            @Suppress("DEPRECATION")
            val options = viewer!!.getParcelableExtra<TWXPdfReaderOptions>("com.allalin.EXTRA_PDF_OPTIONS")!!
            val pdf = File(options.path!!)
            // The first four bytes must be the PDF header %PDF, so any other saved content fails.
            assertTrue(pdf.exists() && pdf.readBytes().copyOfRange(0, 4).contentEquals("%PDF".toByteArray()))

            // The viewer's share goes back through the handler; the whole PDF goes out through the file provider.
            rows.first.sendFullPdf = true
            TWXPdfHandler(rows.first, rows.second, rows.third).onShareButtonClicked(activity, pdf.path)
            val chooser = shadowOf(activity).nextStartedActivity
            @Suppress("DEPRECATION")
            val stream = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
            assertEquals("content", stream.scheme)
            // A content URI under packageName plus ".provider", not a file path.
            assertEquals(activity.packageName + ".provider", stream.authority)
        }
    }

    @Test
    fun offlineTheLoadingScreenCloses() {
        TWXTestServer(host).use {
            val rows = sync()
            // With no active network the device looks offline before the screen opens.
            shadowOf(host.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
            val activity = open(rows)
            // The screen finishes on its own when there is no network.
            waitFor("the loading screen stays") { activity.isFinishing }
        }
    }

    @Test
    fun anUnpaidPdfOpensThePaywall() {
        val data = TWXTestServer.copyOfData()
        val items = File(data, "items.json")
        // Marks harbour-guide as not free in a copy of items.json before the server starts, so the
        // sync stores it as paid.
        val list = JSONArray(items.readText())
        for (i in 0 until list.length()) {
            // getJSONObject returns the object held in the array, so put changes list in place
            // before it is written back.
            if (list.getJSONObject(i).getString("id") == "harbour-guide") list.getJSONObject(i).put("isFree", false)
        }
        items.writeText(list.toString())
        TWXTestServer(host, data).use {
            val activity = open(sync())
            // No wait is needed: the paywall is already recorded when setup returns.
            val next = shadowOf(activity).nextStartedActivity
            assertEquals(TWXDialogActivity::class.java.name, next.component!!.className)
        }
    }
}
