package com.allalin.articlelibrary.ui.viewmodel

import android.os.Bundle

/**
 * The dialog host seen from its fragments and view models: shows another dialog fragment (by its
 * TWXDialogActivity id), sets the title and tells which fragment is shown.
 */
interface TWXFragmentSwitcher {

    fun switchFragment(fragmentId: Int, addToBackStack: String?, customBundle: Bundle?)

    fun updateTitle(title: String?)

    fun getCurrentFragmentId(): Int
}
