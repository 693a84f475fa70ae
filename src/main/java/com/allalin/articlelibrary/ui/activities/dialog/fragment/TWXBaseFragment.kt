package com.allalin.articlelibrary.ui.activities.dialog.fragment

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity
import com.allalin.articlelibrary.ui.viewmodel.TWXFragmentSwitcher
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener

/**
 * Base of the fragments that TWXDialogActivity shows: the project, collection and content item
 * from the dialog's arguments, the dialog as fragment switcher, the host's web view listener, and
 * the Settings menu item of the paywall and login screens.
 */
abstract class TWXBaseFragment : Fragment(), MenuProvider {

    enum class FragmentType { SETTINGS, REPORT_A_PROBLEM, ENTITLEMENT, PAYWALL, WEBSITE }

    var project: TWXProject? = null
    var collection: TWXCollection? = null
    var contentItem: TWXContentItem? = null
    var switcher: TWXFragmentSwitcher? = null

    val twxWebViewListener: TWXWebViewListener?
        get() = (activity as? TWXBaseActivity)?.twxWebviewListener

    abstract fun getFragmentType(): FragmentType

    /**
     * True when the fragment has handled back itself.
     */
    abstract fun onBackPressed(): Boolean

    override fun onAttach(context: Context) {
        super.onAttach(context)
        switcher = context as? TWXFragmentSwitcher
        arguments?.let {
            @Suppress("DEPRECATION")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                project = it.getParcelable("project", TWXProject::class.java)
                collection = it.getParcelable("collection", TWXCollection::class.java)
                contentItem = it.getParcelable("contentItem", TWXContentItem::class.java)
            } else {
                project = it.getParcelable("project")
                collection = it.getParcelable("collection")
                contentItem = it.getParcelable("contentItem")
            }
        }
    }

    /**
     * The state the dialog keeps for this fragment when it is recreated; it comes back as the
     * TWX_ARG_SAVED_INSTANCE argument.
     */
    open fun onSaveInstanceStateParent(): Bundle? {
        return null
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == TWXDialogActivity.MENU_ITEM_SETTINGS) {
            switcher?.switchFragment(TWXDialogActivity.TWX_SETTINGS_FRAGMENT, "to_settings", null)
            return true
        }
        return false
    }
}
