/*
 * Reads the active subscriptions Google Play holds for this user and gives them to the callback as
 * one indented JSON array string. start builds and connects a BillingClient, with this object
 * serving as both listeners. onBillingSetupFinished then issues an async subs query, and
 * handleSubscriptionsResponse turns each purchased product into a JSON object. Each failure path
 * completes with null, so callers get either the array text or null.
 */
package com.allalin.articlelibrary.data.purchase

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import android.content.Context
import android.text.TextUtils
import com.android.billingclient.api.Purchase
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.kits.TWXDateKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

class TWXGetSubscriptionsInfo(private val callback: TWXCallbackCompletion, private val context: Context) : BillingClientStateListener, PurchasesUpdatedListener {

    /**
     * Set in start before connecting. getActiveSubscriptions dereferences it with !!, and the
     * failure paths use it to end the connection.
     */
    private var mBillingClient: BillingClient? = null

    fun start() {
        TWXLogger.info("Start restoring subscriptions")

        // Any exception while building or connecting is logged and reported as null.
        try {
            val builder = BillingClient.newBuilder(context)
            builder.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            builder.setListener(this)
            val billingClient = builder.build()
            mBillingClient = billingClient
            // startConnection returns at once; the result arrives later in onBillingSetupFinished
            // or onBillingServiceDisconnected.
            billingClient.startConnection(this)
        } catch (exception: Exception) {
            TWXLogger.error(exception)
            callback.complete(null)
        }
    }

    private fun handleSubscriptionsResponse(billingResult: BillingResult, subscriptions: List<Purchase>) {
        // Response code 0 is OK. Any other code logs the debug message, ends the connection and
        // reports null.
        if (billingResult.responseCode == 0) {
            TWXLogger.info("Received active subscriptions history from Google Play ")
            TWXLogger.info("Number of active subscriptions: " + subscriptions.size)
            try {
                val purchaseArray = JSONArray()
                for (purchase in subscriptions) {
                    // One purchase can cover several products, so each product gets its own object
                    // that repeats the purchase's receipt, time and renewal flag.
                    for (sku in purchase.products) {
                        // A purchaseTime of 0 or below is replaced by
                        // TWXDateKit.getUnixTimestamp(), so purchased_on always gets a value.
                        val suspectedUnixTimestamp = if (purchase.purchaseTime > 0) purchase.purchaseTime else TWXDateKit.getUnixTimestamp()
                        val purchaseObject = JSONObject()
                        purchaseObject.put("product_identifier", sku)
                        purchaseObject.put("purchased_on", suspectedUnixTimestamp)
                        purchaseObject.put("receipt", purchase.originalJson)
                        purchaseObject.put("auto_renewal", purchase.isAutoRenewing)
                        // test product identifiers mark sandbox transactions
                        if(sku.contains("internal.test", false)){
                            purchaseObject.put("is_sandbox_transaction", true)
                        }
                        else{
                            purchaseObject.put("is_sandbox_transaction", false)
                        }
                        // Only state 1, labelled PURCHASED below, reaches the array; pending and
                        // unknown items are still logged but left out.
                        if (purchase.purchaseState == 1) {
                            purchaseArray.put(purchaseObject)
                        }
                        val orderId = purchase.orderId
                        // The array holds this same object, so order_id still appears in the
                        // output even though it is added after the put. An empty or null orderId
                        // puts null, which org.json treats as removing the key, so no order_id
                        // field is written.
                        purchaseObject.put("order_id", if (TextUtils.isEmpty(orderId)) null else orderId)
                        val state = when (purchase.purchaseState) {
                            0 -> "UNKNOWN"
                            1 -> "PURCHASED"
                            2 -> "PENDING"
                            else -> "INVALID"
                        }
                        TWXLogger.info("- Active subscription: " + sku + " - subscription state: " + state + " - signup time (not autorenewal): " + Date(purchase.purchaseTime) + " - isAutoRenewing: " + purchase.isAutoRenewing)
                    }
                }
                // With no purchased items the result is the text of an empty array, not null.
                callback.complete(purchaseArray.toString(4))
            } catch (e: Exception) {
                callback.complete(null)
            }
        } else {
            TWXLogger.error("Failed to query subscriptions history from Google Play: " + billingResult.debugMessage)
            if (mBillingClient != null) {
                mBillingClient!!.endConnection()
            }
            callback.complete(null)
        }
    }

    private fun getActiveSubscriptions() {

        val paramsBuilder =  QueryPurchasesParams.newBuilder()
        paramsBuilder.setProductType("subs")
        val params =  paramsBuilder.build()

        // Queries only subscription purchases. It runs only after setup returned 0, because the
        // client must already be connected.
        mBillingClient!!.queryPurchasesAsync(params) { billingResult, subscriptions -> handleSubscriptionsResponse(billingResult, subscriptions) }
    }

    // Billing client listener methods

    override fun onBillingSetupFinished( billingResult: BillingResult ) {

        val responseCode =  billingResult.responseCode
        if (responseCode == 0) {
            TWXLogger.info("Google In-app Billing is set up OK")
            getActiveSubscriptions()
        } else {
            TWXLogger.paywallLog("Google In-app Billing setup failed",responseCode)

            // Setup failure reports null, the same value as a query failure; only the logged code
            // tells them apart.
            callback.complete(null)

            if (mBillingClient != null) {
                mBillingClient!!.endConnection()
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        callback.complete(null)
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, list: List<Purchase>?)
    {
        // Updates are only logged; this class reads existing purchases and never starts one.
        TWXLogger.info("PURCHASES UPDATED")
    }
}
