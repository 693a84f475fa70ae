package com.allalin.articlelibrary.ui

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.kits.TWXTranslationKit
import com.allalin.articlelibrary.kits.core.TWXLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Provides alerts for
 * - Showing error messages
 * - Showing yes / no messages
 * - Showing general messages (OK)
 */
object TWXAlerter {
    /**
     * Button clicks already dismiss the dialog, so only the callback runs. It is posted to the
     * main thread and runs after the click handler returns.
     */
    private fun onErrorClicked(callback: TWXCallback?, di: DialogInterface?, i: Int) {
        CoroutineScope(Dispatchers.Main).launch {
            callback?.callback()
        }
    }

    private fun onMessageClicked(callback: TWXCallback?, di: DialogInterface?, i: Int) {
        CoroutineScope(Dispatchers.Main).launch {
            callback?.callback()
        }
    }

    /**
     * The literal "OK" and "CANCEL" strings are the results the completion receives, so callers
     * must compare against exactly these values.
     */
    private fun onOkClicked(completion: TWXCallbackCompletion?, di: DialogInterface?, i: Int) {
        CoroutineScope(Dispatchers.Main).launch {
            di?.dismiss()
            completion?.complete("OK")
        }
    }
    private fun onCancelClicked(completion: TWXCallbackCompletion?, di: DialogInterface?, i: Int) {
        CoroutineScope(Dispatchers.Main).launch {
            di?.dismiss()
            completion?.complete("CANCEL")
        }
    }

    /**
     * Shows a message with an OK button.
     * @param title The title of the message, should be already translated.
     * @param message The message body, should be already translated.
     * @param buttonText The OK button text, should be already translated.
     * @param context Context
     * @param callback Called when OK is selected.
     */
    fun showMessage(title: String?, message: String?, buttonText: String?, context: Context, callback: TWXCallback? = null) {
        // A theme override of 0 keeps the alert theme resolved from the context.
        val builder = MaterialAlertDialogBuilder(context, 0)
        // Empty strings are skipped so that no blank title or message area is shown.
        if (!title.isNullOrEmpty()) {
            builder.setTitle(title)
        }
        if (!message.isNullOrEmpty()) {
            builder.setMessage(message)
        }
        // Null button text falls back to an untranslated "OK".
        builder.setPositiveButton(buttonText ?: "OK") { di, i -> onMessageClicked(callback, di, i) }
        val dialog = builder.create()
        // show() can throw when the context's window is no longer valid. The error is only logged,
        // and the callback then never runs.
        try {
            dialog.show()
            // With touch-outside and back both disabled, the button is the only way out, so the
            // callback always fires once the dialog is shown.
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
        } catch (e: Exception) {
            TWXLogger.error(e)
        }
    }

    /**
     * Alerts the message on Android Alert window with OK button.
     * @param message The error message that should be shown
     */
    fun showError(message: String?, context: Context) {
        showError(message, context, null)
    }

    /**
     * Alerts the message on Android Alert window with OK button.
     * @param message The error message that should be shown
     * @param callback Completion handler wil be executed whenever the 'OK' button has been pressed
     */
    fun showError(message: CharSequence?, context: Context, callback: TWXCallback?) {
        val builder = MaterialAlertDialogBuilder(context, 0)
        // The title is always the translated error title; a null message leaves the body empty.
        builder.setTitle(TWXTranslationKit.translate(context, R.string.error_alert_title))
        builder.setMessage(message)
        builder.setPositiveButton("OK") { di, i -> onErrorClicked(callback, di, i) }
        val dialog = builder.create()
        try {
            dialog.show()
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
        } catch (e: Exception) {
            TWXLogger.error(e)
        }
    }

    /**
     * shows an error defined by an untranslated error translation string
     * @param msgTranslation Reference to the error message
     * @param context The Android context to open the alert window over
     */
    fun showError(msgTranslation: Int, context: Context) {
        showError(TWXTranslationKit.translate(context, msgTranslation), context, null)
    }

    /**
     * Shows a message with an OK button.
     * @param titleTranslation Reference to the translation to use as Alert title
     * @param messageTranslation Reference to the translation to use as the message body
     * @param okButtonTranslation Reference to the translation to use as the OK button
     * @param context Context
     * @param callback Called when OK is selected.
     */
    fun showMessage(titleTranslation: Int, messageTranslation: Int, okButtonTranslation: Int, context: Context, callback: TWXCallback?) {
        showMessage(
            TWXTranslationKit.translate(context, titleTranslation),
            TWXTranslationKit.translate(context, messageTranslation),
            TWXTranslationKit.translate(context, okButtonTranslation),
            context,
            callback
        )
    }

    /**
     * Shows a message with an OK and a Cancel button.
     * @param title The title of the message, should be already translated.
     * @param message The message body, should be already translated.
     * @param okButtonText text for the ok button, should be already translated.
     * @param cancelButtonText text for the cancel button, should be already translated.
     * @param context Context
     * @param completion Completion handler which will execute in case an option has been selected
     */
    fun showOkCancel(title: String?, message: String?, context: Context, okButtonText: String?, cancelButtonText: String?, completion: TWXCallbackCompletion?) {
        val builder = MaterialAlertDialogBuilder(context, 0)
        // Unlike showMessage, null or empty title and message are passed through unchanged.
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(okButtonText) { dialog, which ->
            onOkClicked(completion, dialog, which)
        }
        builder.setNegativeButton(cancelButtonText) { dialog, which ->
            onCancelClicked(completion, dialog, which)
        }
        // Create AlertDialog in order to be able to set attributes
        val dlg = builder.create();
        // getButton returns null before the dialog is shown, so the buttons are styled in the show
        // listener.
        dlg.setOnShowListener {
            val cancelBtn = dlg.getButton(AlertDialog.BUTTON_NEGATIVE)
            val okBtn = dlg.getButton(AlertDialog.BUTTON_POSITIVE)
            // The cancel button's params object is reused for OK, so both buttons share one
            // instance with a 5 px left margin.
            val layoutParams = cancelBtn.layoutParams as LinearLayout.LayoutParams
            layoutParams.setMargins(5, 0, 0, 0)
            okBtn.layoutParams = layoutParams
            okBtn.setBackgroundColor(Color.WHITE)
            okBtn.setTextColor(Color.BLACK)
            cancelBtn.setBackgroundColor(Color.WHITE)
            cancelBtn.setTextColor(Color.RED)
        }

        try {
            dlg.show()
            dlg.setCanceledOnTouchOutside(false)
            dlg.setCancelable(false)
        } catch (e: Exception) {
            TWXLogger.error(e)
        }
    }
}
