/*
 * Starts the application from the manifest, checks that the server base URL setting matches the
 * string resource, and renders the first page of a PDF through Picasso into a bitmap within the
 * requested size.
 */
package com.allalin.articlelibrary.ui

import android.graphics.Bitmap
import android.net.Uri
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.squareup.picasso.Picasso
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TWXReaderApplicationTest {

    @Test
    fun startsFromTheManifestReadsTheSettingsAndRendersPdfPagesThroughPicasso() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is TWXReaderApplication)
        assertEquals(app.getString(com.allalin.articlelibrary.R.string.server_base_url), TWXReaderSettings.serverBaseUrl)

        val pdf = File(app.filesDir, "sample.pdf")
        // Copies the bundled test PDF to a real file so that it can be addressed as a file Uri
        // with a page query parameter.
        javaClass.getResourceAsStream("/pdf/sample.pdf")!!.use { input -> pdf.outputStream().use { input.copyTo(it) } }
        val page = Uri.fromFile(pdf).buildUpon().appendQueryParameter("page", "1").build()
        var bitmap: Bitmap? = null
        // Picasso's synchronous get() refuses the main thread.
        Thread { bitmap = Picasso.get().load(page).resize(60, 80).get() }.apply { start(); join() }

        // resize(60, 80) bounds the result, so each side must be at least 1 and no larger than
        // requested.
        assertTrue(bitmap!!.width in 1..60 && bitmap!!.height in 1..80)
    }
}
