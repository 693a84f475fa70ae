package com.allalin.articlelibrary.data.download

import android.app.Activity
import android.os.Looper
import com.allalin.articlelibrary.TWXTestServer
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.Executors

/**
 * Offline copies through the job manager, against the distribution server stand-in: every item
 * of a collection is downloaded and the collection is then kept offline.
 */
@RunWith(RobolectricTestRunner::class)
class TWXDownloadManagerTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun closeDatabase() {
        TWXDatabaseHelper.closeDatabase()
    }

    private fun waitFor(seconds: Int, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done() && System.currentTimeMillis() < end) {
            // moves the clock too, so the handlers' delayed messages (Picasso's batches) come due
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    private fun <T> query(block: (TWXDatabase) -> T): T {
        val executor = Executors.newSingleThreadExecutor()
        try {
            return executor.submit<T> { block(TWXDatabaseHelper.getDatabase(activity)!!) }.get()
        } finally {
            executor.shutdown()
        }
    }

    @Test
    fun offlineCollectionIsDownloadedAndKeptOffline() {
        TWXTestServer(activity).use {
            var synced = false
            ApplicationCalls.application(activity, "patrones", null, false, object : TWXRetroCallback<Void?>() {
                override fun onResponse(responseCode: Int, data: Void?) { synced = true }
                override fun onFailure(error: Throwable?) { synced = true }
            })
            waitFor(30) { synced }
            val project = query { it.projectsDao()!!.getProjectById("patrones")!! }
            val archive = query { it.collectionsDao()!!.getById("archive")!! }
            assertFalse(archive.isOffline)

            var completed: String? = null
            val subscriber = object : TWXDownloadSubscribe.TWXDownloaderSubscriber {
                override fun onDownloadArticleUpdate(update: TWXArticleUpdate) {}
                override fun onDownloadFailed(update: TWXArticleUpdate) {}
                override fun onDownloadOfflineComplete(downloadId: String) { completed = downloadId }
            }
            TWXDownloadSubscribe.subscribe(subscriber)
            val jobManager = TWXDownloadManager.getJobManager(activity)!!
            val downloadId = jobManager.startDownloadingCollections(project, archive)
            assertTrue(jobManager.isDownloadingProject("patrones"))
            waitFor(60) { completed != null }
            TWXDownloadSubscribe.remove(subscriber)

            assertEquals("archive", downloadId)
            assertEquals("archive", completed)
            assertTrue(query { it.collectionsDao()!!.getById("archive")!!.isOffline })
            val items = query { db -> db.itemDao()!!.getAllFromCollectionId("patrones", "archive")!!.filterNotNull() }
            assertEquals(2, items.size)
            items.filter { it.hasContent }.forEach { assertTrue(it.id, it.isDownloaded(activity)) }
            var downloaded: Boolean? = null
            jobManager.isOfflineDownloaded(project, arrayOf(archive), object : com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult<Boolean> {
                override fun callback(result: Boolean?) { downloaded = result }
            })
            waitFor(10) { downloaded != null }
            assertEquals(true, downloaded)
        }
    }
}
