package com.allalin.articlelibrary.ui.detail.tasks

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.allalin.allalin.Allalin
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.detail.article.util.TWXFileLocator
import java.io.File
import java.util.Collections
import java.util.concurrent.Callable

/**
 * Downloads a PDF that an article links to into the item's local folder (call, off the main
 * thread), then opens it in the PDF viewer (navigateToPdf).
 */
class TWXDownloadPdfTask(
    private val activity: Activity?,
    private val launcher: ActivityResultLauncher<Intent>,
    private val project: TWXProject,
    private val collection: TWXCollection,
    private val item: TWXContentItem,
    private val url: String,
    private val pageNumber: Int
) : Callable<File?> {

    private var file: File? = null

    override fun call(): File? {
        running.add(url)
        try {
            val target = TWXFileLocator.getDownloadPathForPDF(Allalin.fileBaseName(url)!!, File(item.localFolder(activity!!)))!!
            target.parentFile?.mkdirs()
            val client = TWXHttpKit.getOkHttpClient(activity, true, false).build()
            client.newCall(TWXRetrofitBase.getRequest(url, null).build()).execute().use { response ->
                if (!response.isSuccessful) throw RuntimeException(response.message)
                val partial = File(target.path + ".part")
                partial.outputStream().use { out -> response.body!!.byteStream().copyTo(out) }
                partial.renameTo(target)
            }
            file = target
            return target
        } finally {
            running.remove(url)
        }
    }

    fun navigateToPdf() {
        val pdf = file ?: return
        TWXNavigator.navigateToPDFController(pdf.absolutePath, project, collection, activity!!, launcher, item, pdf.name, pageNumber)
    }

    companion object {
        private val running: MutableSet<String> = Collections.synchronizedSet(HashSet())

        fun tasksRunning(url: String): Boolean = running.contains(url)
    }
}
