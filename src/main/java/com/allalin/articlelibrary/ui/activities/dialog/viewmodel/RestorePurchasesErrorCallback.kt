package com.allalin.articlelibrary.ui.activities.dialog.viewmodel

import com.allalin.articlelibrary.data.callbacks.TWXCallback

/**
 * Closes the error message of a failed restore in the settings: the settings stay, ready for
 * another try.
 */
class RestorePurchasesErrorCallback(private val viewModel: TWXSettingsViewModel) : TWXCallback {

    override fun callback() {
        viewModel.isLoading.set(false)
    }
}
