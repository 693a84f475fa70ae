/*
 * Decides on each app start whether to show a rating prompt, keeping its schedule in private
 * shared preferences, and builds the prompt dialog in code. configureWithProject runs the schedule
 * in manageAppRatingDialogDisplay, which posts showRateDialog to the main thread when a prompt is
 * due. The first prompt needs at least 10 days since the first recorded start and at least 5
 * starts. Later prompts come only while the remind-later flag is set, after 90 days and 5 starts
 * within the last 30 days. The dialog's buttons write that flag.
 */
package com.allalin.articlelibrary.util.apprater

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.kits.core.TWXLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONArray

import java.util.Date
import java.util.regex.Pattern

object TWXAppRater {
    private val KEY_LAUNCH_DATE = "launch_date"
    private val KEY_LAUNCH_DATES = "launch_dates"
    private val KEY_LAUNCH_COUNT = "app_launch_count"
    private val KEY_FIRST_DIALOG_LAUNCHED = "first_rating_launched"
    private val KEY_REMIND_LATER = "remind_later_clicked"
    private val KEY_STORAGE_NAME = "apprater"
    private var APP_TITLE = ""

    private var APP_PNAME = ""


    /**
     * Setting the flag to true keeps the second phase of manageAppRatingDialogDisplay active, so
     * the prompt can return.
     */
    fun onRemindLater(rateDialog: Dialog, editor: SharedPreferences.Editor, it: View?) {
        rateDialog.dismiss()
        editor.putBoolean(KEY_REMIND_LATER, true)
        editor.apply()
    }

    /**
     * Clearing the flag after the first prompt stops every later prompt, because neither branch of
     * manageAppRatingDialogDisplay then runs.
     */
    fun onCancel(rateDialog: Dialog, editor: SharedPreferences.Editor, it: View?) {
        rateDialog.dismiss()
        editor.putBoolean(KEY_REMIND_LATER, false)
        editor.apply()
    }

    private fun hasReachLaunchCount(launchCount: Long, launchesUntilPrompt: Int): Boolean {
        return launchCount >= launchesUntilPrompt
    }

    private fun haveDaysPassed(sinceMillis: Long, daysUntilPrompt: Int): Boolean {
        // Multiplying by 24L makes the sum a Long. 90 days is 7,776,000,000 ms, which is beyond
        // Int range, and 10 days is 864,000,000 ms.
        val dueMillis = sinceMillis + daysUntilPrompt * 24L * 60 * 60 * 1000
        val currentDate = System.currentTimeMillis()
        return currentDate >= dueMillis
    }

    private fun manageAppRatingDialogDisplay(context: Context) {
        val applicationPreferences = context.getSharedPreferences(KEY_STORAGE_NAME, 0)

        APP_TITLE = context.resources.getString(R.string.app_name)
        APP_PNAME = context.packageName

        val editor = applicationPreferences.edit()
        // Zero means no start has been recorded yet. The date is also reset to now whenever a
        // prompt is scheduled, so it marks the start of the next wait.
        var applicationLaunchDate = applicationPreferences.getLong(KEY_LAUNCH_DATE, 0)

        if (applicationLaunchDate == 0L) {
            applicationLaunchDate = System.currentTimeMillis()
            editor.putLong(KEY_LAUNCH_DATE, applicationLaunchDate)
        }

        val firstRatingDialogLaunched = applicationPreferences.getBoolean(KEY_FIRST_DIALOG_LAUNCHED, false)

        val remindLater = applicationPreferences.getBoolean(KEY_REMIND_LATER, false)
        if (!firstRatingDialogLaunched) {
            // The count only advances until the first prompt is scheduled. For example, 5 starts
            // within 7 days show nothing, and the next start at 10 days or later, with a count of
            // 6, triggers the prompt.
            var applicationLaunchCount = applicationPreferences.getLong(KEY_LAUNCH_COUNT, 0)
            applicationLaunchCount += 1

            editor.putLong(KEY_LAUNCH_COUNT, applicationLaunchCount)

            if (haveDaysPassed(applicationLaunchDate, 10) && hasReachLaunchCount(applicationLaunchCount, 5)) {
                // The flag is marked before the dialog is shown, so this phase schedules the
                // dialog at most once, even if it fails to display or is closed without a button.
                editor.putBoolean(KEY_FIRST_DIALOG_LAUNCHED, true)
                editor.putLong(KEY_LAUNCH_DATE, System.currentTimeMillis())

                // This is posted to the main thread, where the dialog and its views are created,
                // and it runs apart from this call.
                CoroutineScope(Dispatchers.Main).launch {
                    showRateDialog(context)
                }
            }
        } else if (remindLater) {
            // Every start in this phase appends its timestamp, and the list is emptied only when a
            // prompt is scheduled.
            val launchDatesArray = `JSONArray`(applicationPreferences.getString(KEY_LAUNCH_DATES, "[]"))
            launchDatesArray.put(Date().time)
            editor.putString(KEY_LAUNCH_DATES, launchDatesArray.toString())
            if (haveDaysPassed(applicationLaunchDate, 90)) {
                var applicationLaunchCount = 0L
                for (i in 0 until launchDatesArray.length()) {
                    // Each entry is read back through toString, so an entry parsed as either
                    // Integer or Long converts the same way.
                    val date = launchDatesArray.get(i).toString().toLong()
                    // only launches within the last 30 days are counted
                    if (!olderThan30Days(date)) {
                        applicationLaunchCount += 1
                    }
                }

                // For example, starts 2, 10 and 40 days ago plus today count as 3, because the
                // 40-day entry is too old, so no prompt is shown.
                if (hasReachLaunchCount(applicationLaunchCount, 5)) {
                    editor.putLong(KEY_LAUNCH_DATE, System.currentTimeMillis())
                    editor.putString(KEY_LAUNCH_DATES, "[]")

                    CoroutineScope(Dispatchers.Main).launch {
                        showRateDialog(context)
                    }
                }
            }
        }

        // A single apply commits the count, dates and flags together, and nothing is written
        // before this point.
        editor.apply()
    }

    private fun olderThan30Days(date: Long): Boolean {
        val cutoff = System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000
        return date < cutoff
    }

    /**
     * Each of the three tokens becomes the app title; for example, "Rate %%APP_NAME%%" with the
     * title "Reader" gives "Rate Reader".
     */
    private fun replacePlaceholders(aString: String): String {
        var result = aString

        result = Pattern.compile("%%APP_TITLE%%").matcher(result).replaceAll(APP_TITLE)
        result = Pattern.compile("%%APPNAME%%").matcher(result).replaceAll(APP_TITLE)
        result = Pattern.compile("%%APP_NAME%%").matcher(result).replaceAll(APP_TITLE)
        return result
    }

    fun configureWithProject(project: TWXProject?, context: Context) {
        // promptForAppStoreRating is nullable, so null counts as not configured and no start is
        // recorded.
        if (project != null && project.promptForAppStoreRating == true) {
            TWXLogger.info("Project is configured to prompt for app store rating")
            manageAppRatingDialogDisplay(context)
        } else {
            TWXLogger.info("Project is not configured to prompt for app store rating")
        }
    }

    /**
     * This method loads the title and package name itself, so it does not depend on
     * manageAppRatingDialogDisplay having run first.
     */
    fun showRateDialog(mContext: Context) {
        APP_TITLE = mContext.resources.getString(R.string.app_name)
        APP_PNAME = mContext.packageName

        var title = mContext.resources.getString(R.string.apprating_message_title)
        title = replacePlaceholders(title)

        var message = mContext.resources.getString(R.string.apprating_message)
        message = replacePlaceholders(message)

        val rateDialog = Dialog(mContext)
        rateDialog.setTitle(title)

        val layout = LinearLayout(mContext)
        layout.orientation = LinearLayout.VERTICAL

        TWXPixelKit.setScaledPadding(layout, 8.0f, 8.0f, 8.0f, 8.0f, mContext)

        val messageView = TextView(mContext)
        messageView.text = message
        messageView.width = TWXPixelKit.scaledPixel(240f, mContext)
        TWXPixelKit.setScaledPadding(messageView, 4.0f, 4.0f, 4.0f, 12.0f, mContext)
        layout.addView(messageView)

        // All three buttons share one editor, and each button writes the remind-later flag and
        // applies it.
        val editor = mContext.getSharedPreferences(KEY_STORAGE_NAME, 0).edit()

        val rateButton = Button(mContext)
        rateButton.text = mContext.resources.getString(R.string.apprating_rate_button_title)
        rateButton.setOnClickListener {
            try {
                // If no app handles market links, the error is logged, and the dialog still closes
                // and the flag is still cleared.
                mContext.startActivity(Intent(`Intent`.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)))
            } catch (e: ActivityNotFoundException) {
                TWXLogger.error(e)
            }
            rateDialog.dismiss()
            editor.putBoolean(KEY_REMIND_LATER, false)
            editor.apply()
        }
        layout.addView(rateButton)

        val remindButton = Button(mContext)
        remindButton.text = mContext.resources.getString(R.string.apprating_remindme_button_title)
        remindButton.setOnClickListener { onRemindLater(rateDialog, editor, it) }
        layout.addView(remindButton)

        val cancelButton = Button(mContext)
        cancelButton.text = mContext.resources.getString(R.string.apprating_cancel_button_title)
        cancelButton.setOnClickListener { onCancel(rateDialog, editor, it) }
        layout.addView(cancelButton)

        rateDialog.setContentView(layout)

        // Any exception from show is logged rather than rethrown, so the caller continues.
        try {
            rateDialog.show()
        } catch (e: Exception) {
            TWXLogger.error(e)
        }
    }
}
