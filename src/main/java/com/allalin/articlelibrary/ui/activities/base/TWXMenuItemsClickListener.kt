package com.allalin.articlelibrary.ui.activities.base

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher

/**
 * The menu actions that TWXActivityKit.onOptionsItemSelected hands back to the screen: reload
 * (with the loading HUD) and the table of contents.
 */
interface TWXMenuItemsClickListener {
    fun forceFullReloadWithHUD(launcher: ActivityResultLauncher<Intent>)
    fun onDetailPageHideTOC()
    fun onDetailPageToggleTOC()
}
