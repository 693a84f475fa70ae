/*
 * A fake BillingClient that answers synchronously: each listener is called before the method
 * returns. Connection setup always succeeds, and product queries return JSON-built ProductDetails
 * for the requested products whose type matches the map. A purchase either fails with the
 * configured code or reports a sale to the PurchasesUpdatedListener given at construction.
 * Acknowledgement always succeeds, and every query or flow it does not model throws
 * UnsupportedOperationException.
 */
package com.android.billingclient.api

import android.app.Activity

/**
 * A Play Store for tests only: it knows the given products (product id to "inapp" or "subs"), and
 * answers a purchase with [purchaseAnswer]: OK sells the product (an unacknowledged PURCHASED
 * purchase), any other code refuses it. It lies in Billing's package for ProductDetails' JSON
 * constructor. Handed to the app through TWXPurchaseRepository.storeConnection.
 */
class TestStore(
    private val listener: PurchasesUpdatedListener,
    private val products: Map<String, String>,
    private val purchaseAnswer: Int
) : BillingClient() {

    /**
     * A BillingResult that carries only a response code.
     */
    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

    private fun details(id: String, type: String): ProductDetails {
        // A subscription gets one offer with base plan "base" and one pricing phase, billed every
        // month (ISO 8601 P1M); any other type gets a one-time offer.
        val offer = if (type == BillingClient.ProductType.SUBS)
            """"subscriptionOfferDetails":[{"offerIdToken":"offer-$id","basePlanId":"base","offerTags":[],
               "pricingPhases":[{"priceAmountMicros":4990000,"priceCurrencyCode":"EUR","formattedPrice":"€4.99",
               "billingPeriod":"P1M","recurrenceMode":1}]}]"""
        else """"oneTimePurchaseOfferDetails":{"priceAmountMicros":2990000,"priceCurrencyCode":"EUR","formattedPrice":"€2.99"}"""
        // The product's title and name are both its id, so a test can identify a product by the
        // title shown.
        return ProductDetails("""{"productId":"$id","type":"$type","title":"$id","name":"$id","description":"","skuDetailsToken":"t",$offer}""")
    }

    /**
     * Setup finishes inside this call, so the client is ready before startConnection returns.
     */
    override fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(result(BillingResponseCode.OK))

    override fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        // the asked products (id, type), read through the library's own accessors
        val asked = (params.javaClass.getMethod("zza").invoke(params) as List<*>).map {
            it!!.javaClass.getMethod("zza").invoke(it) as String to it.javaClass.getMethod("zzb").invoke(it) as String
        }
        listener.onProductDetailsResponse(result(BillingResponseCode.OK),
            asked.filter { products[it.first] == it.second }.map { details(it.first, it.second) })
    }

    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        // A refusal goes to the purchases listener with a null purchase list and is also returned.
        if (purchaseAnswer != BillingResponseCode.OK) {
            listener.onPurchasesUpdated(result(purchaseAnswer), null)
            return result(purchaseAnswer)
        }
        // Sells the first product of type INAPP in the map, whatever the params ask for; with
        // none, first throws NoSuchElementException.
        val id = products.keys.first { products[it] == BillingClient.ProductType.INAPP }
        val purchase = Purchase("""{"orderId":"GPA.test-1","packageName":"es.rba.patrones","productId":"$id",
            "purchaseTime":1767225600000,"purchaseState":0,"purchaseToken":"token-$id","acknowledged":false}""", "signature")
        // The purchase is reported to the listener before the flow returns OK.
        listener.onPurchasesUpdated(result(BillingResponseCode.OK), mutableListOf(purchase))
        return result(BillingResponseCode.OK)
    }

    /**
     * Succeeds for any params and records nothing.
     */
    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) =
        listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK))

    override fun endConnection() {}
    override fun isReady() = true
    /**
     * Always reports a live connection, so callers never reconnect.
     */
    override fun getConnectionState() = ConnectionState.CONNECTED
    override fun isFeatureSupported(feature: String) = result(BillingResponseCode.OK)
    override fun showAlternativeBillingOnlyInformationDialog(activity: Activity, listener: AlternativeBillingOnlyInformationDialogListener) = result(BillingResponseCode.FEATURE_NOT_SUPPORTED)
    override fun showExternalOfferInformationDialog(activity: Activity, listener: ExternalOfferInformationDialogListener) = result(BillingResponseCode.FEATURE_NOT_SUPPORTED)
    override fun showInAppMessages(activity: Activity, params: InAppMessageParams, listener: InAppMessageResponseListener) = result(BillingResponseCode.FEATURE_NOT_SUPPORTED)
    /**
     * A call to any of these methods ends the test with UnsupportedOperationException.
     */
    override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) = throw UnsupportedOperationException()
    override fun createAlternativeBillingOnlyReportingDetailsAsync(listener: AlternativeBillingOnlyReportingDetailsListener) = throw UnsupportedOperationException()
    override fun createExternalOfferReportingDetailsAsync(listener: ExternalOfferReportingDetailsListener) = throw UnsupportedOperationException()
    override fun getBillingConfigAsync(params: GetBillingConfigParams, listener: BillingConfigResponseListener) = throw UnsupportedOperationException()
    override fun isAlternativeBillingOnlyAvailableAsync(listener: AlternativeBillingOnlyAvailabilityListener) = throw UnsupportedOperationException()
    override fun isExternalOfferAvailableAsync(listener: ExternalOfferAvailabilityListener) = throw UnsupportedOperationException()
    override fun queryPurchaseHistoryAsync(params: QueryPurchaseHistoryParams, listener: PurchaseHistoryResponseListener) = throw UnsupportedOperationException()
    override fun queryPurchaseHistoryAsync(type: String, listener: PurchaseHistoryResponseListener) = throw UnsupportedOperationException()
    override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) = throw UnsupportedOperationException()
    override fun queryPurchasesAsync(type: String, listener: PurchasesResponseListener) = throw UnsupportedOperationException()
    override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) = throw UnsupportedOperationException()
}
