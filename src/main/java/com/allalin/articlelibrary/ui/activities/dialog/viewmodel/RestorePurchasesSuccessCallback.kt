package com.allalin.articlelibrary.ui.activities.dialog.viewmodel

import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.kits.TWXActivityKit

/**
 * Closes the "restored" message of the settings: the settings close with message 1, so the screen
 * behind them reloads the project with the restored purchases.
 */
class RestorePurchasesSuccessCallback(private val viewModel: TWXSettingsViewModel) : TWXCallback {

    override fun callback() {
        TWXActivityKit.finishWithMessage(1, viewModel.activity)
    }
}
