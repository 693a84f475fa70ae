/*
 * Shows a full-screen error built only from the intent extras: the message in "errorMesssage", an
 * optional JSON unwrap of it, and an optional Report a problem button. The button's callback opens
 * Report a problem for no particular project.
 */
package com.allalin.articlelibrary.ui.activities.error

import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.kits.TWXTranslationKit
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.error.TWXErrorWithButtonView
import org.json.JSONObject

/**
 * Full-screen error (the project no longer exists on the server, ...): the message, and a
 * "Report a problem" button when asked for. A JSON message shows its "error" field when allowed.
 */
class TWXErrorActivity : AppCompatActivity() {

    /**
     * The result is ignored. The launcher exists because the navigator call needs one, and it is a
     * field because registration must happen before the activity starts.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var message = intent.getStringExtra("errorMesssage")
        // Only with the flag set and a non-null message. For example, {"error":"Not found"} shows
        // "Not found", while JSON without "error", or text that is not JSON, shows the whole
        // message.
        if (intent.getBooleanExtra("com.twixl.ALLOW_JSON_ERROR_MESSAGE", false) && message != null) {
            message = try {
                JSONObject(message).optString("error", message)
            } catch (e: Exception) {
                message
            }
        }
        val view = TWXErrorWithButtonView(
            this,
            TWXTranslationKit.translate(this, R.string.error_view_title),
            message,
            TWXTranslationKit.translate(this, R.string.report_a_problem_report_button_title),
            TWXCallback { TWXNavigator.navigateToReportAProblemForProject(null, null, null, this, launcher) }
        )
        // The extra defaults to false, so the button is hidden unless the caller asks for it.
        if (!intent.getBooleanExtra("com.twixl.SHOW_REPORT_A_PROBLEM", false)) {
            view.buttonVisibility = View.GONE
        }
        setContentView(view)
    }
}
