/*
 * Restores a user's past purchases by reading them from Google Play and uploading them through
 * PurchaseCalls.purchaseHistory. The steps run in a fixed chain: start connects,
 * onBillingSetupFinished queries one-time products, and handlePurchasesResponse uploads them. Only
 * when that upload answers does getActiveSubscriptions query and upload subscriptions. The
 * callback gets null on success, NO_PURCHASES_RESTORED when both lists are empty, the setup
 * response code as text when setup fails, and "6" for other failures.
 */
package com.allalin.articlelibrary.data.purchase

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.PurchaseCalls
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.core.TWXLogger

class TWXRestorePurchaseRepo(private val callback: TWXCallbackCompletion, private val project: TWXProject, private val context: Context) : BillingClientStateListener, PurchasesUpdatedListener {
    /**
     * Assigned in start; both query methods dereference it with !!, so they must run only after
     * setup.
     */
    private var mBillingClient: BillingClient? = null

    fun start() {
        TWXLogger.info("Start restoring purchases and subscriptions")

        try {
            val builder = BillingClient.newBuilder(context)
            builder.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            builder.setListener(this)
            val billingClient = builder.build()
            mBillingClient = billingClient
            billingClient.startConnection(this)
        } catch (exception: Exception) {
            TWXLogger.error(exception)
            // "6" is what this class reports for every failure other than a failed billing setup.
            callback.complete("6")
        }
    }

    private fun getActivePurchasesAndSubscriptions() {

        val paramsBuilder =  QueryPurchasesParams.newBuilder()
        paramsBuilder.setProductType("inapp")
        val params =  paramsBuilder.build()

        // The first query covers only one-time products; subscriptions are fetched after their
        // upload answers.
        mBillingClient!!.queryPurchasesAsync(params) { billingResult, purchases -> handlePurchasesResponse(billingResult, purchases) }
    }

    private fun getActiveSubscriptions(purchases: List<Purchase>) {

        val paramsBuilder =  QueryPurchasesParams.newBuilder()
        paramsBuilder.setProductType("subs")
        val params =  paramsBuilder.build()

        // The earlier purchases list is passed along only so handleSubscriptionsResponse can tell
        // whether anything at all was found.
        mBillingClient!!.queryPurchasesAsync(params) { billingResult, subscriptions -> handleSubscriptionsResponse(purchases, billingResult, subscriptions) }
    }

    // Billing client listener methods

    override fun onBillingSetupFinished( billingResult: BillingResult ) {
        when (val responseCode =  billingResult.responseCode) {
            0 -> {
                TWXLogger.info("Google In-app Billing is set up OK")
                getActivePurchasesAndSubscriptions()
            }
            else -> {
                TWXLogger.paywallLog("Google In-app Billing setup failed (restore)",responseCode)

                // Only this path returns the Play code itself; for example, a setup result of 3
                // completes with "3".
                callback.complete(billingResult.responseCode.toString())
                if (mBillingClient != null) {
                    mBillingClient!!.endConnection()
                }
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        // A dropped connection reports null, the same value used for a successful restore.
        callback.complete(null)
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, list: MutableList<Purchase>?)
    {
        TWXLogger.info("PURCHASES UPDATED")
    }

    private fun handlePurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>) {
        when (billingResult.responseCode) {
            0 -> {
                TWXLogger.info("Received the purchases history from Google Play")
                TWXLogger.info("Number of purchases: " + purchases.size)

                // The one-time purchases are uploaded even when the list is empty, because the
                // empty check happens only once subscriptions are known.
                PurchaseCalls.purchaseHistory(context, project, purchases, "inapp", object: TWXRetroCallback<Void?>() {
                    override fun onResponse(responseCode: Int, data: Void?) {
                        // The subscription query starts on a response, before super.onResponse
                        // runs. On failure the chain stops with "6" and subscriptions are never
                        // read.
                        getActiveSubscriptions(purchases)
                        super.onResponse(responseCode, data)
                    }

                    override fun onFailure(error: Throwable?) {
                        this@TWXRestorePurchaseRepo.callback.complete("6")
                        TWXLogger.error(error!!.message)
                    }
                })
            }
            else -> {
                TWXLogger.info("Failed to receive the app purchases history from Google Play, error " + billingResult.responseCode)

                // A failed purchase query ends the chain: the connection is closed and "6" is
                // reported.
                if (mBillingClient != null) {
                    mBillingClient!!.endConnection()
                }
                callback.complete("6")
            }
        }
    }

    private fun handleSubscriptionsResponse(purchases: List<Purchase>, billingResult: BillingResult, subscriptions: List<Purchase>) {
        when (billingResult.responseCode) {
            0 -> {
                TWXLogger.info("Received the subscription history from Google Play")
                TWXLogger.info("Number of subscriptions: " + subscriptions.size)
                // When both lists are empty, for example 0 purchases and 0 subscriptions, the
                // method completes with NO_PURCHASES_RESTORED and returns, which also skips the
                // endConnection call at the end of this method.
                if (purchases.isEmpty() && subscriptions.size == 0) {
                    callback.complete(NO_PURCHASES_RESTORED)
                    return
                } else {

                    // Only subscriptions are uploaded here, since one-time purchases went up
                    // earlier. An empty subscription list is still uploaded when purchases
                    // existed.
                    PurchaseCalls.purchaseHistory(context, project, subscriptions, "subs", object: TWXRetroCallback<Void?>() {
                        override fun onResponse(responseCode: Int, data: Void?) {
                            this@TWXRestorePurchaseRepo.callback.complete(null)
                            super.onResponse(responseCode, data)
                        }

                        override fun onFailure(error: Throwable?) {
                            this@TWXRestorePurchaseRepo.callback.complete("6")
                            super.onFailure(error)
                        }
                    })
                }
            }
            else -> {
                TWXLogger.paywallLog("Failed to receive the subscriptions history from Google Play",billingResult.responseCode)
                callback.complete("6")
            }
        }
        // This runs as soon as the upload starts, not when it answers. The upload's callbacks do
        // not use the billing client, so closing it here does not affect them.
        if (mBillingClient != null) {
            mBillingClient!!.endConnection()
        }
    }

    companion object {
        /**
         * Sent through the callback as is, distinct from null for success and "6" for failure.
         */
        const val NO_PURCHASES_RESTORED = "No previous purchases were restored"
    }
}
