/*
 * Tests the main sync, ApplicationCalls.application, against a server started by TWXTestServer.
 * sync wraps the call in a callback that records the response code or the error in an Answer, and
 * it runs the main looper until either arrives. Assertions then read the stored tables through
 * queryDatabase on a worker thread. Across its tests the class covers a first sync, a second sync
 * after the server's data has been edited, a registered test device, a 304 answer when the cache
 * is used, and an unknown project.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import com.allalin.articlelibrary.waitForMainLooper
import com.allalin.articlelibrary.runMainLooper
import com.allalin.articlelibrary.queryDatabase
import android.app.Activity
import com.allalin.articlelibrary.TWXTestServer
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.model.RegisterModel
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXProject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The main sync against the distribution server stand-in: ApplicationCalls.application as the
 * reload screen runs it.
 */
@RunWith(RobolectricTestRunner::class)
class ApplicationCallsTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Both callback paths set done, so the wait ends on failure too. code stays 0 when onFailure
     * ran instead of onResponse.
     */
    private class Answer {
        var done = false
        var code = 0
        var error: Throwable? = null
    }

    @After
    fun closeDatabase() {
        TWXDatabaseHelper.closeDatabase()
    }

    /**
     * useCache is passed as the fourth argument. With it set, a repeated sync of unchanged data
     * answers 304, as the test below shows.
     */
    private fun sync(projectId: String, useCache: Boolean = false): Answer {
        val answer = Answer()
        ApplicationCalls.application(activity, projectId, null, useCache, object : TWXRetroCallback<Void?>() {
            override fun onResponse(responseCode: Int, data: Void?) {
                answer.code = responseCode
                answer.done = true
            }

            override fun onFailure(error: Throwable?) {
                answer.error = error
                answer.done = true
            }
        })
        waitForMainLooper("the sync did not call back") { answer.done }
        return answer
    }

    /** Room refuses the main thread, which is the test's thread. */
    private fun <T> query(block: (TWXDatabase) -> T): T = queryDatabase(activity, block)

    @Test
    fun syncStoresThePublication() {
        TWXTestServer(activity).use {
            val answer = sync("patrones")

            assertNull(answer.error)
            assertEquals(200, answer.code)
            query { db ->
                assertEquals("Harbour Gazette", db.projectsDao()!!.getProjectById("patrones")!!.title)
                assertEquals("home", db.collectionsDao()!!.getRoot("patrones")!!.id)
                assertEquals("menu", db.collectionsDao()!!.getHamburgerMenuCollection("patrones")!!.id)
                // the unpublished draft is for test devices only
                val items = db.itemDao()!!.getAllByProjectId("patrones")
                // 18 is the count without the unpublished draft. The second-sync test expects 17
                // after one item is removed from the server's data.
                assertEquals(18, items.size)
                assertEquals("Welcome aboard", items.first { it.id == "welcome" }.title)
                assertEquals(2, db.durationDao()!!.getByProjectId("patrones").size)
                assertEquals("patrones", db.itemStyleDao()!!.getById("patrones", "cell")!!.projectId)
                assertEquals("ttf", db.fontsDao()!!.getById("headline")!!.fontType)
            }
        }
    }

    @Test
    fun secondSyncAppliesTheServersChangesAndKeepsTheLocalState() {
        // The server reads this copy, so edits to its files between two syncs look like changes
        // made on the server.
        val data = TWXTestServer.copyOfData()
        TWXTestServer(activity, data).use {
            assertEquals(200, sync("patrones").code)
            query { db ->
                val archive = db.collectionsDao()!!.getById("archive")!!
                // isOffline is local state that the server does not send. The second sync must
                // keep it rather than overwrite the row.
                archive.isOffline = true
                db.collectionsDao()!!.insert(archive)
            }

            val project = File(data, "project.json")
            project.writeText(project.readText().replace("\"Harbour Gazette\"", "\"Harbour Gazette Weekly\""))
            val items = File(data, "items.json")
            // The lazy match removes the "website" object up to its first closing brace, together
            // with the whitespace that follows it. This holds only while that object contains no
            // nested braces.
            items.writeText(items.readText().replace(Regex("""\{"id": "website".*?\},\s*""", RegexOption.DOT_MATCHES_ALL), ""))
            val answer = sync("patrones")

            assertNull(answer.error)
            query { db ->
                assertEquals("Harbour Gazette Weekly", db.projectsDao()!!.getProjectById("patrones")!!.title)
                assertNull(db.itemDao()!!.getById("website"))
                assertEquals(17, db.itemDao()!!.getAllByProjectId("patrones").size)
                assertTrue(db.collectionsDao()!!.getById("archive")!!.isOffline)
            }
        }
    }

    @Test
    fun registeredTestDeviceGetsTheUnpublishedItems() {
        TWXTestServer(activity).use {
            var registered: String? = null
            // The test device is registered before any sync, so the sync that follows is made as a
            // registered device.
            RegisterCalls.registerTestDevice(activity, TWXProject("patrones"), object : TWXRetroCallback<RegisterModel>() {
                override fun onResponse(responseCode: Int, data: RegisterModel?) {
                    registered = data!!.result
                }
            })
            // This wait does not assert, but a missing answer leaves registered null and fails the
            // assertEquals that follows.
            runMainLooper { registered != null }
            assertEquals("ok", registered)

            assertEquals(200, sync("patrones").code)

            query { db -> assertEquals("Editor's draft", db.itemDao()!!.getById("draft-notes")!!.title) }
        }
    }

    @Test
    fun unchangedPublicationAnswers304AndKeepsTheTables() {
        TWXTestServer(activity).use {
            assertEquals(200, sync("patrones", useCache = true).code)
            // The item is deleted only locally, so the server's data still contains it.
            query { db -> db.itemDao()!!.delete("website") }

            val answer = sync("patrones", useCache = true)

            assertEquals(304, answer.code)
            // The row is still missing after the 304, which shows that the tables were not
            // rewritten.
            query { db -> assertNull(db.itemDao()!!.getById("website")) }
        }
    }

    @Test
    fun serverErrorReachesTheCallbackAsAnError() {
        TWXTestServer(activity).use {
            // The server does not know this project id, so the sync must end in onFailure and
            // store no project.
            val answer = sync("no-such-project")

            assertTrue(answer.error!!.message!!.contains("Invalid app key"))
            query { db -> assertFalse(db.projectsDao()!!.getAll().any { it.id == "no-such-project" }) }
        }
    }
}
