/*
 * Collects the reader's e-mail address and a description of the problem in two text fields and
 * sends both through ReportProblemCalls when the dialog's Send menu item is chosen. The dialog
 * keeps the typed text when it is recreated: onSaveInstanceStateParent packs both fields into a
 * bundle, and onCreateView reads it back from the TWX_ARG_SAVED_INSTANCE argument. While a report
 * is being sent the Send item stays disabled. A success message finishes the host activity, and a
 * failure turns the item back on.
 */
package com.allalin.articlelibrary.ui.activities.dialog.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.ReportProblemCalls
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity

/**
 * Report a problem (dialog fragment 1): the reader's e-mail address and description of the
 * problem, sent with the app's log to the server by the dialog's Send menu item.
 */
class TWXReportAProblemFragment : TWXBaseFragment() {

    private var emailView: EditText? = null
    private var textView: EditText? = null

    override fun getFragmentType(): FragmentType {
        return FragmentType.REPORT_A_PROBLEM
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_report_a_problem, container, false)
        emailView = view.findViewById(R.id.report_email)
        textView = view.findViewById(R.id.report_text)
        // On first show there is no saved bundle and the fields stay empty; the keys "email" and
        // "text" must match those written in onSaveInstanceStateParent.
        arguments?.getBundle(TWXDialogActivity.TWX_ARG_SAVED_INSTANCE)?.let {
            emailView!!.setText(it.getString("email"))
            textView!!.setText(it.getString("text"))
        }
        switcher?.updateTitle(getString(R.string.report_a_problem_report_button_title))
        return view
    }

    override fun onSaveInstanceStateParent(): Bundle? {
        val state = Bundle()
        // If the view was never created, both entries are stored as null, and setText later shows
        // an empty field.
        state.putString("email", emailView?.text?.toString())
        state.putString("text", textView?.text?.toString())
        return state
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Any other item goes to the base class, where Settings switches fragments and everything
        // else returns false.
        if (menuItem.itemId != TWXDialogActivity.MENU_ITEM_SEND) {
            return super.onMenuItemSelected(menuItem)
        }
        // The address is trimmed but not checked, so it may be sent empty.
        val email = emailView!!.text.toString().trim()
        val text = textView!!.text.toString().trim()
        // A report says what went wrong: without a description nothing is sent.
        if (text.isEmpty()) {
            TWXAlerter.showError(R.string.report_a_problem_empty_text, requireActivity())
            return true
        }
        // A second tap cannot send a second report while the first is on its way; only onFailure
        // turns the item back on, because success ends the activity.
        menuItem.isEnabled = false
        ReportProblemCalls.reportAProblem(requireActivity(), project, email, text, email, object : TWXRetroCallback<Void?>() {
            // The answer may come on the network's thread.
            override fun onResponse(responseCode: Int, data: Void?) {
                // If the fragment has been detached by the time the answer arrives, activity is
                // null and the answer is dropped.
                val activity = activity ?: return
                activity.runOnUiThread {
                    TWXAlerter.showMessage(R.string.report_a_problem_report_button_title, R.string.report_a_problem_sent, R.string.ok, activity) {
                        activity.finish()
                    }
                }
            }

            override fun onFailure(error: Throwable?) {
                val activity = activity ?: return
                activity.runOnUiThread {
                    menuItem.isEnabled = true
                    TWXAlerter.showError(error?.message, activity)
                }
            }
        })
        return true
    }
}
