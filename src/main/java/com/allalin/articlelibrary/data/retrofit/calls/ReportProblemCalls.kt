/*
 * Sends a problem report to the distribution API, addressed to the project's support email. The
 * report holds the user's title, description and contact address along with the current log text,
 * and the answer arrives asynchronously through the callback.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import android.content.Context
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXTranslationKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.util.categories.TWXString

object ReportProblemCalls : TWXRetrofitBase() {

    fun reportAProblem(
        context: Context?,
        project: TWXProject?,
        title: String?,
        description: String?,
        contactEmail: String?,
        callback: TWXRetroCallback<Void?>
    ) {
        // The context is dereferenced before anything else, so a null context throws to the caller
        // instead of reaching the callback.
        val emailSubject =
            TWXTranslationKit.translate(context!!, R.string.report_a_problem_email_subject)
        // Without a project, the report goes to the fixed fallback address, and the application id
        // takes the place of the project id.
        val supportEmail = project?.supportEmail ?: "supportlog@vendor.example"
        var projectId = project?.id
        if (projectId == null) projectId = TWXReaderSettings.applicationId()
        // The base values are copied into a new mutable map, so setting app_key here leaves the
        // map returned by getBaseValues unchanged.
        val baseValues = getBaseValues(context).toMutableMap()
        if (projectId.isNotEmpty()) {
            baseValues["app_key"] = projectId
        }
        // The subject is the full app name in brackets followed by the translated subject, for
        // example [Reader] Report a problem.
        getDistributionApi(
            context,
            projectId,
            true
        )!!.reportAProblem(
            baseValues,
            supportEmail,
            TWXString.safeEmptyString(title),
            TWXString.safeEmptyString(description),
            TWXString.safeEmptyString(TWXLogger.getLogText()),
            "1",
            contactEmail,
            "[" + TWXReaderSettings.fullAppName(context) + "] " + emailSubject
        )
            ?.enqueue(TWXCallback(callback))
    }
}
