package com.allalin.articlelibrary.data.room.models

import androidx.room.Room
import com.allalin.articlelibrary.data.room.TWXDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The file rules the download and offline jobs rest on: a downloaded PDF is found where the
 * reader opens it, counted, kept while its collection is offline and cleared otherwise.
 */
@RunWith(RobolectricTestRunner::class)
class TWXContentItemTest {

    @Test
    fun downloadedPdfIsFoundCountedAndClearedOnlyOutsideOfflineCollections() {
        val context = RuntimeEnvironment.getApplication()
        val database = Room.inMemoryDatabaseBuilder(context, TWXDatabase::class.java).allowMainThreadQueries().build()
        val collection = TWXCollection("c1").apply { projectId = "p1"; isOffline = true }
        database.projectsDao().insert(TWXProject("p1"))
        database.collectionsDao().insert(collection)
        val item = TWXContentItem("pdf1").apply { projectId = "p1"; collectionId = "c1"; contentType = "pdf" }

        assertFalse(item.isDownloaded(context))
        File(item.localFolder(context)).mkdirs()
        File(item.zipPath(context)).writeBytes(ByteArray(1234))   // where the download job puts a PDF
        assertTrue(item.isDownloaded(context))
        assertEquals(item.zipPath(context), item.localPath(context))
        item.updateDiskUsage(context)
        assertEquals(1234L, item.diskUsage)

        assertFalse(item.mayBeDeleted(database))
        database.collectionsDao().insert(collection.apply { isOffline = false })
        assertTrue(item.mayBeDeleted(database))
        item.clearDiskCache(context)
        assertFalse(item.isDownloaded(context))
        database.close()
    }
}
