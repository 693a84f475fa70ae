/*
 * Fixes the screen orientation while work runs, then releases it. Either lock to the current side
 * or hold the current orientation, then make it free again.
 */
package com.allalin.articlelibrary.ui.detail.article.util

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration

/**
 * Screen orientation while a download runs: kept as it is, and free again afterwards.
 */
object TWXUtil {

    fun lockScreenOrientation(activity: Activity) {
        // Landscape stays landscape; every other configuration value, including undefined, becomes
        // portrait.
        activity.requestedOrientation =
            if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
    }

    fun disableScreenOrientation(activity: Activity) {
        // LOCKED holds whatever orientation is current.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
    }

    fun enableScreenOrientation(activity: Activity) {
        // UNSPECIFIED lets the system choose again.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}
