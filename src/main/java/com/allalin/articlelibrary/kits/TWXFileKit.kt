/*
 * Resolves the app's storage folders under the internal files directory, moves older copies of
 * them from the external app-specific files directory into those locations, and provides file
 * helpers for sizing, listing, reading, writing, copying, deleting and MD5 hashing. Every folder
 * path is built by cachesPath, so the folder getters and the migration use the same names.
 * checkIfMovesToDataAreNeeded reports whether any old folder exists, and moveEverythingToData
 * calls moveFolderToData once per folder. That method copies each old visible and dot-prefixed
 * folder with copyDirectory, then deletes the old folder through deleteRecursive if no copy threw.
 * The object holds no state beyond constant folder names.
 */
package com.allalin.articlelibrary.kits

import android.content.Context
import android.text.TextUtils

import kotlin.text.contains

import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.allalin.Allalin

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.ArrayList
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

object TWXFileKit {

    /**
     * Folder names under the files directory. The migration also looks for a dot-prefixed variant
     * of each name in the old location.
     */
    const val TWIXL_MEDIA_CUSTOM_FONTS = "AllalinCustomFonts"
    private const val TWIXL_MEDIA_BACKGROUND_IMAGES = "AllalinBackgroundImages"
    private const val TWIXL_MEDIA_TEMPLATES = "AllalinTemplates"
    const val TWIXL_MEDIA_CONTENT_REPOSITORY = "AllalinContentRepository"
    const val TWIXL_MEDIA_CACHE = "AllalinCache"

    /**
     * Base of every current path: the app's internal files directory, returned without a trailing
     * slash so callers append '/'.
     */
    private fun cachesPath(context: Context): String {
        return context.filesDir.absolutePath
    }

    /**
     * subPath is appended after a single '/', so it should not start with one. For example,
     * "AllalinTemplates" gives "<filesDir>/AllalinTemplates".
     */
    fun cachesPath(subPath: String, context: Context): String {
        return "${cachesPath(context)}/$subPath"
    }

    /**
     * Base of the old locations: the app-specific external files directory, or null when
     * getExternalFilesDir(null) gives null.
     */
    private fun oldCachesPath(context: Context): String? {
        return if (context.applicationContext.getExternalFilesDir(null) != null) {
            context.applicationContext.getExternalFilesDir(null)!!.absolutePath
        } else {
            null
        }
    }

    /**
     * Gives an empty string instead of null when there is no external directory, and callers pass
     * the result straight to fileExists.
     */
    private fun oldCachesPath(subPath: String, context: Context): String {
        val oldPath = oldCachesPath(context) ?: return ""
        return "$oldPath/$subPath"
    }

    fun fontsPath(context: Context): String {
        return cachesPath(TWIXL_MEDIA_CUSTOM_FONTS, context)
    }

    fun backgroundImagesPath(context: Context): String {
        return cachesPath(TWIXL_MEDIA_BACKGROUND_IMAGES, context)
    }

    fun templatesPath(context: Context): String {
        return cachesPath(TWIXL_MEDIA_TEMPLATES, context)
    }

    fun localPath(context: Context): String {
        return cachesPath(TWIXL_MEDIA_CONTENT_REPOSITORY, context)
    }

    fun cachePath(context: Context): String {
        // The cache folder is the only dot-prefixed one: it resolves to <filesDir>/.AllalinCache,
        // while fontsPath, backgroundImagesPath, templatesPath and localPath give visible names.
        return cachesPath(".$TWIXL_MEDIA_CACHE", context)
    }

    fun databasePath(context: Context): String {
        // Unlike the other getters, this one ends with a slash: <filesDir>/db/.
        return "${cachesPath(context)}/db/"
    }

    /**
     * A null path throws through !!. Otherwise the File overload returns null when MD5 is
     * unavailable or the file cannot be opened.
     */
    fun checksum(path: String?): String? { // gives the MD5 hash of a file
        val file = File(path!!)
        return checksum(file)
    }

    /**
     * Migrates one folder in two steps: first the visible old copy, then the dot-prefixed old
     * copy, each copied into destinationPath and then removed. For fonts with an external dir
     * /ext, the two sources are /ext/AllalinCustomFonts and /ext/.AllalinCustomFonts.
     */
    private fun moveFolderToData(folderName: String, destinationPath: String, context: Context) {
        val oldPathLowercase = oldCachesPath(folderName, context)
        val oldPathHiddenLowercase = oldCachesPath(".$folderName", context)
        val originalPathHidden = cachesPath(".$folderName", context)
        // Both copies share this flag. Once the first copy throws, the deletion of the old hidden
        // folder is skipped as well, so that old data stays in place.
        var copyFailed = false

        if (fileExists(oldPathLowercase)) {
            try {
                TWXLogger.info("Moving: $oldPathLowercase")
                TWXLogger.info("    To: $destinationPath")

                val source = File(oldPathLowercase)
                val dest = File(destinationPath)
                // copyDirectory merges into dest: files with the same name are overwritten, and
                // other existing files are kept.
                copyDirectory(source, dest)

            } catch (e: Exception) {
                TWXLogger.error(e)
                copyFailed = true
            }
        }
        // safety clause: if old folder still exists, delete it
        if (!copyFailed && fileExists(oldPathLowercase)) {
            TWXLogger.info("Deleting: $oldPathLowercase")
            deleteRecursive(File(oldPathLowercase))
        }

        if (fileExists(oldPathHiddenLowercase)) {
            // Tries a rename first. Its boolean result is not checked, and the copy below still
            // reads from oldPathHiddenLowercase.
            moveItemFromPath(oldPathHiddenLowercase, destinationPath)
            try {
                TWXLogger.info("Moving: $oldPathHiddenLowercase")
                TWXLogger.info("    To: $destinationPath")

                val source = File(oldPathHiddenLowercase)
                val dest = File(destinationPath)
                copyDirectory(source, dest)

            } catch (e: Exception) {
                TWXLogger.error(e)
                copyFailed = true
            }
        }
        // safety clause: if old folder still exists, delete it
        if (!copyFailed && fileExists(oldPathHiddenLowercase)) {
            TWXLogger.info("Deleting: $oldPathHiddenLowercase")
            deleteRecursive(File(oldPathHiddenLowercase))
        }

        // safety clause: if old folder still exists, delete it
        if (originalPathHidden != destinationPath && fileExists(originalPathHidden)) {
            TWXLogger.info("Deleting: $originalPathHidden")
            deleteRecursive(File(originalPathHidden))
        }
    }

    /**
     * Recursive copy. A directory is created with mkdirs and walked child by child. Anything else,
     * including a source that does not exist, takes the file branch and is streamed in 1 KB chunks
     * after its parent folders are created. A mkdirs failure or a stream error is thrown as
     * IOException.
     */
    @Throws(IOException::class)
    private fun copyDirectory(source: File, destination: File) {

        if (source.isDirectory) {

            if (!destination.exists()) {
                if (!destination.mkdirs())
                    throw IOException("Cannot create dir " + destination.absolutePath)
            }

            // list() returns null when source cannot be listed, and ?. then copies nothing.
            source.list()?.forEach { child ->
                copyDirectory(File(source, child), File(destination, child))
            }
        } else {
            val destinationFolder = destination.parentFile

            if (destinationFolder != null) {
                if (!destinationFolder.exists()) {
                    if (!destinationFolder.mkdirs())
                        throw IOException("Cannot create dir " + destinationFolder.absolutePath)
                }
            }

            val inFile: InputStream = FileInputStream(source)
            inFile.use {
                val outFile: OutputStream = FileOutputStream(destination)
                outFile.use {
                    val buffer = ByteArray(1024)
                    var length: Int
                    // The loop stops when read gives -1 at end of file. Only the first length
                    // bytes of each read are written, so a final partial chunk is not padded.
                    while (inFile.read(buffer).also { length = it } > 0) {
                        outFile.write(buffer, 0, length)
                    }
                }
            }
        }
    }

    /**
     * Does nothing if either path is null. renameTo's boolean result is dropped, so callers cannot
     * tell whether the move happened.
     */
    fun moveItemFromPath(oldPath: String?, newPath: String?) {
        if (oldPath != null && newPath != null) {
            val oldFile = File(oldPath)
            val newFile = File(newPath)

            oldFile.renameTo(newFile)
        }
    }

    /**
     * True when an external files directory exists and any of the eight old folders (four names,
     * each visible or dot-prefixed) is present there. The templates folder is not checked.
     */
    fun checkIfMovesToDataAreNeeded(context: Context): Boolean {

        if (oldCachesPath(context) != null) {
            val oldPathLowercaseFonts = oldCachesPath(TWIXL_MEDIA_CUSTOM_FONTS, context)
            val oldPathHiddenLowercaseFonts = oldCachesPath(".$TWIXL_MEDIA_CUSTOM_FONTS", context)
            val oldPathLowercaseBackgrounds = oldCachesPath(TWIXL_MEDIA_BACKGROUND_IMAGES, context)
            val oldPathHiddenLowercaseBackgrounds = oldCachesPath(".$TWIXL_MEDIA_BACKGROUND_IMAGES", context)
            val oldPathLowercaseContent = oldCachesPath(TWIXL_MEDIA_CONTENT_REPOSITORY, context)
            val oldPathHiddenLowercaseContent = oldCachesPath(".$TWIXL_MEDIA_CONTENT_REPOSITORY", context)
            val oldPathLowercaseCache = oldCachesPath(TWIXL_MEDIA_CACHE, context)
            val oldPathHiddenLowercaseCache = oldCachesPath(".$TWIXL_MEDIA_CACHE", context)

            return fileExists(oldPathLowercaseFonts) ||
                    fileExists(oldPathHiddenLowercaseFonts) ||
                    fileExists(oldPathLowercaseBackgrounds) ||
                    fileExists(oldPathHiddenLowercaseBackgrounds) ||
                    fileExists(oldPathLowercaseContent) ||
                    fileExists(oldPathHiddenLowercaseContent) ||
                    fileExists(oldPathLowercaseCache) ||
                    fileExists(oldPathHiddenLowercaseCache)
        }

        return false
    }

    /**
     * Each moveFolderToData call keeps its own copyFailed flag, so a failed copy in one folder
     * does not block deletions in the next.
     */
    fun moveEverythingToData(context: Context) {
        moveFolderToData(TWIXL_MEDIA_CUSTOM_FONTS, fontsPath(context), context)
        moveFolderToData(TWIXL_MEDIA_BACKGROUND_IMAGES, backgroundImagesPath(context), context)
        moveFolderToData(TWIXL_MEDIA_CONTENT_REPOSITORY, localPath(context), context)
        moveFolderToData(TWIXL_MEDIA_CACHE, cachePath(context), context)
    }

    fun deleteRecursive(fileOrDirectory: String?) {
        if (fileOrDirectory != null) {
            val file = File(fileOrDirectory)

            deleteRecursive(file)

        }
    }

    /**
     * Deletes depth first, removing children before their parent, because File.delete fails on a
     * non-empty directory. delete's result is ignored and exceptions are only logged, so partial
     * failures are silent.
     */
    fun deleteRecursive(fileOrDirectory: File) {
        try {
            if (fileOrDirectory.isDirectory) {
                fileOrDirectory.listFiles()?.forEach { child ->
                    deleteRecursive(child)
                }
            }

            fileOrDirectory.delete()
        } catch (e: Exception) {
            TWXLogger.error(e)
        }
    }

    // checks if the path is a file or a directory that contains at least one item
    fun hasFiles(path: String?): Boolean {
        try {
            val file = File(path!!)

            if (!file.exists()) {
                return false
            }

            if (file.isFile) {
                return true
            }

            val list = file.listFiles()

            return if (list != null) {
                list.isNotEmpty()
            } else {
                false
            }

        } catch (e: Exception) {
        }

        return false
    }

    // check if folder path exists
    @Suppress("unused")
    fun fileExists(path: String?): Boolean {
        if (path != null) {
            return File(path).exists()
        }

        return false
    }

    /**
     * A missing path counts as success, and a directory reports true whatever deleteRecursive
     * managed to remove. Only a plain file's result comes from File.delete. A null path throws
     * through !!.
     */
    fun deleteItem(path: String?): Boolean {
        val file = File(path!!)

        if (!file.exists()) {
            return true
        }

        if (file.isDirectory) {
            deleteRecursive(file)
            return true
        }

        return file.delete()
    }

    @Suppress("unused")
    fun recreateDirectory(path: String?) {
        if (deleteItem(path)) {
            createDirectory(path)
        }
    }

    /**
     * Also returns true when path is null or already exists, even as a file. mkdirs' own result is
     * ignored, so false comes only from an exception.
     */
    fun createDirectory(path: String?): Boolean {
        if (path != null && !fileExists(path)) {
            try {
                val file = File(path)

                file.mkdirs()
            } catch (e: Exception) {
                return false
            }
        }

        return true
    }

    /**
     * Returns an empty string when Allalin.formatFileSize throws or returns null, because the !!
     * turns null into an exception.
     */
    fun formattedFileSize(size: Long): String {
        return try {
            Allalin.formatFileSize(size)!!
        } catch (e: Exception) {
            TWXLogger.error("Failed to formattedFileSize", e)
            ""
        }
    }

    fun getExtension(path: String?): String {
        return Allalin.fileExt(path)
    }

    // checks if the path is a directory AND if it's a directory checks it's contents and returns the folder, subfolder sizes as well
    fun fileSize(path: String?): Long {
        val file = File(path!!)

        if (file.isFile) {
            return file.length()
        } else if (file.isDirectory) {
            return getFolderSize(file)
        }

        return 0
    }

    // gets the size of a whole folder (file and folders including subfolders)
    private fun getFolderSize(file: File?): Long {
        var size: Long = 0

        if (file != null) {
            if (file.isDirectory) {
                val files = file.listFiles()

                if (files != null) {
                    for (fileIt in files) { // recursively iterating to calculate folder size
                        size += getFolderSize(fileIt)
                    }
                }
            } else {
                size = file.length()
            }
        }

        return size
    }

    /**
     * Returns bare names, not full paths. The filter is a case-sensitive substring match: contains
     * "json" keeps "a.json" but not "A.JSON", and a null or empty contains keeps every entry. A
     * missing or non-directory path gives an empty list.
     */
    fun listContentsOfPath(path: String?, contains: String?): ArrayList<String> {
        val files: ArrayList<String> = ArrayList()
        val listFiles = File(path!!).listFiles()

        listFiles?.forEach {
            var addFile = true

            if (!TextUtils.isEmpty(contains)) {
                addFile = it.name.contains(contains!!, false)
            }

            if (addFile) {
                files.add(it.name)
            }
        }

        return files
    }

    fun listContentsOfPath(find: String?): ArrayList<String> {
        return listContentsOfPath(find, null)
    }

    fun isDirectory(path: String?): Boolean {
        return File(path!!).isDirectory
    }

    /**
     * Every line, including the last, gets a '\n', so the text always ends with one. readLine also
     * strips '\r\n', so those line endings become '\n'.
     */
    @Throws(IOException::class)
    fun readTextFile(path: String?): String {
        val reader = BufferedReader(FileReader(path))
        val text = StringBuilder()

        reader.use {
            while (true) {
                val line = reader.readLine() ?: break
                text.append(line).append("\n")
            }
        }

        return text.toString()
    }

    /**
     * Reads the whole file as text and parses it. Parse errors surface as JSONException.
     */
    @Throws(IOException::class, JSONException::class)
    fun readJsonObjectFromFile(path: String?): JSONObject? {
        return JSONObject(readTextFile(path))
    }

    @Throws(IOException::class)
    fun copy(src: File, dst: File) {
        FileInputStream(src).use { `in` ->
            FileOutputStream(dst).use { out ->
                // Transfer bytes from in to out
                val buf = ByteArray(1024)
                var len: Int
                while (`in`.read(buf).also { len = it } > 0) {
                    out.write(buf, 0, len)
                }
            }
        }
    }

    /**
     * Returns null when MD5 is unavailable or the file cannot be opened, but read errors escape as
     * RuntimeException. The stream is closed in finally in both cases.
     */
    private fun checksum(file: File): String? {
        var ret: String
        val updateBytes = ByteArray(1024 * 8)
        //Get file input stream for reading the file content
        //Create MD5 Hash
        val digest: MessageDigest
        digest = try {
            MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            TWXLogger.error("Exception while getting Digest", e)
            return null
        }
        val fis: FileInputStream
        fis = try {
            FileInputStream(file)
        } catch (e: FileNotFoundException) {
            TWXLogger.error("Exception while getting FileInputStream", e)
            return null
        }
        //Read stream to the end and update the digest
        var bytesRead = 0
        try {
            while (fis.read(updateBytes).also { bytesRead = it } > 0) {
                digest.update(updateBytes, 0, bytesRead)
            }

            val md5sum = digest.digest()
            // Signum 1 makes the 16 digest bytes a positive number, so the hex text has no minus
            // sign.
            val bigInt = BigInteger(1, md5sum)
            // toString(16) drops leading zeros. A digest whose first byte is 0x0f gives 31 hex
            // digits, so the padding below adds one '0'.
            ret = bigInt.toString(16)

            // left-pad the hex hash with zeros to 32 characters
            ret = String.format(Locale.ENGLISH, "%32s", ret).replace(' ', '0')
        } catch (e: IOException) {
            throw RuntimeException("Unable to process file for MD5", e)
        } finally {
            try {
                fis.close()
            } catch (e: IOException) {
                TWXLogger.error("Exception on closing MD5 input stream", e)
            }
        }
        return ret
    }

    @Throws(IOException::class)
    fun writeBytesToFile(path: String?, bytes: ByteArray?) {
        // The parent folder is the text before the last '/': "a/b/c.bin" creates "a/b" and then
        // overwrites c.bin. A path with no '/' makes substring throw.
        val finalPath = path!!.substring(0, path.lastIndexOf("/"))
        val file = File(finalPath)

        if (!file.exists()) {
            file.mkdirs()
        }

        val fos = FileOutputStream(File(path))
        fos.use {
            fos.write(bytes)
            fos.flush()
        }
    }
}
