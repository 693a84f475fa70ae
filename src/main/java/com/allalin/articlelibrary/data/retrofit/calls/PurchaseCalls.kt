/*
 * Reports in-app purchases for a project to the distribution API. Each method builds a JSON array
 * of purchase objects and records every product identifier locally through TWXPreferences. It then
 * posts the array, pretty-printed, and enqueues the call asynchronously, with the caller's
 * callback wrapped in TWXCallback. A list of billing Purchase objects produces one entry per
 * product identifier, while a TWXNewPurchaseOption produces a single entry stamped with the
 * current time. Any exception raised while the request is built or sent goes to the callback's
 * onFailure instead of being thrown.
 */
package com.allalin.articlelibrary.data.retrofit.calls

import android.content.Context
import com.android.billingclient.api.Purchase
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.kits.TWXDateKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

object PurchaseCalls : TWXRetrofitBase() {

    /**
     * Sends new purchases as they arrive. A Purchase that covers two product identifiers yields
     * two JSON entries, and both carry its time, receipt, renewal flag and order id. A null
     * context fails through the callback once the first product is reached.
     */
    fun purchase(context: Context?, project: TWXProject, purchases: List<Purchase>, callback: TWXRetroCallback<Void?>) {
        try {
            val options = JSONArray()
            for (p in purchases) {
                for (productId in p.skus) {
                    // A purchase time of zero or less is replaced by the current timestamp, so a
                    // missing billing time does not reach the server as zero.
                    val purchasedOn =
                        if (p.purchaseTime > 0) p.purchaseTime else TWXDateKit.unixTimestamp
                    TWXLogger.info("Register Purchase: " + productId + " - original purchaseOn (not after renewal): " + Date(purchasedOn) + " is auto renewing: " + p.isAutoRenewing)
                    TWXPreferences.registerPurchase(productId, context!!)
                    val purchaseJson = JSONObject()
                    purchaseJson.put("product_identifier", productId)
                    purchaseJson.put("purchased_on", purchasedOn)
                    purchaseJson.put("receipt", p.originalJson)
                    purchaseJson.put("auto_renewal", p.isAutoRenewing)
                    // The identifier match is case-sensitive. A product id containing
                    // internal.test is flagged as a sandbox transaction, and any other id is
                    // flagged as live.
                    if (productId.contains("internal.test", false))
                        purchaseJson.put("is_sandbox_transaction", true)
                    else purchaseJson.put("is_sandbox_transaction", false)
                    purchaseJson.put(
                        "order_id",
                        p.orderId
                    )
                    options.put(purchaseJson)
                }
            }
            // Both trailing arguments are the project id. The request runs asynchronously, and its
            // outcome reaches the callback through TWXCallback.
            getDistributionApi(context, project.id, true)!!.purchase(
                getBaseValues(context),
                options.toString(4),
                project.id,
                project.id
            )
                ?.enqueue(TWXCallback(callback))
        } catch (e: Exception) {
            callback.onFailure(e)
            return
        }
    }

    /**
     * Restores existing purchases or subscriptions. When productType is subs, the auto-renewal
     * flag is added and the log wording changes; any other value is treated as one-off purchases.
     * Every product is recorded locally, but only those in the PURCHASED state are sent.
     */
    fun purchaseHistory(
        context: Context?,
        project: TWXProject,
        purchases: List<Purchase>,
        productType: String,
        callback: TWXRetroCallback<Void?>
    ) {
        try {
            val options = JSONArray()
            for (p in purchases) {
                for (productId in p.skus) {
                    val purchasedOn =
                        if (p.purchaseTime > 0) p.purchaseTime else TWXDateKit.unixTimestamp
                    TWXPreferences.registerPurchase(productId, context!!)
                    val purchaseJson = JSONObject()
                    purchaseJson.put("product_identifier", productId)
                    purchaseJson.put("purchased_on", purchasedOn)
                    purchaseJson.put("receipt", p.originalJson)
                    if (productType.equals("subs"))
                        purchaseJson.put("auto_renewal", p.isAutoRenewing)

                    if (productId.contains("internal.test", false))
                        purchaseJson.put("is_sandbox_transaction", true)
                    else purchaseJson.put("is_sandbox_transaction", false)

                    // Only completed purchases are sent to the platform
                    if (p.purchaseState == Purchase.PurchaseState.PURCHASED) options.put(purchaseJson)

                    // The object is already in the array, and JSONArray holds a reference to it,
                    // so the order_id added here still appears in the payload.
                    purchaseJson.put(
                        "order_id",
                        p.orderId
                    )

                    // Maps the billing state to a log label; any value outside the three known
                    // states is logged as INVALID.
                    val logStatus = when (p.purchaseState) {
                        Purchase.PurchaseState.PURCHASED -> "PURCHASED"
                        Purchase.PurchaseState.PENDING -> "PENDING"
                        Purchase.PurchaseState.UNSPECIFIED_STATE -> "UNKNOWN"
                        else -> "INVALID"
                    }
                    if (productType.equals("subs")) {
                        TWXLogger.info("Restore active subscription: " + productId + " - subscription state: " + logStatus + " - signup time (not autorenewal): " + Date(
                            p.purchaseTime
                        ) + " - isAutoRenewing: " + p.isAutoRenewing)
                    } else
                        TWXLogger.info("Restore purchase: " + productId + " - purchase state: " + logStatus + "  - purchaseOn: " + Date(purchasedOn))
                }
            }
            // If no purchase was in the PURCHASED state, the array is empty and the request is
            // still sent.
            TWXLogger.info("Send restored " + (if (productType.equals("subs")) "subscriptions" else "purchases") + " to the platform")
            getDistributionApi(context, project.id, true)!!.purchase(
                getBaseValues(context),
                options.toString(4),
                project.id,
                project.id
            )
                ?.enqueue(TWXCallback(callback))
        } catch (e: Exception) {
            callback.onFailure(e)
            return
        }
    }

    /**
     * Registers a purchase described by a TWXNewPurchaseOption. It carries no billing time,
     * receipt or order id, so purchased_on is always the moment of the call.
     */
    fun purchase(
        context: Context?,
        project: TWXProject,
        option: TWXNewPurchaseOption,
        callback: TWXRetroCallback<Void?>
    ) {
        try {
            var purchasedOn: Long
            val options = JSONArray()
            TWXLogger.info("Register Purchase: " + option.productIdentifier)
            TWXPreferences.registerPurchase(option.productIdentifier, context!!)
            val purchaseJson = JSONObject()
            purchaseJson.put("product_identifier", option.productIdentifier)
            purchasedOn = TWXDateKit.unixTimestamp
            purchaseJson.put("purchased_on", purchasedOn)

            // A null productIdentifier skips the check and is sent as a live transaction.
            if (option.productIdentifier?.let { it.contains("internal.test", false) } == true) {
                purchaseJson.put("is_sandbox_transaction", true)
            } else purchaseJson.put("is_sandbox_transaction", false)

            options.put(purchaseJson)
            getDistributionApi(context, project.id, true)!!.purchase(
                getBaseValues(context),
                options.toString(4),
                project.id,
                project.id
            )
                ?.enqueue(TWXCallback(callback))

        } catch (e: Exception) {
            callback.onFailure(e)
            return
        }

    }
}
