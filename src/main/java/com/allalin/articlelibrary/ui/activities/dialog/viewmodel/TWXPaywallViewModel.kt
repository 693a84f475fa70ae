/*
 * Drives a paywall screen. On creation it reads the project's durations from the database, builds
 * purchase options for a collection, a content item or the whole project, and has the purchase
 * repository check them against the store with this view model as callback. onBillingSucces and
 * onBillingError fill the observable fields the layout binds to, and the static addItems renders
 * the options of one type as clickable rows. Buying or restoring first needs a device Google
 * account; if none is found the picker opens through a launcher that must already be set. Purchase
 * results go to the repository, are sent to analytics and become error text through
 * getErrorMessage.
 */
package com.allalin.articlelibrary.ui.activities.dialog.viewmodel

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.Purchase
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.purchase.TWXIPurchaseRepository
import com.allalin.articlelibrary.data.purchase.TWXPurchaseRepository
import com.allalin.articlelibrary.data.purchase.TWXRestorePurchaseRepo
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXDuration
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.databinding.LayoutPaywallItemBinding
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXCacheKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXInAppPurchasesKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.viewmodel.TWXBaseFragmentViewModel
import com.allalin.articlelibrary.ui.viewmodel.TWXFragmentSwitcher
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The constructor force-unwraps activity and switcher with !!, so neither may be null. paywallType
 * picks how options are built in init, and displayRestoreButton is only passed on to
 * checkItemsInStore.
 */
class TWXPaywallViewModel(project: TWXProject, private val collection: TWXCollection?, private val item: TWXContentItem?,
                          paywallType: Int, displayRestoreButton: Boolean, activity: Activity?, switcher: TWXFragmentSwitcher?) :
        TWXBaseFragmentViewModel<Fragment>(project, activity!!, switcher!!), TWXIPurchaseRepository.PurchaseCallback {

    /**
     * Stays empty until onBillingSucces stores the options returned by the store check.
     */
    var purchaseOptions: ObservableField<List<TWXNewPurchaseOption>?> = ObservableField()
    var purchaseError: ObservableField<String?> = ObservableField()
    var isLoading: ObservableBoolean = ObservableBoolean(false)
    /**
     * Set to true by onRestorePurchases and to false by a row click before any account picker
     * launch, recording which flow started it. Only this class can write it.
     */
    var isRestorePurchases = false
        private set
    /**
     * hasBuyPurchases and hasSubPurchases only ever move from false to true inside
     * onBillingSucces.
     */
    var hasBuyPurchases = ObservableBoolean(false)
    var hasSubPurchases = ObservableBoolean(false)
    /**
     * Holds the option clicked while no device account existed, so that choice is still known
     * after the picker opens.
     */
    var pendingPurchaseOption: TWXNewPurchaseOption? = null
        private set
    /**
     * Must be set through setAccountPickerLauncher before a click or restore finds no account;
     * otherwise reading it throws UninitializedPropertyAccessException.
     */
    private lateinit var accountPickerLauncher: ActivityResultLauncher<Intent>
    private val repository: TWXIPurchaseRepository

    /**
     * With entitlements supported, a stored token selects the logout text and no token selects the
     * login text. Null or empty text yields null, as does a missing project or no entitlement
     * support.
     */
    val entitlementsDescription: String?
        get() {
            val project = project.get()
            return if (project != null && project.supportsEntitlements()) {
                if (project.hasEntitlementToken()) {
                    if (project.entitlementsLogoutDescription != null && !project.entitlementsLogoutDescription!!.isEmpty()) project.entitlementsLogoutDescription else null
                } else if (project.entitlementsLoginDescription != null && !project.entitlementsLoginDescription!!.isEmpty()) {
                    project.entitlementsLoginDescription
                } else null
            } else null
        }

    /**
     * Chooses between logout and login titles by the same rules as entitlementsDescription.
     */
    val entitlementsTitle: String?
        get() {
            val project = project.get()
            return if (project != null && project.supportsEntitlements()) {
                if (project.hasEntitlementToken()) {
                    if (project.entitlementsLogoutTitle != null && !project.entitlementsLogoutTitle!!.isEmpty()) project.entitlementsLogoutTitle else null
                } else if (project.entitlementsLoginTitle != null && !project.entitlementsLoginTitle!!.isEmpty()) {
                    project.entitlementsLoginTitle
                } else null
            } else null
        }

    /**
     * Each read builds a new callback object. The layout is expected to pass it to addItems so
     * that row clicks arrive here.
     */
    val onPurchaseOptionsClicked: TWXCallbackWithResult<TWXNewPurchaseOption>
        get() = object : TWXCallbackWithResult<TWXNewPurchaseOption> {
            override fun callback(data: TWXNewPurchaseOption?) {
                isRestorePurchases = false

                // No Google account selected yet: ask for one and remember the chosen option
                val accountDevice = TWXDeviceKit.getAccountDevice(activity)
                if (accountDevice == null) {
                    pendingPurchaseOption = data
                    TWXDeviceKit.launchGoogleAccountPicker(activity, accountPickerLauncher)
                } else {
                    // Not-in-store options (types 3 and 4) can only be tested by reviewers
                    if (data != null && data.type == 3 || data != null && data.type == 4) {
                        // includePurchasesThatAreNotInStore returns true, so isReviewer alone
                        // decides here.
                        if (includePurchasesThatAreNotInStore() && isReviewer) {
                            if (data.type == 3) {
                                TWXInAppPurchasesKit.purchaseProductWithIdentifier(data.productIdentifier!!, activity)
                            }
                            TWXAlerter.showMessage(data.purchaseTitle, getString(R.string.paywall_test_purchase_message),
                                    getString(R.string.ok), activity,
                                    PurchaseTestCallback(this@TWXPaywallViewModel, data))
                        }
                    } else {
                        // If the user selected an option, let's try to buy it
                        repository.buyItem(activity, this@TWXPaywallViewModel, data!!)
                    }
                }
            }
        }

    /**
     * executeQuery does the database reads and returns the durations. onResult then receives them
     * and picks the option builder.
     */
    init {
        repository = TWXPurchaseRepository()
        TWXDatabaseHelper.executeTask(activity, object : RoomCallback<Any?> {
            // Starts as the given collection and may be replaced in executeQuery by its paid
            // counterpart, so onResult builds options from that one.
            private var col = collection

            override fun executeQuery(database: TWXDatabase): List<TWXDuration> {
                // Use the paid collection if one is defined
                if (collection != null) {
                    // An empty or null paidCollectionId keeps the original collection.
                    if (collection.paidCollectionId != null && !collection.paidCollectionId!!.isEmpty()) {
                        col = database.collectionsDao()!!.getById(collection.paidCollectionId)
                    }
                }
                return database.durationDao()!!.getByProjectId(project.id)!!
            }

            override fun onResult(data: Any?) {
                val durations = data as List<TWXDuration>?
                val purchaseOptions = when (paywallType) {
                    0 -> (repository as TWXPurchaseRepository).getPurchaseOptionsForCollection(col!!, durations!!)
                    1 -> (repository as TWXPurchaseRepository).getPurchaseOptionsForContentItem(col!!, item!!, durations!!)
                    13 -> (repository as TWXPurchaseRepository).getPurchaseOptionsForProject(col!!, durations!!)
                    else -> (repository as TWXPurchaseRepository).getPurchaseOptionsForProject(col!!, durations!!)
                }
                // The store is only queried when at least one option exists; with none,
                // purchaseOptions stays empty.
                if (purchaseOptions.size > 0) {
                    (repository as TWXPurchaseRepository).checkItemsInStore(activity!!, this@TWXPaywallViewModel, purchaseOptions,
                            !includePurchasesThatAreNotInStore(), displayRestoreButton)
                }
            }
        })
    }

    fun setAccountPickerLauncher(launcher: ActivityResultLauncher<Intent>) {
        accountPickerLauncher = launcher
    }

    /**
     * Falls back to a fixed default URL when no project is set. Any exception while filling the
     * bundle is swallowed, and the screen still switches to the web view with whatever args hold.
     */
    fun goToPrivacyPolicy() {
        val project = project.get()
        val args = Bundle()
        try {
            if (project == null) {
                args.putString("url.webview", "https://platform.publisher.example/privacy?app=reader")
            } else {
                args.putString("url.webview", project.privacyPolicyUrl)
            }
        } catch (e: Exception) {
            // The privacy policy link is optional; ignore failures here
        }
        switcher.switchFragment(5, "to_webview", args)
    }

    // Opens the settings screen
    fun goToSettings() {
        val args = Bundle()
        switcher.switchFragment(0, "to_settings", args)
    }

    /**
     * Returns true, so every check that calls it passes, and checkItemsInStore receives false for
     * its negated argument.
     */
    private fun includePurchasesThatAreNotInStore(): Boolean {
        return true
    }

    /**
     * Null messages, e.g. for codes 0, 1 and 7, clear any shown error.
     */
    override fun onBillingError(errorCode: Int) {
        purchaseError.set(getErrorMessage(activity, errorCode))
    }

    /**
     * A flag turns on only when productsOwned is true and it finds an option of a matching type:
     * buy for 1 and 3, subscribe for 0 and 4. The final branch never changes a value. For example,
     * options [type 0, type 1] with productsOwned true set hasSubPurchases, then hasBuyPurchases,
     * then exit early. With productsOwned false, both flags keep their prior values.
     */
    override fun onBillingSucces(options: ArrayList<TWXNewPurchaseOption>, productsOwned: Boolean) {
        for (product in options) {
            if (product.type == 1 && !hasBuyPurchases.get() && productsOwned == true) hasBuyPurchases.set(true) else if (product.type == 0 && !hasSubPurchases.get() && productsOwned == true) hasSubPurchases.set(true) else if (product.type == 3 && !hasBuyPurchases.get() && includePurchasesThatAreNotInStore() && productsOwned == true) hasBuyPurchases.set(true) else if (product.type == 4 && !hasSubPurchases.get() && includePurchasesThatAreNotInStore() && productsOwned == true) hasSubPurchases.set(true) else if (!hasSubPurchases.get()) hasSubPurchases.set(false)
            // Stops scanning once both flags are set, since later options cannot change them.
            if (hasBuyPurchases.get() && hasSubPurchases.get()) break
        }
        purchaseOptions.set(options)
    }

    /**
     * With a token present this logs out. It clears the token and web cache, records logout
     * analytics and stops the session, then saves the project. The activity closes only after the
     * save completes, so the closed screen never comes before the stored token is removed. Without
     * a token it opens the login screen. A null project does nothing.
     */
    fun onClickEntitlements(v: View?) {
        val project = project.get()
        if (project != null) {
            if (project.hasEntitlementToken()) {
                project.setEntitlementToken(null)
                TWXCacheKit.clearWebCache()
                TWXLogger.info("Entitlement LOGOUT succeed")
                TWXNewAnalyticsService.getInstance(activity)!!.trackEntitlementLogout(project)
                TWXNewAnalyticsService.getInstance(activity)!!.stopSessionForProject(project)

                TWXDatabaseHelper.executeTask(activity, object : RoomCallback<Any?> {
                    override fun executeQuery(database: TWXDatabase): Any? {
                        // Writes the project row again, now without a token, through the projects
                        // DAO.
                        database.projectsDao()!!.insert(project)
                        return null
                    }

                    override fun onResult(data: Any?) {
                        TWXActivityKit.finishWithMessage(5, activity)
                    }
                })
            } else {
                switcher.switchFragment(2, "login", null)
            }
        }
    }

    val privacyPolicyTitle: String?
        get() {
            val project = project.get()
            return project?.privacyPolicyButtonTitle
        }

    fun onManageSubscriptions() {
        // Opens the store's subscription management page in whatever app handles the view intent.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions")))
    }

    /**
     * onHandled must run once per update. In the success branch it is handed to itemWasBought as
     * the completion, so it runs whenever the repository finishes.
     */
    override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?, option: TWXNewPurchaseOption, onHandled: () -> Unit) {

        when (responseCode) {
            // An item that is already owned is treated like a fresh purchase, so ownership is
            // still granted through itemWasBought.
            BillingResponseCode.ITEM_ALREADY_OWNED, BillingResponseCode.OK -> {
                if (responseCode == BillingResponseCode.ITEM_ALREADY_OWNED) {
                    TWXLogger.info("Item already owned. Purchase code: $responseCode")
                }
                // Here onHandled() is passed as the completion of itemWasBought, while the other
                // branches call it directly.
                repository.itemWasBought(activity, purchases, option, project.get()!!) { onHandled() }

                // Track analytics event for the purchased item
                if (option.type == 0) {
                    TWXNewAnalyticsService.getInstance(activity)?.trackPurchaseSubscription(project.get()!!, collection!!, item, option.productIdentifier.toString())
                } else {
                    TWXNewAnalyticsService.getInstance(activity)?.trackPurchaseItem(project.get()!!, collection!!, item)
                }
            }
            BillingResponseCode.USER_CANCELED -> {
                TWXLogger.info("User Canceled")
                // Cancelling is not an error, so any earlier message is cleared.
                purchaseError.set(null)
                onHandled()
            }
            else -> {
                purchaseError.set(getErrorMessage(activity, responseCode))
                TWXLogger.error("Purchase option not available: $responseCode")
                onHandled()
            }
        }
    }

    /**
     * Needs a device account first; with none it only opens the picker, and isRestorePurchases
     * records that a restore was asked for. In reviewer mode the success message appears without
     * querying anything.
     */
    fun onRestorePurchases() {
        isRestorePurchases = true
        val accountDevice = TWXDeviceKit.getAccountDevice(activity)
        // No Google account selected yet: ask for one first
        if (accountDevice == null) {
            TWXDeviceKit.launchGoogleAccountPicker(activity, accountPickerLauncher)
        } else {
            if (!TWXReaderSettings.isReviewerMode) {
                // Shows progress until the restore repository calls complete, where loading is
                // turned off before any alert.
                isLoading.set(true)
                TWXRestorePurchaseRepo(object : TWXCallbackCompletion {
                    override fun complete(error: String?) {
                        isLoading.set(false)
                        // Runs the alerts on the main dispatcher, whatever thread complete runs
                        // on.
                        CoroutineScope(Dispatchers.Main).launch {
                            // The "nothing to restore" error text is matched case-insensitively
                            // and shows the same restored message as success, but with no callback
                            // and no analytics.
                            if (error != null && error.equals("No previous purchases were restored", ignoreCase = true)) {
                                // There are no previous purchases to restore
                                TWXAlerter.showMessage(R.string.restore_previous_purchases, R.string.previous_purchases_restored,
                                        R.string.ok, activity, null)
                            } else {
                                if (error != null) {
                                    // Any other error string must hold a numeric response code,
                                    // since it is parsed with toInt and mapped through
                                    // getErrorMessage.
                                    val retryMessage = getErrorMessage(activity, error.toInt())
                                    TWXLogger.error(retryMessage)
                                    TWXAlerter.showError(retryMessage, activity, RestoreErrorCallback(this@TWXPaywallViewModel))
                                } else {
                                    // Show success message
                                    TWXAlerter.showMessage(R.string.restore_previous_purchases, R.string.previous_purchases_restored,
                                            R.string.ok, activity, RestoreSuccessCallback(this@TWXPaywallViewModel))
                                    // Track analytics
                                    TWXNewAnalyticsService.getInstance(activity)?.trackPurchaseRestore(project.get()!!, item)
                                }
                            }
                        }
                    }
                }, project.get()!!, activity).start()
            } else {
                TWXAlerter.showMessage(R.string.restore_previous_purchases, R.string.previous_purchases_restored,
                        R.string.ok, activity, null)
            }
        }
    }

    companion object {
        /**
         * Maps Play Billing response codes to text wrapped in the purchase_error format. For
         * example, 3 gives purchase_error filled with the billing-unavailable text. Codes 0, 1 and
         * 7 (OK, user canceled, already owned) give null, as does -1 in reviewer mode. Unknown
         * codes pass the raw number as the format argument.
         */
        fun getErrorMessage(activity: Activity?, code: Int): String? {
            return when (code) {
                -2 -> getString(activity, R.string.purchase_error,
                        getString(activity, R.string.purchase_error_feature_not_supported))
                -1 -> if (TWXReaderSettings.isReviewerMode) {
                    null
                } else getString(activity, R.string.purchase_error,
                        getString(activity, R.string.purchase_error_service_disconnected))
                0 -> null
                1 -> null
                2 -> getString(activity, R.string.purchase_error,
                        getString(activity, R.string.purchase_error_service_unavailable))
                3 -> getString(activity, R.string.purchase_error,
                        getString(activity, R.string.purchase_error_billing_unavailable))
                4 -> getString(activity, R.string.purchase_error,
                        getString(activity, R.string.purchase_error_item_unavailable))
                5 -> getString(activity, R.string.purchase_error,
                        getString(activity, R.string.purchase_error_error))
                6 -> getString(activity, R.string.purchase_error,
                        getString(activity, R.string.purchase_error_error))
                7 -> null
                8 -> getString(activity, R.string.purchase_error,
                        getString(activity, R.string.purchase_error_item_not_owned))
                else -> getString(activity, R.string.purchase_error, code)
            }
        }

        /**
         * Requires a non-null activity; a null one throws at the !! unwrap.
         */
        fun getString(activity: Activity?, res: Int, vararg args: Any): String {
            return activity!!.getString(res, *args)
        }

        @JvmStatic
        fun addItems(linearLayout: LinearLayout, list: List<TWXNewPurchaseOption>?, result: TWXCallbackWithResult<TWXNewPurchaseOption>?, purchaseType: String) {
            if (list != null) {
                linearLayout.removeAllViews()
                var type = -1
                when (purchaseType) {
                    "not-in-store-buy" -> type = 3
                    "not-in-store-subscribe" -> type = 4
                    "buy" -> type = 1
                    "subscribe" -> type = 0
                    else -> {
                    }
                }
                val filteredItems: MutableList<TWXNewPurchaseOption> = ArrayList()
                for (item in list) {
                    if (item.type == type) filteredItems.add(item)
                }
                var i = 0
                // Each row binds its option and sends it to result when clicked.
                for (item in filteredItems) {
                    val binding: LayoutPaywallItemBinding = LayoutPaywallItemBinding.inflate(LayoutInflater.from(linearLayout.context), linearLayout, false)
                    binding.purchaseOption = item
                    binding.getRoot().setOnClickListener { result?.callback(item) }
                    linearLayout.addView(binding.getRoot())

                    // Divider between consecutive items
                    if (i < filteredItems.size - 1) {
                        val v = View(linearLayout.context)
                        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
                        // Converts a 16dp start margin to pixels; at density 2.0 that is 32
                        // pixels. The divider itself is 1 pixel high.
                        params.marginStart = (16 * linearLayout.context.resources.displayMetrics.density).toInt()
                        v.setLayoutParams(params)
                        v.setBackgroundColor(-0x373734)
                        linearLayout.addView(v)
                    }
                    i++
                }
            }
        }
    }
}
