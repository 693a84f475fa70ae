package com.allalin.articlelibrary.ui.activities.dialog.viewmodel

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption

/**
 * Closes the test-purchase message of a not-in-store option: the option counts as bought, without
 * store purchases (the repository then unlocks it and registers it with the server).
 */
class PurchaseTestCallback(private val viewModel: TWXPaywallViewModel, private val option: TWXNewPurchaseOption) : TWXCallback {

    override fun callback() {
        viewModel.onPurchasesUpdated(BillingResponseCode.OK, null, option) {}
    }
}
