/*
 * Tests the database opened by TWXDatabaseHelper. task sends each query through executeTask with a
 * RoomCallback and idles the main looper until onResult delivers the value. The single test first
 * writes a project and its related rows through the DAOs in one task. Later tasks read them back:
 * the root collection, styles, ordered items, text libraries, search relations and a paged
 * table-of-contents source.
 */
package com.allalin.articlelibrary.data.room

import android.os.Looper
import androidx.room.paging.LimitOffsetDataSource
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXCustomFont
import com.allalin.articlelibrary.data.room.models.TWXDuration
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's database, opened by TWXDatabaseHelper from the application context: a synced project
 * is stored through the DAOs and read back as the screens read it.
 */
@RunWith(RobolectricTestRunner::class)
class TWXDatabaseHelperTest {
    /**
     * The application context is used, so the helper opens the same database in every task.
     */
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun close() {
        TWXDatabaseHelper.closeDatabase()
    }

    /** Runs the query as the screens do, through executeTask, and waits for onResult on the main thread. */
    private fun <T> task(query: (TWXDatabase) -> T): T? {
        var done = false
        var value: T? = null
        TWXDatabaseHelper.executeTask(context, object : RoomCallback<T> {
            override fun executeQuery(database: TWXDatabase): T? = query(database)
            override fun onResult(result: T?) {
                value = result
                done = true
            }
        })
        // The main looper is idled every 5 ms for up to 10 seconds. On timeout value is still
        // null, and the !! at the call sites turns that into a failure.
        val deadline = System.currentTimeMillis() + 10000
        while (!done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return value
    }

    /**
     * Every item belongs to project p1 and collection c1, has cell style "cell", and targets
     * collection "root". Only sortOrder and isShowInToc differ from item to item.
     */
    private fun item(id: String, sortOrder: Long, inToc: Boolean) = TWXContentItem(id).apply {
        projectId = "p1"
        collectionId = "c1"
        cellStyleId = "cell"
        targetCollectionId = "root"
        title = "Item $id"
        this.sortOrder = sortOrder
        isShowInToc = inToc
        textLibrary = mapOf("title" to "Title $id")
        imageLibrary = mapOf("cover" to "http://127.0.0.1/$id.png?v=1")
    }

    @Test
    fun storesASyncedProjectAndReadsItBackLikeTheScreens() {
        task { database ->
            database.projectsDao().insert(TWXProject("p1").apply { title = "Project" })
            database.durationDao().insert(TWXDuration("d1", "p1", "Monthly", null, "sku.month"))
            database.fontsDao().insert(TWXCustomFont("f1", "ttf", "abc", "p1"))
            database.collectionStyleDao().insert(TWXCollectionStyle("cs1", "p1", numberOfColumns = 3))
            database.itemStyleDao().insert(TWXItemStyle().apply { id = "cell"; projectId = "p1"; colSpan = 1.0 })
            database.collectionsDao().insert(
                TWXCollection("root").apply { projectId = "p1"; isRoot = true; collectionStyleId = "cs1" },
                TWXCollection("c1").apply { projectId = "p1" })
            // The items are a (sort 3, in TOC), b (sort 1, not in TOC) and c (sort 2, in TOC). The
            // expected orders below follow from these values.
            database.itemDao().insert(item("a", 3, true), item("b", 1, false), item("c", 2, true))
        }

        assertEquals("root", task { it.collectionsDao().getRoot("p1") }!!.id)
        assertEquals(3, task { it.collectionStyleDao().getFromCollectionStyleId("p1", "cs1") }!!.numberOfColumns)
        // Ordered by sortOrder, the items come out as b (1), c (2), a (3).
        assertEquals(listOf("b", "c", "a"), task { it.itemDao().getContentItems("p1", "c1") }!!.map { it.id })
        assertEquals("Title a", task { it.itemDao().getById("a") }!!.getTextLibrary()["title"])
        assertEquals("ttf", task { it.fontsDao().getById("f1") }!!.fontType)
        assertEquals(listOf("sku.month"), task { it.durationDao().getByProjectId("p1") }!!.map { it.productIdentifier })

        val found = task { it.searchDao().getItemsByIds(listOf("c", "a")) }!!
        // The ids are compared as a set because the order of the ids passed in is not asserted on
        // the result.
        assertEquals(setOf("a", "c"), found.map { it.item!!.id }.toSet())
        // found[0] may be either a or c. Both share the cell style and the target collection, so
        // the assertions on it hold either way.
        assertEquals(listOf("cell"), found[0].itemStyle!!.map { it.id })
        // The relation yields "root", each item's targetCollectionId, and not its collectionId c1.
        assertEquals(listOf("root"), found[0].collections!!.map { it.id })

        @Suppress("UNCHECKED_CAST")
        val toc = task {
            (it.itemDao().getTocItemsDatasourceFromCollection("p1", "c1").create() as LimitOffsetDataSource<TWXContentItemWithRelation>).loadRange(0, 10)
        }!!
        // b is left out because isShowInToc is false for it, and the rest follow sortOrder: c (2),
        // then a (3).
        assertEquals(listOf("c", "a"), toc.map { it.item!!.id })
        assertEquals("cell", toc[0].itemStyle!![0].id)
    }
}
