/*
 * Tests TWXDownloadManager's jobs against a server started by TWXTestServer. Each test first runs
 * sync, which stores the publication through ApplicationCalls.application and only then subscribes
 * a listener that turns every article update into a "tag stage progress" string. The test then
 * starts jobs on the job manager and polls those strings, the completed ids, or the database
 * through waitFor, which runs the main looper. Rows are read through queryDatabase on a worker
 * thread, and items must be read after sync because the sync is what stores them. The database
 * helper holds shared static state, so it is closed both before and after each test.
 */
package com.allalin.articlelibrary.data.download

import com.allalin.articlelibrary.runMainLooper
import com.allalin.articlelibrary.queryDatabase
import android.app.Activity
import com.allalin.articlelibrary.TWXTestServer
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.download.models.IProjectResourcesDownloadListener
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXFileKit
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.URL
import java.time.Duration
import java.util.Collections
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The download jobs run by TWXDownloadManager against the distribution server stand-in, after the
 * main sync has stored the publication.
 */
@RunWith(RobolectricTestRunner::class)
class TWXDownloadManagerTest {

    /**
     * Robolectric builds and sets up the activity. It serves as the context for the job manager,
     * the database lookups and every local file path.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The getter asks TWXDownloadManager again on each use, and the !! fails the test when no job
     * manager is returned.
     */
    private val jobManager get() = TWXDownloadManager.getJobManager(activity)!!

    /** Every update as it was when it reached a subscriber: "tag stage progress". */
    private val updates = ConcurrentLinkedQueue<String>()
    /**
     * This queue holds the ids passed to onDownloadOfflineComplete. Like updates, it is a
     * ConcurrentLinkedQueue, which lets callbacks add to it while a waitFor condition reads it,
     * without locking.
     */
    private val completed = ConcurrentLinkedQueue<String>()
    /**
     * The subscriber is registered in sync, after the sync has finished, and it is removed again
     * in tearDown.
     */
    private val subscriber = object : TWXDownloadSubscribe.TWXDownloaderSubscriber {
        override fun onDownloadArticleUpdate(update: TWXArticleUpdate) {
            // For example, a finished download of "welcome" is recorded as "welcome
            // <STAGE_ARTICLE_COMPLETED> 100", which is the exact string that download() waits for.
            updates.add("${update.tag} ${update.stage} ${update.progress}")
        }

        // Failures are not recorded here. The error test looks instead for an update whose stage
        // is STAGE_ARTICLE_ERROR.
        override fun onDownloadFailed(update: TWXArticleUpdate) {}

        override fun onDownloadOfflineComplete(downloadId: String) {
            completed.add(downloadId)
        }
    }

    @Before
    fun closeTheLastTestsDatabase() {
        // the application's shutdown after the last test reopened it at that test's folder
        TWXDatabaseHelper.closeDatabase()
    }

    @After
    fun tearDown() {
        // TWXDownloadSubscribe is called statically, so removing the subscriber keeps a later
        // test's updates out of this instance's queues.
        TWXDownloadSubscribe.remove(subscriber)
        TWXDatabaseHelper.closeDatabase()
    }

    /**
     * Each round advances the looper clock by 20 ms, for up to 30 seconds of wall time. The
     * failure message appends every update seen so far, which shows how far the job got.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        // the clock moves on too: Picasso batches its answers after a delay
        val done = runMainLooper(30, Duration.ofMillis(20), condition)
        assertTrue("$what $updates", done)
    }

    /** The main sync; it also runs the resource job. */
    private fun sync() {
        // Only onResponse sets done. A failed sync therefore can never satisfy the wait below.
        var done = false
        ApplicationCalls.application(activity, "patrones", null, false, object : TWXRetroCallback<Void?>() {
            override fun onResponse(responseCode: Int, data: Void?) {
                done = true
            }

            override fun onFailure(error: Throwable?) {
                throw AssertionError("the sync failed", error)
            }
        })
        waitFor("the sync did not call back") { done }
        // Subscribing only after the sync means that updates holds only what the tests' own
        // downloads report.
        TWXDownloadSubscribe.subscribe(subscriber)
    }

    /** Room refuses the main thread, which is the test's thread. */
    private fun <T> query(block: (TWXDatabase) -> T): T = queryDatabase(activity, block)

    /**
     * Each lookup runs on a worker thread through query. The !! fails the test when the sync did
     * not store the row.
     */
    private fun project(): TWXProject = query { it.projectsDao()!!.getProjectById("patrones")!! }
    private fun collection(id: String): TWXCollection = query { it.collectionsDao()!!.getById(id)!! }
    private fun item(id: String): TWXContentItem = query { it.itemDao()!!.getById(id)!! }

    private fun download(item: TWXContentItem) {
        // The project and the collection are read fresh from the database, and item.collectionId!!
        // requires the item to belong to a collection.
        jobManager.downloadArticle(item.id, project(), collection(item.collectionId!!), item, false)
        // The download counts as finished only on the exact completed stage at progress 100. An
        // error stage would let this wait time out.
        waitFor("${item.id} was not downloaded") { updates.contains("${item.id} ${TWXArticleUpdate.STAGE_ARTICLE_COMPLETED} 100") }
    }

    @Test
    fun articleIsDownloadedAndUnpackedInItsFolder() {
        // use stops the server process even when an assertion fails, so no server outlives its
        // test.
        TWXTestServer(activity).use {
            sync()
            val item = item("welcome")

            download(item)

            // A finished article must be unpacked into localPath, must leave no temp file behind,
            // and must have its disk usage written back.
            assertTrue(File(item.localPath(activity), "article.xml").isFile)
            assertFalse(File(item.localTempPath(activity)).exists())
            // The item is re-read here because the object fetched before the download still
            // carries the old diskUsage.
            assertTrue(item(item.id).diskUsage > 0)
        }
    }

    @Test
    fun itemNotPurchasedEndsInAnErrorWithNothingOnDisk() {
        TWXTestServer(activity).use {
            sync()
            val item = item("premium-story")

            // download() is not used here because it waits for a completed stage that this item
            // never reaches.
            jobManager.downloadArticle(item.id, project(), collection("premium"), item, false)

            // A refused item ends with an error stage at progress 0. The job must then leave the
            // manager, and nothing may be left on disk.
            waitFor("no error reported") { updates.contains("premium-story ${TWXArticleUpdate.STAGE_ARTICLE_ERROR} 0") }
            waitFor("the failed download still runs") { !jobManager.isDownloadingArticle(item.id) }
            assertFalse(item.isDownloaded(activity))
        }
    }

    @Test
    fun partialDownloadIsResumedWithRange() {
        TWXTestServer(activity).use { server ->
            sync()
            val item = item("harbour-guide")
            // The whole PDF is fetched straight from the server, so the test knows which bytes the
            // resumed download must supply.
            val pdf = URL("${server.baseUrl}reader/3/download/patrones/harbour-guide/harbour-guide.pdf").readBytes()
            // the half already on disk carries a mark, so a download from the start would lose it
            val firstHalf = pdf.copyOf(pdf.size / 2)
            // Example: for a 1000-byte PDF, firstHalf holds bytes 0 to 499 and byte 10 is set to
            // '#'. Only a request that starts at byte 500 keeps that mark in the final file.
            firstHalf[10] = '#'.code.toByte()
            File(item.localFolder(activity)).mkdirs()
            // The partial file is placed at localTempPath, where the download job looks for bytes
            // to resume from.
            File(item.localTempPath(activity)).writeBytes(firstHalf)

            download(item)

            // The expected file is the marked local half followed by the server's bytes from
            // firstHalf.size to the end.
            val expected = firstHalf + pdf.copyOfRange(firstHalf.size, pdf.size)
            assertTrue(expected.contentEquals(File(item.localPath(activity)).readBytes()))
        }
    }

    @Test
    fun resourcesAndSearchDatabaseArePutInPlace() {
        TWXTestServer(activity).use {
            sync()
            // These files come from the resource job that the sync ran, so no job is started for
            // them here.
            assertTrue(File(TWXFileKit.fontsPath(activity), "headline.ttf").isFile)
            assertTrue(File(TWXFileKit.backgroundImagesPath(activity), "paper.png").isFile)
            assertTrue(File(TWXFileKit.templatesPath(activity), "article-template.html").isFile)

            // The listener sets searchProgress, and the wait ends only when it reaches 100.
            var searchProgress = 0
            jobManager.addSearchDBJob("patrones", object : IProjectResourcesDownloadListener {
                override fun onProgress(progress: Int) {
                    searchProgress = progress
                }

                override fun onError(errorCode: Int, throwable: Throwable?) {
                    // Throwing rather than recording the error means a failed job never reaches
                    // progress 100, so the wait reports it.
                    throw AssertionError("search database: $errorCode", throwable)
                }

                override fun onNothingChanged() {}
            })
            waitFor("the search database did not arrive") { searchProgress == 100 }

            // A search for "lighthouse" must return text that contains the word, which proves the
            // downloaded search database is in use.
            assertTrue(TWXDatabaseHelper.canSearch(activity, project()))
            assertTrue(TWXDatabaseHelper.search(activity, "lighthouse", project()).contains("lighthouse"))
        }
    }

    @Test
    fun resourceAndSearchJobsHandOnWhyTheyFailed() {
        // no server is up
        val errors = Collections.synchronizedList(ArrayList<Throwable?>())
        // Both jobs share one listener, so errors receives one entry per failed job.
        val listener = object : IProjectResourcesDownloadListener {
            override fun onProgress(progress: Int) {}
            override fun onError(errorCode: Int, throwable: Throwable?) { errors.add(throwable) }
            override fun onNothingChanged() {}
        }
        // No TWXTestServer is started in this test, so neither job gets an answer.
        jobManager.addResourceJob("patrones", listener)
        jobManager.addSearchDBJob("patrones", listener)
        // The list is synchronized because the listener may add to it outside the test's thread
        // while this condition reads its size.
        waitFor("the jobs did not fail") { errors.size == 2 }
        // Every failure must carry its throwable, never null.
        assertTrue(errors.all { it != null })
    }

    @Test
    fun collectionIsTakenOfflineAndTheDownloadCanBeStopped() {
        TWXTestServer(activity).use {
            sync()
            val archive = collection("archive")

            // startDownloadingCollections answers with the id under which the offline download is
            // reported, which here is the collection's own id.
            assertEquals("archive", jobManager.startDownloadingCollections(project(), archive))
            waitFor("the archive was not taken offline") { completed.contains("archive") }

            // Taking the collection offline downloads each of its items and flags the collection
            // as offline in the database.
            assertTrue(item("harbour-guide").isDownloaded(activity))
            assertTrue(item("archive-welcome").isDownloaded(activity))
            assertTrue(collection("archive").isOffline)
            // the job pushes its completion before it hands itself back to the manager
            waitFor("the finished download still counts as running") { !jobManager.isDownloadingProject("patrones") }
            // offline stays null until the callback answers, so a null value means the manager has
            // not answered yet.
            var offline: Boolean? = null
            jobManager.isOfflineDownloaded(project(), arrayOf(collection("archive")), object : TWXCallbackWithResult<Boolean> {
                override fun callback(result: Boolean?) {
                    offline = result
                }
            })
            waitFor("no offline answer") { offline != null }
            assertTrue(offline!!)

            val stories = collection("stories")
            jobManager.startDownloadingCollections(project(), stories)
            // Starting marks the project as downloading at once, and stopping clears that mark
            // before stopDownloadingCollections returns.
            assertTrue(jobManager.isDownloadingProject("patrones"))
            jobManager.stopDownloadingCollections(project(), stories)
            assertFalse(jobManager.isDownloadingProject("patrones"))
            // what the stopped job had already queued may still land, but it never completes
            val later = System.currentTimeMillis() + 1500
            waitFor("time") { System.currentTimeMillis() > later }
            assertFalse(completed.contains("stories"))
            assertFalse(collection("stories").isOffline)
        }
    }
}
