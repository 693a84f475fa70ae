package com.allalin.articlelibrary.ui.activities.dialog.fragment

import android.accounts.AccountManager
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import com.allalin.articlelibrary.databinding.LayoutPaywallBinding
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity
import com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXPaywallViewModel

/**
 * The paywall (dialog fragment 4): the buy and subscribe options of a collection, content item or
 * project with their store prices, restore purchases, the publisher login and the privacy policy,
 * bound to a TWXPaywallViewModel.
 */
class TWXPaywallFragment : TWXBaseFragment() {

    private var binding: LayoutPaywallBinding? = null
    var viewModel: TWXPaywallViewModel? = null
        private set

    // The account picker's answer: the chosen account is kept, then the restore or the purchase
    // that asked for it goes on.
    private val accountPickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val accountName = result.data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
        val vm = viewModel
        if (result.resultCode == Activity.RESULT_OK && accountName != null && vm != null) {
            TWXDeviceKit.includeAccountDevice(requireContext(), accountName)
            if (vm.isRestorePurchases) {
                vm.onRestorePurchases()
            } else if (vm.pendingPurchaseOption != null) {
                vm.onPurchaseOptionsClicked.callback(vm.pendingPurchaseOption)
            }
        }
    }

    override fun getFragmentType(): FragmentType {
        return FragmentType.PAYWALL
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The settings hand their own paywall type and restore choice in the custom bundle.
        val args = arguments?.getBundle(TWXDialogActivity.TWX_ARG_CUSTOM) ?: arguments ?: Bundle()
        val paywallType = args.getInt("paywall_type", TWXDialogActivity.PAYWALL_TYPE_FOR_COLLECTION)
        val displayRestoreButton = args.getBoolean(TWXDialogActivity.TWX_DISPLAY_PAYWALL_RESTORE_BUTTON, true)

        binding = LayoutPaywallBinding.inflate(inflater, container, false)
        val vm = TWXPaywallViewModel(project!!, collection, contentItem, paywallType, displayRestoreButton, requireActivity(), switcher)
        vm.setAccountPickerLauncher(accountPickerLauncher)
        viewModel = vm
        binding!!.setVm(vm)
        switcher?.updateTitle(collection?.title ?: project!!.title)
        return binding!!.root
    }
}
