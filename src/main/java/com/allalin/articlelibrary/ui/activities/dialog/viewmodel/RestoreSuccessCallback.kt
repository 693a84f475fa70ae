package com.allalin.articlelibrary.ui.activities.dialog.viewmodel

import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.kits.TWXActivityKit

/**
 * Closes the "restored" message of the paywall: the paywall closes with message 1, so the screen
 * behind it reloads the project with the restored purchases.
 */
class RestoreSuccessCallback(private val viewModel: TWXPaywallViewModel) : TWXCallback {

    override fun callback() {
        TWXActivityKit.finishWithMessage(1, viewModel.activity)
    }
}
