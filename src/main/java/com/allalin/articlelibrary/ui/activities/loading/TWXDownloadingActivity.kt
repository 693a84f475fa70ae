/*
 * Shows a transparent loading screen while a project's data is fetched again, then closes itself
 * with a result. onCreate reads the project and two flags from the intent. It then either calls
 * ApplicationCalls with the project's id and entitlement token or finishes at once. The call's
 * outcome becomes one of three exits through TWXActivityKit: a reload message, a just-back
 * message, or an error. The back button is ignored while allowClose is false.
 */
package com.allalin.articlelibrary.ui.activities.loading

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity
import com.allalin.articlelibrary.ui.base.TWXProgressView

class TWXDownloadingActivity : TWXBaseActivity() {

    var activity: Activity? = null
    private var allowClose: Boolean = false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        window.decorView.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * A missing "allowClose" extra counts as true, so back presses only do nothing when the caller
     * passes false explicitly.
     */
    override fun onBackDispatched() {
        if (allowClose) {
            super.onBackDispatched()
        }
    }

    override fun onDatabaseError(e: Exception?) {

    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        activity = this

        setContentView(R.layout.activity_downloading)
        findViewById<TWXProgressView>(R.id.progressBar).setBarTintColor(Color.GRAY)

        // Assigns the inherited project field. The typed getParcelableExtra exists from API 33 on,
        // and older versions fall back to the untyped form.
        project = if (Build.VERSION.SDK_INT >= 33) {
            intent.getParcelableExtra("project", TWXProject::class.java)
        } else {
            intent.getParcelableExtra("project")
        }

        allowClose = intent.getBooleanExtra("allowClose", true)
        val reloadData = intent.getBooleanExtra("reloadData", true)

        // There are three outcomes. A project with reload requested starts the network call. No
        // project with reload requested ends with the "Project is null" error. No reload requested
        // ends at once with the reload message, whether or not a project was passed.
        if (project != null && reloadData) {

            val id = project?.id
            val token = project?.entitlementToken

            ApplicationCalls.application(this, id, token, false, object : TWXRetroCallback<Void?>() {
                override fun onResponse(status: Int, response: Void?) {
                    // Only status 200 tells the caller to reload. Any other status, for example
                    // 404, just returns without a reload.
                    when (status) {
                        200 -> {
                            TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_RELOAD_DATA, this@TWXDownloadingActivity)
                        }
                        else -> {
                            TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_JUST_BACK, this@TWXDownloadingActivity)
                        }
                    }
                }

                override fun onFailure(throwable: Throwable?) {
                    TWXActivityKit.finishWithError(throwable!!.message, this@TWXDownloadingActivity)
                }
            })
        } else {
            if (reloadData) {
                TWXActivityKit.finishWithError("Project is null", this)
            } else {
                TWXActivityKit.finishWithMessage(TWXActivityKit.MESSAGE_RELOAD_DATA, this)
            }
        }
    }
}
