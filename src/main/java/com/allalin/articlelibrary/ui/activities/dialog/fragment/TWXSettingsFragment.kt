/*
 * Builds the settings screen by hand in a LinearLayout instead of a list adapter. onCreateView
 * creates a TWXSettingsViewModel from the dialog's project, collection and content item, then
 * calls showRows. showRows clears the container and adds one tappable text row per view-model
 * action, the analytics checkbox, and the rows that only show information. Two observable
 * view-model properties drive later changes: hasPurchases rebuilds all rows, and isLoading shows
 * or hides the progress view. The account picker launcher is handed to the view model, and the
 * picker's answer resumes the restore.
 */
package com.allalin.articlelibrary.ui.activities.dialog.fragment

import android.accounts.AccountManager
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.databinding.Observable
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXSettingsViewModel

/**
 * The settings (dialog fragment 0): one row per action or value of TWXSettingsViewModel for the
 * project (purchases, support, privacy, report a problem, filter log, maintenance, the debug
 * tools in debug mode, analytics, notifications, version and copyright).
 */
class TWXSettingsFragment : TWXBaseFragment() {

    /**
     * A new view model is created each time the view is created, so it lives as long as the
     * current view.
     */
    var viewModel: TWXSettingsViewModel? = null
        private set
    /**
     * Null until onCreateView has run; showRows does nothing while it is null.
     */
    private var container: LinearLayout? = null

    // The account picker's answer: the chosen account is kept and the restore goes on.
    private val accountPickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val accountName = result.data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
        // If the picker is cancelled or returns no account name, nothing happens and the restore
        // is not resumed.
        if (result.resultCode == Activity.RESULT_OK && accountName != null) {
            TWXDeviceKit.includeAccountDevice(requireContext(), accountName)
            viewModel?.restorePreviousPurchases()
        }
    }

    override fun getFragmentType(): FragmentType {
        return FragmentType.SETTINGS
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_settings, container, false)
        this.container = view.findViewById(R.id.settings_container)
        val progress = view.findViewById<View>(R.id.settings_progress)
        val vm = TWXSettingsViewModel(project, collection, contentItem, requireActivity(), switcher)
        vm.setAccountPickerLauncher(accountPickerLauncher)
        viewModel = vm
        // The purchase rows appear once the project's durations are known.
        vm.hasPurchases.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // Posting to the container runs showRows on the UI thread, whichever thread
                // changed the property.
                this@TWXSettingsFragment.container?.post { showRows() }
            }
        })
        vm.isLoading.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // The visibility is read again inside the posted block, so the newest loading
                // state wins even if several changes queue up.
                progress.post { progress.visibility = if (vm.isLoading.get()) View.VISIBLE else View.GONE }
            }
        })
        // Builds the rows at once with the current value of hasPurchases; the callback above
        // rebuilds them if that value changes later.
        showRows()
        switcher?.updateTitle(getString(R.string.settings_title))
        return view
    }

    private fun showRows() {
        val vm = viewModel ?: return
        val rows = container ?: return
        // Clearing first keeps repeated calls from adding the same rows twice.
        rows.removeAllViews()
        if (vm.hasPurchases.get()) {
            addRow(rows, getString(R.string.restore_previous_purchases)) { vm.restorePreviousPurchases() }
            addRow(rows, getString(R.string.settings_subscriptions)) { vm.goToSubscriptions() }
        }
        addRow(rows, getString(R.string.settings_support_site)) { vm.goToSupportSite() }
        vm.privacyPolicyTitle?.let { addRow(rows, it) { vm.goToPrivacyPolicy() } }
        addRow(rows, getString(R.string.report_a_problem_report_button_title)) { vm.goToReportAProblem() }
        if (vm.hasAdvancedFilterLog) {
            addRow(rows, getString(R.string.settings_advanced_filter_log)) { vm.showAdvancedFilterLog() }
        }
        addRow(rows, getString(R.string.settings_disk_usage)) { vm.calculateDiskUsage() }
        addRow(rows, getString(R.string.settings_clean_up_cache)) { vm.cleanUpCache() }
        if (vm.isDebug) {
            addRow(rows, getString(R.string.settings_export_cache)) { vm.exportCache() }
            addRow(rows, getString(R.string.settings_export_database)) { vm.exportDatabase() }
            addRow(rows, getString(R.string.settings_export_search_database)) { vm.exportSearchDatabase() }
            addRow(rows, getString(R.string.settings_crash)) { vm.crashTheApp() }
            addRow(rows, getString(R.string.settings_register_test_device_title)) { vm.registerTestDevice() }
        }
        val analytics = CheckBox(requireContext())
        analytics.text = getString(R.string.settings_analytics)
        // The state is set before the listener is attached, so loading the current value does not
        // write it back to the view model.
        analytics.isChecked = vm.analyticsEnabled
        analytics.setOnCheckedChangeListener { _, checked -> vm.analyticsEnabled = checked }
        rows.addView(analytics)
        // The on/off text is read when the rows are built and has no action, so it only changes on
        // the next rebuild.
        addRow(rows, getString(R.string.settings_notifications,
                getString(if (vm.isNotificationEnabled) R.string.settings_on else R.string.settings_off)), null)
        addRow(rows, vm.versionInfo, null)
        addRow(rows, vm.copyrightInfo, null)
    }

    /**
     * The row layout's root must be a TextView, or the cast fails. It is inflated without
     * attaching so that rows.addView can add it in order.
     */
    private fun addRow(rows: LinearLayout, title: String, action: (() -> Unit)?) {
        val row = LayoutInflater.from(rows.context).inflate(R.layout.layout_settings_row, rows, false) as TextView
        row.text = title
        // Rows with a null action get no click listener at all.
        if (action != null) {
            row.setOnClickListener { action() }
        }
        rows.addView(row)
    }
}
