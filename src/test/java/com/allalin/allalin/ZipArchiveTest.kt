/*
 * A Robolectric test of ZipArchive.extractAll. It extracts an archive with a directory entry, a
 * 3000-byte file inside that directory and a top-level index.html into a folder that already holds
 * an index.html.
 */
package com.allalin.allalin

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class ZipArchiveTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun extractAllUnpacksFoldersAndReportsProgressUpTo100() {
        val zip = folder.newFile("article.zip")
        ZipOutputStream(zip.outputStream()).use { out ->
            out.putNextEntry(ZipEntry("images/"))
            out.putNextEntry(ZipEntry("images/a.txt"))
            out.write(ByteArray(3000) { 'a'.code.toByte() })
            out.putNextEntry(ZipEntry("index.html"))
            out.write("<html/>".toByteArray())
        }
        val destination = File(folder.root, "out")
        // The pre-existing file proves that extraction replaces its contents.
        File(destination, "index.html").apply { parentFile!!.mkdirs(); writeText("old") }
        val progress = mutableListOf<Long>()

        // Each progress value reported by the callback is collected for the checks below.
        ZipArchive(zip.absolutePath).extractAll(destination.absolutePath, true, "") { progress.add(it) }

        assertEquals(3000L, File(destination, "images/a.txt").length())
        assertEquals("<html/>", File(destination, "index.html").readText())
        // Progress may repeat values but never goes down, and it ends at exactly 100.
        assertEquals(progress.sorted(), progress)
        assertEquals(100L, progress.last())
    }
}
