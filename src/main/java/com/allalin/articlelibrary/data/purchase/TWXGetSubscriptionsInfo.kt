package com.allalin.articlelibrary.data.purchase

import a7.g7_2
import android.content.Context
import android.text.TextUtils
import com.android.billingclient.api.Purchase
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.kits.TWXDateKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import j5.a_2
import j5.c_2
import j5.f_2
import j5.m_2
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

/**
 * Queries subscriptions and hands the callback a JSON array string, or null whenever setup, the
 * query or the JSON building fails.
 */
class TWXGetSubscriptionsInfo(private val callback: TWXCallbackCompletion, private val context: Context) : c_2, m_2 {

    private var mBillingClient: a_2? = null

    fun start() {
        TWXLogger.info("Start restoring subscriptions")

        try {
            val builder = h1.f_2(context)
            builder.a = k8.f_2(21)
            builder.c = this
            val billingClient = builder.a()
            mBillingClient = billingClient
            billingClient.f(this)
        } catch (exception: Exception) {
            TWXLogger.error(exception)
            callback.complete(null)
        }
    }

    private fun handleSubscriptionsResponse(billingResult: f_2, subscriptions: List<Purchase>) {
        if (billingResult.a == 0) {
            TWXLogger.info("Received active subscriptions history from Google Play ")
            TWXLogger.info("Number of active subscriptions: " + subscriptions.size)
            try {
                val purchaseArray = JSONArray()
                for (purchase in subscriptions) {
                    for (sku in purchase.a()) {
                        // A purchase time that is not positive is replaced by the current time, so
                        // "purchased_on" is never zero or negative.
                        val suspectedUnixTimestamp = if (purchase.c() > 0) purchase.c() else TWXDateKit.getUnixTimestamp()
                        val purchaseObject = JSONObject()
                        purchaseObject.put("product_identifier", sku)
                        purchaseObject.put("purchased_on", suspectedUnixTimestamp)
                        purchaseObject.put("receipt", purchase.a)
                        purchaseObject.put("auto_renewal", purchase.d())
                        // test product identifiers mark sandbox transactions
                        if(cc.i.q(sku, "internal.test", false)){
                            purchaseObject.put("is_sandbox_transaction", true)
                        }
                        else{
                            purchaseObject.put("is_sandbox_transaction", false)
                        }
                        // Only purchases whose state is 1 (PURCHASED) go into the result;
                        // purchases in every other state are still logged below.
                        if (purchase.b() == 1) {
                            purchaseArray.put(purchaseObject)
                        }
                        // This field is set after the object was added to the array. The array
                        // holds the same object, so "order_id" still appears in the output.
                        val orderId = purchase.c.optString("orderId")
                        // An empty id becomes null, and putting null makes JSONObject drop the
                        // key, so "order_id" is then left out rather than written as empty.
                        purchaseObject.put("order_id", if (TextUtils.isEmpty(orderId)) null else orderId)
                        val state = when (purchase.b()) {
                            0 -> "UNKNOWN"
                            1 -> "PURCHASED"
                            2 -> "PENDING"
                            else -> "INVALID"
                        }
                        TWXLogger.info("- Active subscription: " + sku + " - subscription state: " + state + " - signup time (not autorenewal): " + Date(purchase.c()) + " - isAutoRenewing: " + purchase.d())
                    }
                }
                // Indents the JSON by 4 spaces per level.
                callback.complete(purchaseArray.toString(4))
            } catch (e: Exception) {
                callback.complete(null)
            }
        } else {
            TWXLogger.error("Failed to query subscriptions history from Google Play: " + billingResult.c)
            if (mBillingClient != null) {
                mBillingClient!!.b()
            }
            callback.complete(null)
        }
    }

    private fun getActiveSubscriptions() {

        val paramsBuilder =  g7_2()
        paramsBuilder.a =  "subs"
        val params =  paramsBuilder.b()

        // This is reached only from the successful setup callback, and start() has assigned the
        // client before setup begins, so the client is non-null here.
        mBillingClient!!.e(params) { billingResult, subscriptions -> handleSubscriptionsResponse(billingResult, subscriptions) }
    }

    // Billing client listener methods

    override fun onBillingSetupFinished( billingResult: f_2 ) {

        val responseCode =  billingResult.a
        if (responseCode == 0) {
            TWXLogger.info("Google In-app Billing is set up OK")
            getActiveSubscriptions()
        } else {
            TWXLogger.paywallLog("Google In-app Billing setup failed",responseCode)

            callback.complete(null)

            if (mBillingClient != null) {
                mBillingClient!!.b()
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        callback.complete(null)
    }

    override fun onPurchasesUpdated(billingResult: f_2, list: List<Purchase>?)
    {
        TWXLogger.info("PURCHASES UPDATED")
    }
}
