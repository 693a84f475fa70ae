package com.allalin.allalin

import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

/** A zip file on disk that can be unpacked into a folder, telling the progress as it goes. */
class ZipArchive(private val path: String) {

    /**
     * Unpacks every entry into [destination] (created when missing).
     * @param overwrite whether files already there are replaced; otherwise they are kept.
     * @param password the archive's password; archives here are not encrypted, so it is "".
     * @param progress called with the share of bytes unpacked so far, 0 to 100.
     */
    @Throws(IOException::class)
    fun extractAll(destination: String, overwrite: Boolean, password: String?, progress: (Long) -> Unit) {
        File(destination).mkdirs()
        ZipFile(path).use { zip ->
            val entries = zip.entries().toList()
            val total = entries.sumOf { maxOf(it.size, 0L) }
            var done = 0L
            var reported = -1L
            val buffer = ByteArray(64 * 1024)
            val root = File(destination).canonicalPath
            for (entry in entries) {
                val target = File(destination, entry.name)
                val targetPath = target.canonicalPath
                if (targetPath != root && !targetPath.startsWith(root + File.separator)) {
                    throw IOException("Entry outside destination: ${entry.name}")
                }
                if (entry.isDirectory) {
                    target.mkdirs()
                    continue
                }
                if (target.exists() && !overwrite) {
                    done += maxOf(entry.size, 0L)
                    continue
                }
                target.parentFile?.mkdirs()
                zip.getInputStream(entry).use { input ->
                    target.outputStream().use { output ->
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            done += read
                            val percent = if (total > 0) minOf(done * 100 / total, 100L) else 0L
                            if (percent != reported) {
                                reported = percent
                                progress(percent)
                            }
                        }
                    }
                }
            }
            if (reported != 100L) progress(100L)
        }
    }
}
