/*
 * Renders one PDF page into a bitmap for Picasso. Any uri with a page query is claimed. load
 * reuses the open document when the path and password match the last request, otherwise opens it,
 * downloading remote files into the cache first. It then parses the page to completion and renders
 * it at a size fitted to the request. getInstance keeps one instance per process, and load and
 * destroyLast are synchronized on it, so the cached document and key change in one step.
 */
package com.allalin.pdflibrary.handler

import android.content.Context
import android.graphics.Bitmap
import com.foxit.sdk.PDFException
import com.foxit.sdk.common.Constants
import com.foxit.sdk.common.Progressive
import com.foxit.sdk.common.Renderer
import com.foxit.sdk.pdf.PDFDoc
import com.foxit.sdk.pdf.PDFPage
import com.squareup.picasso.Downloader
import com.squareup.picasso.Picasso
import com.squareup.picasso.Request
import com.squareup.picasso.RequestHandler
import java.io.File
import java.io.IOException
import kotlin.math.min

/**
 * Picasso request handler that renders one page of a PDF: the uri's path is the file (or an http(s) address, fetched
 * once through the downloader), its query `page` the zero-based page and `password` the document password. The last
 * document stays open for the next page.
 */
class TWXPicassoHandler private constructor(context: Context) : RequestHandler() {

    private val cacheDir: File = context.cacheDir
    private var downloader: Downloader? = null
    private var lastKey: String? = null
    private var lastDoc: PDFDoc? = null

    fun setDownloader(downloader: Downloader) {
        this.downloader = downloader
    }

    /**
     * Only the page query decides; a uri without it is left to Picasso's other handlers.
     */
    override fun canHandleRequest(data: Request): Boolean = data.uri?.getQueryParameter("page") != null

    @Synchronized
    override fun load(request: Request, networkPolicy: Int): Result {
        val uri = request.uri
        val path = uri.path ?: throw IOException("No PDF path in $uri")
        val password = uri.getQueryParameter("password").orEmpty()
        try {
            // The key joins path and password with a newline, so the same file asked for with
            // another password is opened again.
            if (lastKey != "$path\n$password") {
                destroyLast()
                val doc = PDFDoc(localFile(path).path)
                // Any load result other than success becomes an IOException, which Picasso reports
                // as a failed request.
                if (doc.load(password.toByteArray()) != Constants.e_ErrSuccess) throw IOException("Cannot open PDF $path")
                lastDoc = doc
                lastKey = "$path\n$password"
            }
            // A page value that is not a number throws NumberFormatException here, not
            // IOException.
            val page = lastDoc!!.getPage(uri.getQueryParameter("page")!!.toInt())
            if (!page.isParsed) {
                val progressive = page.startParse(PDFPage.e_ParsePageNormal, null, false)
                var state = Progressive.e_ToBeContinued
                // Resumes until parsing leaves the to-be-continued state, so the whole parse runs
                // on Picasso's worker thread.
                while (state == Progressive.e_ToBeContinued) state = progressive.resume()
            }
            // The page keeps its aspect inside the requested size, or is drawn at 1 px per point.
            val scale = if (request.hasSize()) {
                val sw = request.targetWidth / page.width
                val sh = request.targetHeight / page.height
                // Take a 612×792 pt page with a target of 306×0: sw is 0.5 and the zero height
                // selects sw, giving a 306×396 bitmap. A target of 306×306 takes min(0.5, 0.386),
                // giving 236×306.
                if (request.targetWidth == 0) sh else if (request.targetHeight == 0) sw else min(sw, sh)
            } else 1f
            // Each side is at least 1 px, because Bitmap.createBitmap rejects a zero size.
            val bitmap = Bitmap.createBitmap(
                maxOf(1, (page.width * scale).toInt()), maxOf(1, (page.height * scale).toInt()), Bitmap.Config.ARGB_8888
            )
            // The display matrix maps the unrotated page onto the whole bitmap.
            Renderer(bitmap, true).startRender(page, page.getDisplayMatrix(0, 0, bitmap.width, bitmap.height, 0), null)
            return Result(bitmap, Picasso.LoadedFrom.DISK)
        } catch (e: PDFException) {
            // Wrapped because Picasso's load declares only IOException.
            throw IOException(e)
        }
    }

    private fun localFile(path: String): File {
        if (!path.startsWith("http://") && !path.startsWith("https://")) return File(path)
        // Named by the address's hash, so repeat requests for the same address reuse the stored
        // file.
        val file = File(cacheDir, "pdf-" + Integer.toHexString(path.hashCode()) + ".pdf")
        if (!file.exists()) {
            // setDownloader must be called before any http(s) request.
            val loader = downloader ?: throw IOException("No downloader for $path")
            loader.load(okhttp3.Request.Builder().url(path).build()).use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $path")
                // A non-success response throws before anything is written; a success reads the
                // whole body into memory, then into the file.
                file.writeBytes(response.body!!.bytes())
            }
        }
        return file
    }

    /** Drops the document kept open for the last request. */
    @Synchronized
    fun destroyLast() {
        lastDoc = null
        lastKey = null
    }

    companion object {
        @Volatile
        private var instance: TWXPicassoHandler? = null

        @JvmStatic
        fun getInstance(context: Context): TWXPicassoHandler? =
            instance ?: synchronized(this) {
                // Double-checked on the volatile field. Only the application context is passed, so
                // no activity is held.
                instance ?: TWXPicassoHandler(context.applicationContext).also { instance = it }
            }
    }
}
