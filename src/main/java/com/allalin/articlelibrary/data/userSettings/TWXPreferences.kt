package com.allalin.articlelibrary.data.userSettings

import android.content.Context
import android.content.SharedPreferences
import com.allalin.articlelibrary.util.categories.TWXUUID
import java.util.Locale

/**
 * The values the app keeps between starts (SharedPreferences): registered purchases, the device's
 * id and Google account, the push token and the settings screen's values.
 */
object TWXPreferences {

    private const val PREFERENCES_NAME = "TWXPreferences"
    private const val K_PURCHASES = "purchases"
    private const val K_PUSH_NOTIFICATION_TOKEN = "pushNotificationToken"
    private const val K_SEND_ANALYTICS_DATA = "sendAnalyticsData"
    private const val K_TWIXL_PREVIEW_PUBLICATION = "twixlPreviewPublication"
    private const val K_ACCOUNT_DEVICE = "accountDevice"
    private const val K_DEVICE_UUID = "deviceUUID"

    private fun preferences(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /** Whether a purchase of [productIdentifier] was registered on this device. */
    fun isRegisteredAsPurchase(productIdentifier: String?, context: Context): Boolean {
        if (productIdentifier == null) return false
        return preferences(context).getStringSet(K_PURCHASES, emptySet())!!
            .contains(productIdentifier.lowercase(Locale.ENGLISH))
    }

    fun registerPurchase(productIdentifier: String?, context: Context) {
        if (productIdentifier == null) return
        val purchases = HashSet(preferences(context).getStringSet(K_PURCHASES, emptySet())!!)
        purchases.add(productIdentifier.lowercase(Locale.ENGLISH))
        preferences(context).edit().putStringSet(K_PURCHASES, purchases).apply()
    }

    fun removeAllPurchases(context: Context) {
        preferences(context).edit().remove(K_PURCHASES).apply()
    }

    /** Whether the open publication is a preview loaded into the viewer app. */
    fun isTwixlPreviewPublication(context: Context): Boolean =
        preferences(context).getBoolean(K_TWIXL_PREVIEW_PUBLICATION, false)

    fun pushNotificationToken(context: Context): String? =
        preferences(context).getString(K_PUSH_NOTIFICATION_TOKEN, null)

    fun setPushNotificationToken(token: String?, context: Context) {
        preferences(context).edit().putString(K_PUSH_NOTIFICATION_TOKEN, token).apply()
    }

    /** Settings screen: whether analytics data is sent (on unless the user turns it off). */
    fun sendAnalyticsData(context: Context): Boolean =
        preferences(context).getBoolean(K_SEND_ANALYTICS_DATA, true)

    fun setSendAnalyticsData(enabled: Boolean, context: Context) {
        preferences(context).edit().putBoolean(K_SEND_ANALYTICS_DATA, enabled).apply()
    }

    /** The Google account chosen for purchases, or null before one was chosen. */
    fun accountDevice(context: Context): String? = preferences(context).getString(K_ACCOUNT_DEVICE, null)

    fun setAccountDevice(accountName: String?, context: Context) {
        preferences(context).edit().putString(K_ACCOUNT_DEVICE, accountName).apply()
    }

    /** This installation's id, made on first use. */
    @Synchronized
    fun deviceUUID(context: Context): String {
        var uuid = preferences(context).getString(K_DEVICE_UUID, null)
        if (uuid == null) {
            uuid = TWXUUID.toUUIDString()
            preferences(context).edit().putString(K_DEVICE_UUID, uuid).apply()
        }
        return uuid
    }
}
