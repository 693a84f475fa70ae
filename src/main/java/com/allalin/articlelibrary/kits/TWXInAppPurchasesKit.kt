package com.allalin.articlelibrary.kits

import android.content.Context
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.core.TWXLogger
import java.util.Locale

/**
 * Helper to simulate in-app purchases on debug builds.
 */
object TWXInAppPurchasesKit {
    private val purchasedProducts = mutableListOf<String>()
    private const val K_DEBUG_IN_APP_PURCHASES = "android-debug"

    /** Removes all purchases made in debug mode. */
    fun deleteDebugPurchases() {
        if (purchasedProducts.size > 0) purchasedProducts.subList(0, purchasedProducts.size).clear()
    }

    /** Initialise in-app purchases. Removes all previous purchases in debug mode. */
    fun performStartupTasks(context: Context) {
        if (TWXDebugKit.isDebugMode()) {
            TWXLogger.warn("Debug build, removing all previous purchases")
            TWXPreferences.removeAllPurchases(context)
        }
    }

    /** Checks whether a product identifier has been purchased. */
    fun productIdentiferIsPurchased(productIdentifier: String): Boolean {
        //check our current runtime purchases
        return purchasedProducts.contains(productIdentifier.lowercase(Locale.getDefault()))
    }

    /** Purchases a given product Identifier. */
    fun purchaseProductWithIdentifier(productIdentifier: String, context: Context) {
        //check if we need to simulate in app purchases.
        if (shouldSimulateInAppPurchases(context))
            purchasedProducts.add(productIdentifier.lowercase(Locale.getDefault()))
    }

    /** Determines whether in-app purchases should be simulated. */
    fun shouldSimulateInAppPurchases(context: Context): Boolean {
        if (TWXReaderSettings.shouldSimulateAppPurchases(context)) return true

        //check the build type
        if (TWXReaderSettings.appBuildType().equals(K_DEBUG_IN_APP_PURCHASES, ignoreCase = true)) return true

        //check the app identifier
        with(TWXReaderSettings.appIdentifier(context)) {
            return equals("org.example.appone", ignoreCase = true) ||
                    equals("org.example.apptwo", ignoreCase = true) ||
                    equals("org.example.appthree", ignoreCase = true)

        }
    }
}
