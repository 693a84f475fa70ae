package com.allalin.articlelibrary.kits

import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.util.TypedValue
import androidx.activity.result.ActivityResultLauncher
import com.allalin.articlelibrary.data.userSettings.TWXPreferences

/** Facts about the device: its size and kind, its id, its Google account. */
object TWXDeviceKit {

    private const val K_DEFAULT_ACTION_BAR_HEIGHT = 56

    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

    /** The device kind the server knows: "tablet" or "phone". */
    fun twxDeviceType(context: Context): String = if (isTablet(context)) "tablet" else "phone"

    fun twxDeviceModel(): String = Build.MANUFACTURER + " " + Build.MODEL

    /** This installation's id. */
    fun getUUID(context: Context): String = TWXPreferences.deviceUUID(context)

    fun isPortrait(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /** The theme's action bar height in dp. */
    fun getActionBarHeight(context: Context): Int {
        val value = TypedValue()
        if (context.theme.resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            val metrics = context.resources.displayMetrics
            return (TypedValue.complexToDimensionPixelSize(value.data, metrics) / metrics.density).toInt()
        }
        return K_DEFAULT_ACTION_BAR_HEIGHT
    }

    fun isTelephonyEnabled(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)

    /** The Google account chosen for purchases, or null before one was chosen. */
    fun getAccountDevice(context: Context): String? = TWXPreferences.accountDevice(context)

    fun includeAccountDevice(context: Context, accountName: String?) {
        TWXPreferences.setAccountDevice(accountName, context)
    }

    /** Asks the user to choose a Google account; the launcher's result names it. */
    fun launchGoogleAccountPicker(activity: Activity, launcher: ActivityResultLauncher<Intent>) {
        launcher.launch(
            AccountManager.newChooseAccountIntent(null, null, arrayOf("com.google"), null, null, null, null)
        )
    }
}
