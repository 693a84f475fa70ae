package com.allalin.articlelibrary.ui.activities.dialog.viewmodel

import com.allalin.articlelibrary.data.callbacks.TWXCallback

/**
 * Closes the error message of a failed restore on the paywall: the paywall stays, ready for
 * another try.
 */
class RestoreErrorCallback(private val viewModel: TWXPaywallViewModel) : TWXCallback {

    override fun callback() {
        viewModel.isLoading.set(false)
    }
}
