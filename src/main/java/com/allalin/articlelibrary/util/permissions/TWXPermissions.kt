package com.allalin.articlelibrary.util.permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat

/** Run-time permissions the app asks for. */
object TWXPermissions {

    private const val AD_ID_PERMISSION = "com.google.android.gms.permission.AD_ID"

    /** Whether the app holds the advertising id permission. */
    fun isAdIdPermissionSet(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, AD_ID_PERMISSION) == PackageManager.PERMISSION_GRANTED

    /** Asks for the notification permission (Android 13 and later) unless it is granted. */
    fun displayNotificationPermission(launcher: ActivityResultLauncher<String>, context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}
