package com.allalin.articlelibrary.ui.activities.dialog

import com.allalin.articlelibrary.waitForMainLooper
import com.allalin.articlelibrary.queryDatabase
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Plays the screen that opens a dialog: syncs the publication from the stand-in server, opens the
 * dialog through TWXNavigator as a screen does (the dialog knows its caller), and waits.
 */
class TWXDialogTestHost {

    val host: ComponentActivity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    val launcher = host.activityResultRegistry.register("dialog", ActivityResultContracts.StartActivityForResult()) {}

    fun waitFor(what: String, seconds: Int = 20, done: () -> Boolean) = waitForMainLooper("waited in vain for $what", seconds, done = done)

    /** Room refuses the main thread, which is the test's thread. */
    fun <T> query(block: (TWXDatabase) -> T): T = queryDatabase(host, block)

    fun sync(token: String? = null) {
        var done = false
        ApplicationCalls.application(host, "patrones", token, false, object : TWXRetroCallback<Void>() {
            override fun onResponse(responseCode: Int, data: Void?) { done = true }
            override fun onFailure(error: Throwable?) { throw AssertionError(error) }
        })
        waitFor("the sync") { done }
    }

    fun project(): TWXProject = query { it.projectsDao()!!.getProjectById("patrones")!! }

    fun collection(id: String): TWXCollection = query { it.collectionsDao()!!.getById(id)!! }

    /** The dialog that [open] started, as the system starts it for its caller. */
    fun start(open: () -> Any?): TWXDialogActivity {
        open()
        val intent: Intent = shadowOf(host).nextStartedActivity
        val controller = Robolectric.buildActivity(TWXDialogActivity::class.java, intent)
        shadowOf(controller.get()).setCallingActivity(ComponentName(host, ComponentActivity::class.java))
        val dialog = controller.setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    /** The web view follows a link or sends a form, as the page asks it to. */
    fun navigate(web: WebView, url: String): Boolean = shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    })

    fun latestAlertText(): String? {
        val dialog: Dialog = ShadowDialog.getLatestDialog() ?: return null
        return dialog.findViewById<TextView>(android.R.id.message)?.text?.toString()
    }
}
