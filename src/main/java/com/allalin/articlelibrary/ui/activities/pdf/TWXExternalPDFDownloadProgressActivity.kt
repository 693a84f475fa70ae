package com.allalin.articlelibrary.ui.activities.pdf

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult

import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.databinding.LayoutLoadingCollectionBinding
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity
import com.allalin.articlelibrary.ui.activities.base.TWXMenuItemsClickListener
import com.allalin.pdflibrary.R
import com.allalin.allalin.Allalin

import androidx.activity.result.ActivityResultLauncher

import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okio.buffer
import okio.sink

class TWXExternalPDFDownloadProgressActivity : TWXBaseActivity(), TWXMenuItemsClickListener {
    /**
     * Finishes this activity as soon as the launched viewer returns, whatever its result code. It
     * is registered at field initialization because registerForActivityResult must be called
     * before the activity reaches STARTED.
     */
    private val launcher: ActivityResultLauncher<Intent> = registerForActivityResult(StartActivityForResult()) { finish() }

    private lateinit var layoutLoadingCollectionBinding: LayoutLoadingCollectionBinding
    private var context: Activity? = null

    private var coverThumbnail: String? = null
    /**
     * Written on the main thread in onDestroy and read on the download thread, so it is volatile
     * to make the write visible there.
     */
    @Volatile
    private var isCancelled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this

        val intent = intent
        // From API 33 the typed getParcelableExtra overload is used; older versions fall back to
        // the untyped one.
        project =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getParcelableExtra("project", TWXProject::class.java)
            else intent.getParcelableExtra("project")
        collection =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getParcelableExtra("collection", TWXCollection::class.java)
            else intent.getParcelableExtra("collection")
        contentItem =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getParcelableExtra("contentItem", TWXContentItem::class.java)
            else intent.getParcelableExtra("contentItem")

        val urlString = intent.getStringExtra("url")
        // Defaults to page 0 when the extra is absent.
        val pageNumber = intent.getIntExtra("page_number", 0)
        val fileName = Allalin.fileBaseName(urlString)

        coverThumbnail = intent.getStringExtra("cover.thumbnail")
        val backColor = TWXReaderSettings.navBarForegroundColor()

        configureWithProject(project, true, fileName)

        val layout = RelativeLayout(this)
        val lParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)

        layout.setBackgroundColor(Color.WHITE)

        layoutLoadingCollectionBinding = LayoutLoadingCollectionBinding.inflate(layoutInflater, null, false)
        layoutLoadingCollectionBinding.progressBar.progressTintList = ColorStateList.valueOf(backColor)

        // The download starts only after this task delivers its result, so the loading view is on
        // screen before any bytes arrive.
        TWXDatabaseHelper.executeTask(this, object : RoomCallback<Any?> {
            private var style: TWXCollectionStyle? = null
            override fun executeQuery(database: TWXDatabase): Any? {
                // The style is looked up only when both project and collection are present;
                // otherwise it stays null.
                project?.let { proj ->
                    collection?.let { coll ->
                        style = database.collectionStyleDao()!!.getFromCollectionStyleId(proj.id, coll.collectionStyleId)
                    }
                }
                return null
            }

            override fun onResult(result: Any?) {
                val rlParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                rlParams.addRule(RelativeLayout.CENTER_IN_PARENT)
                layout.addView(layoutLoadingCollectionBinding.root, rlParams)

                // Setting the content view is deferred to onResult, so the screen has no content
                // until the database task completes.
                setContentView(layout, lParams)

                downloadExternalPdf(urlString, pageNumber)
            }
        })
    }

    private fun downloadExternalPdf(urlString: String?, pageNumber: Int) {
        // A null URL skips everything below and just finishes the activity.
        urlString?.let { url ->
            // Remote files are downloaded first, local files are opened directly
            if (!url.startsWith("file://") && !isCancelled) {
                // OkHttp's execute blocks, and Android forbids network calls on the main thread,
                // so the download runs on its own thread.
                Thread {
                    downloadPdfInBackground(url, pageNumber)
                }.start()
                // Returns without finishing, because the download thread finishes the activity
                // once it is done.
                return
            }
            if (!isCancelled) {
                TWXNavigator.navigateToPDFController(url, project!!, collection, context!!, launcher, contentItem, project?.title, pageNumber)
                finish()
                return
            }
        }
        finish()
    }

    private fun downloadPdfInBackground(url: String, page_number: Int) {
        try {
            val client = TWXHttpKit.getOkHttpClient(context!!, true, true)
            val call =
                client.build().newCall(TWXRetrofitBase.getRequest(url, TWXRetrofitBase.getBaseValues(context)).build())

            TWXFileKit.createDirectory(TWXFileKit.cachePath(context!!))
            // Every remote PDF goes to the same fixed name in the cache directory. The old copy is
            // deleted first so that createNewFile returns true; if creation still fails, the
            // activity just finishes.
            val path = "${TWXFileKit.cachePath(context!!)}/test.pdf"
            val myfile = File(path)
            if (myfile.exists()) myfile.delete()
            if (myfile.createNewFile()) {
                val responseBody = call.execute().body!!
                // contentLength is -1 when the server sends no length, which is why progress is
                // only computed when it is positive.
                val downloadedSize = responseBody.contentLength()
                val source = responseBody.source()

                var downloaded = 0L
                var lastProgress = -10

                val sink = myfile.outputStream().sink().buffer()
                val buffer = sink.buffer

                try {
                    while (true) {
                        // Reads up to 8192 bytes straight into the sink's own buffer.
                        // emitCompleteSegments then writes whole segments to the file, so memory
                        // stays bounded regardless of file size.
                        val read = source.read(buffer, 8192L)
                        if (read == -1L) break

                        sink.emitCompleteSegments()

                        downloaded += read
                        if (downloadedSize > 0) {
                            val progress = (100 * downloaded / downloadedSize).toDouble()

                            // Only update the progress bar in steps of ten percent
                            if (progress % 10 == 0.0) {
                                if (lastProgress != progress.toInt()) {
                                    lastProgress = progress.toInt()
                                    layoutLoadingCollectionBinding.progressBar.setProgress(lastProgress, true)
                                }
                            }
                        }
                    }
                    // Writes the final partial segment that emitCompleteSegments leaves behind.
                    sink.flush()
                } finally {
                    // Runs even when a read throws mid-stream; the IOException then reaches the
                    // outer catch after the streams are closed.
                    sink.close()
                    source.close()
                    responseBody.close()
                }

                // If the activity was destroyed during the download, the viewer is not opened,
                // though the downloaded file remains in the cache.
                if (isCancelled) return
                TWXNavigator.navigateToPDFController(
                    myfile.path, project!!, collection, context!!, launcher, contentItem, project?.title, page_number
                )
                finish()
            } else {
                finish()
                return
            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            finish()
        } catch (e: IOException) {
            e.printStackTrace()
            displayErrorMessage()
            finish()
        }
    }

    private fun displayErrorMessage() {
        // This is called from the download thread, so the toast is posted to the main dispatcher.
        CoroutineScope(Dispatchers.Main).launch {
            Toast.makeText(this@TWXExternalPDFDownloadProgressActivity, R.string.pdf_error, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Delegates menu handling to the shared kit, passing this activity as both the host and the
     * click listener.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = TWXActivityKit.onOptionsItemSelected(
        this,
        launcher,
        this,
        item,
        null,
        null,
        null
    )

    override fun onDestroy() {
        // Set before super.onDestroy so a running download thread sees the cancellation at its
        // next check.
        isCancelled = true
        super.onDestroy()
    }

    override fun onDetailPageToggleTOC() {}
    override fun onDetailPageHideTOC() {}
    override fun onDatabaseError(exception: Exception?) {
        TWXAlerter.showError(exception!!.message, context!!)
    }
    override fun forceFullReloadWithHUD(launcher: ActivityResultLauncher<Intent>) {}
}
