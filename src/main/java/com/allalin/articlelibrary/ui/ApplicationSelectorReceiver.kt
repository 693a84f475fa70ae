/*
 * Records which app the user picked to share with. Each extra of the received intent is read as a
 * ComponentName. Its package is looked up through the PackageManager, and the app's display label
 * goes to the analytics service as a social share. Each key has its own try block, so a failure on
 * one key does not stop the others.
 */
package com.allalin.articlelibrary.ui

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build

import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService

class ApplicationSelectorReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val bundle = intent.extras
        if (bundle != null) {
            for (key in bundle.keySet()) {
                val targetApp: ComponentName? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getParcelable(key, ComponentName::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    bundle[key] as ComponentName?
                }

                try {
                    val pm = context.packageManager
                    val app: ApplicationInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        pm.getPackageInfo(targetApp!!.packageName, PackageManager.PackageInfoFlags.of(0)).applicationInfo!!
                    } else {
                        @Suppress("DEPRECATION")
                        pm.getApplicationInfo(targetApp!!.packageName, PackageManager.GET_META_DATA)
                    }
                    val applicationName = pm.getApplicationLabel(app).toString()
                    TWXNewAnalyticsService.getInstance(context)?.trackSocialShare(applicationName)
                } catch (e: PackageManager.NameNotFoundException) {
                    // The package could not be found, so the raw package name is tracked instead
                    // of a label. This catch must stay before the general Exception one, because
                    // NameNotFoundException is a subclass of it.
                    TWXNewAnalyticsService.getInstance(context)?.trackSocialShare(targetApp!!.packageName)
                } catch (e: Exception) {
                    // Any other failure is only logged, such as a null ComponentName reaching the
                    // !! above. The loop then moves on to the next key.
                    TWXLogger.error("Unable to track social share: ${e.message}")
                }
            }
        }
    }
}
