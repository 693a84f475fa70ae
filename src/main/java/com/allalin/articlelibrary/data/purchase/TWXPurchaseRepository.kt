/*
 * Wraps Google Play Billing so the app can turn collection, content item and duration records into
 * purchase options, fill in their store prices, launch a purchase and record a completed one. Each
 * store operation builds its own BillingClient through storeConnection, connects, and does all
 * further work in the setup callback. Inside that callback it chains one or two asynchronous
 * queries and ends the connection once it has a result or an error. The option type ties the parts
 * together: 0 is queried and bought as a subscription, 1 as a one-time product. itemWasBought
 * acknowledges purchased items, marks the matching collection or item free in Room and reports the
 * purchase to the server.
 */
package com.allalin.articlelibrary.data.purchase

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.VisibleForTesting
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.PurchaseCalls
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXDuration
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.core.TWXLogger

/**
 * Keeps no connection between calls; the only instance state is isDebug, so every public method
 * opens and ends its own client.
 */
class TWXPurchaseRepository : TWXIPurchaseRepository {

    companion object {
        /**
         * Stands in for every real product identifier in built options while isDebug is true.
         */
        private const val TEST_IDENTIFIER_FOR_PURCHASED = "android.test.purchased"

        /**
         * Connects to the store (Google Play). Only tests hand in a store of their own.
         */
        @VisibleForTesting
        @JvmStatic
        var storeConnection: (Context, PurchasesUpdatedListener) -> BillingClient = { context, listener ->
            BillingClient.newBuilder(context)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .setListener(listener)
                .build()
        }
    }

    /**
     * When true, each option built by the getPurchaseOptionsFor methods gets
     * TEST_IDENTIFIER_FOR_PURCHASED as its productIdentifier.
     */
    private var isDebug = false

    /**
     * Each call builds a new client through the companion lambda, so a test that replaces
     * storeConnection intercepts every store access in this class.
     */
    private fun getBillingClient(context: Context, listener: PurchasesUpdatedListener): BillingClient =
        storeConnection(context, listener)

    /**
     * Connects, queries details for the option's single product and launches the billing flow for
     * it; the purchase outcome arrives later through the listener, not as a return value.
     */
    override fun buyItem(activity: Activity, callback: TWXIPurchaseRepository.PurchaseCallback, option: TWXNewPurchaseOption) {
        // Declared before assignment so the listener lambda can capture it; that lambda only runs
        // after a purchase update, when the variable already holds the client.
        var purchaseClient: BillingClient? = null

        // Forwards the response code, the purchases and the option, plus a lambda the callback can
        // run to end this connection once it has handled the result.
        purchaseClient = getBillingClient(activity) { responseCode, purchases ->
            callback.onPurchasesUpdated(responseCode.responseCode, purchases, option) { purchaseClient?.endConnection() }
        }

        // startConnection returns at once; everything below happens in the setup callback.
        purchaseClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {

                // Setup counts as successful for OK and ITEM_ALREADY_OWNED; any other code goes to
                // onBillingError and closes the client before anything is queried.
                if (!(billingResult.responseCode == BillingResponseCode.OK || billingResult.responseCode == BillingResponseCode.ITEM_ALREADY_OWNED)) {
                    callback.onBillingError(billingResult.responseCode)
                    purchaseClient!!.endConnection()
                    return
                }

                // Type 1 maps to a one-time product and 0 to a subscription; any other type
                // returns without querying or calling back.
                val productType = when (option.type) {
                    1 -> BillingClient.ProductType.INAPP
                    0 -> BillingClient.ProductType.SUBS
                    else -> return
                }

                // The option must carry a product identifier here, or the non-null assertion
                // throws inside the setup callback.
                val productIdentifier = option.productIdentifier!!
                val skuList: MutableList<QueryProductDetailsParams.Product> = ArrayList()
                skuList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productIdentifier)
                    .setProductType(productType)
                    .build())

                val params = QueryProductDetailsParams.newBuilder()
                params.setProductList(skuList)
                // The flow launches only when this query returns OK with at least one result;
                // otherwise no callback method is called.
                purchaseClient!!.queryProductDetailsAsync(params.build()) { billingResult2, queryProductDetailsResult ->
                    val productDetailsList = queryProductDetailsResult
                    if (billingResult2.responseCode == BillingResponseCode.OK) {
                        if (productDetailsList.isNotEmpty()) {
                            val flowParams = BillingFlowParams.newBuilder()
                            val productDetailsParamsList = mutableListOf<BillingFlowParams.ProductDetailsParams>()

                            // Only one product was requested, so the first entry is the one sold.
                            val productDetails = productDetailsList[0]!!

                            val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)

                            // Subscriptions need the token of their first offer
                            if (productType != BillingClient.ProductType.INAPP) {
                                // A subscription must have at least one offer; the first offer's
                                // token decides which offer the flow sells.
                                val offers = productDetails.subscriptionOfferDetails
                                productDetailsParams.setOfferToken(offers!![0]!!.offerToken)
                            }

                            productDetailsParamsList.add(productDetailsParams.build())

                            flowParams.setProductDetailsParamsList(productDetailsParamsList)
                            // Shows the store's purchase screen over the activity; its result
                            // reaches the listener set up above.
                            purchaseClient!!.launchBillingFlow(activity, flowParams.build())
                        }
                    }
                }

            }

            // A lost connection is reported as a generic ERROR code.
            override fun onBillingServiceDisconnected() {
                TWXLogger.info("Google In-app Billing is disconnected")
                callback.onBillingError(BillingResponseCode.ERROR)
            }
        })
    }

    /**
     * Queries store details for every option of type 0 or 1, one request per product type, then
     * hands both results to the private checkItemsinStore, which fills prices in place and reports
     * the same list through onBillingSucces.
     */
    override fun checkItemsInStore(context: Context, billingCallback: TWXIPurchaseRepository.PurchaseCallback, options: ArrayList<TWXNewPurchaseOption>, deleteWhenNotFound: Boolean, displayRestoreButton: Boolean) {
        val client = getBillingClient(context) { _, _ -> }

        client.startConnection(object : BillingClientStateListener {
            // Results are kept on the listener object so the second chained query can see the
            // first one's result; a type that was not queried stays null.
            private var productDetailsSubs: List<ProductDetails>? = null
            private var productDetailsInApp: List<ProductDetails>? = null

            override fun onBillingServiceDisconnected() {
                billingCallback.onBillingError(BillingResponseCode.ERROR)
                client.endConnection()
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // fetch products from sdk -> queryProductDetailsAsync
                val skuListSubs: ArrayList<QueryProductDetailsParams.Product> = arrayListOf()
                val skuListInApp: ArrayList<QueryProductDetailsParams.Product> = arrayListOf()

                // Options whose type is neither 0 nor 1 get no request, so checkItemsinStore never
                // finds them.
                options.forEach {
                    when (it.type) {
                        0 -> skuListSubs.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(it.productIdentifier!!)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build())

                        1 -> skuListInApp.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(it.productIdentifier!!)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build())
                    }
                }

                when {
                    // With both types present, the subscription query runs first and the one-time
                    // query runs in its callback, so both results exist before checkItemsinStore;
                    // a failure in either step reports its code and ends the client.
                    skuListSubs.size > 0 && skuListInApp.size > 0 -> {
                        val params = QueryProductDetailsParams.newBuilder()
                        params.setProductList(skuListSubs)
                        client.queryProductDetailsAsync(params.build()) { responseCode12, queryProductDetailsResult ->
                            when (responseCode12.responseCode) {
                                BillingResponseCode.OK, BillingResponseCode.ITEM_ALREADY_OWNED -> {
                                    productDetailsSubs = queryProductDetailsResult
                                    // run inapp check.
                                    val params = QueryProductDetailsParams.newBuilder()
                                    params.setProductList(skuListInApp)
                                    client.queryProductDetailsAsync(params.build()) { responseCode1, queryProductDetailsResult ->
                                        when (responseCode1.responseCode) {
                                            BillingResponseCode.OK, BillingResponseCode.ITEM_ALREADY_OWNED -> {
                                                productDetailsInApp = queryProductDetailsResult
                                                checkItemsinStore(client, billingCallback, options, productDetailsSubs, productDetailsInApp, deleteWhenNotFound, displayRestoreButton)
                                            }
                                            else -> {
                                                billingCallback.onBillingError(responseCode1.responseCode)
                                                client.endConnection()
                                            }
                                        }
                                    }
                                }
                                else -> {
                                    billingCallback.onBillingError(responseCode12.responseCode)
                                    client.endConnection()
                                }
                            }
                        }
                    }

                    // Only subscriptions were requested; productDetailsInApp stays null and
                    // one-time options are skipped during matching.
                    skuListSubs.size > 0 -> {
                        val params = QueryProductDetailsParams.newBuilder()
                        params.setProductList(skuListSubs)
                        client.queryProductDetailsAsync(params.build()) { responseCode12, queryProductDetailsResult ->
                            when (responseCode12.responseCode) {
                                BillingResponseCode.OK, BillingResponseCode.ITEM_ALREADY_OWNED -> {
                                    productDetailsSubs = queryProductDetailsResult
                                    checkItemsinStore(client, billingCallback, options, productDetailsSubs, productDetailsInApp, deleteWhenNotFound, displayRestoreButton)
                                }
                                else -> {
                                    billingCallback.onBillingError(responseCode12.responseCode)
                                    client.endConnection()
                                }
                            }
                        }
                    }

                    // Only one-time products were requested; productDetailsSubs stays null.
                    skuListInApp.size > 0 -> {
                        val params = QueryProductDetailsParams.newBuilder()
                        params.setProductList(skuListInApp)
                        client.queryProductDetailsAsync(params.build()) { responseCode1, queryProductDetailsResult ->
                            when (responseCode1.responseCode) {
                                BillingResponseCode.OK, BillingResponseCode.ITEM_ALREADY_OWNED -> {
                                    productDetailsInApp = queryProductDetailsResult
                                    checkItemsinStore(client, billingCallback, options, productDetailsSubs, productDetailsInApp, deleteWhenNotFound, displayRestoreButton)
                                }
                                else -> {
                                    billingCallback.onBillingError(responseCode1.responseCode)
                                    client.endConnection()
                                }
                            }
                        }
                    }
                    else -> {
                        // No option of type 0 or 1 means nothing can be priced, so
                        // ITEM_UNAVAILABLE is reported instead.
                        billingCallback.onBillingError(BillingResponseCode.ITEM_UNAVAILABLE)
                        client.endConnection()
                    }
                }

            }
        })
    }

    /**
     * Matches each option against the returned details by product id, stores the formatted price
     * on the option, and removes or retypes options with no match.
     */
    private fun checkItemsinStore(billingClient: BillingClient, callback: TWXIPurchaseRepository.PurchaseCallback, list: ArrayList<TWXNewPurchaseOption>, list1: List<ProductDetails>?, list2: List<ProductDetails>?, deleteWhenNotFound: Boolean, displayRestoreButton: Boolean) {
        if (list.size > 0) {
            // Walking from the end keeps removeAt from shifting unvisited items: for [A, B, C]
            // with B missing, i=2 checks C, i=1 removes B leaving [A, C], and i=0 still finds A at
            // index 0.
            for (i in list.size - 1 downTo 0) {
                var found = false
                val item = list[i]
                val sku = item.productIdentifier
                if (list1 != null && item.type == 0) {
                    for (purchaseSDKItem in list1) {
                        if (sku == purchaseSDKItem.productId) {
                            TWXLogger.info("Found details for: %s", sku)
                            // A subscription's price is the formatted price of the first pricing
                            // phase of its first offer; a match counts as found even when this
                            // yields null.
                            val offerToken = purchaseSDKItem.subscriptionOfferDetails?.get(0)
                            val price = offerToken?.pricingPhases?.pricingPhaseList?.get(0)?.formattedPrice

                            item.price = price
                            found = true
                        }
                    }
                }
                if (list2 != null && item.type == 1) {
                    for (skuDetail in list2) {
                        if (sku == skuDetail.productId) {
                            TWXLogger.info("Found details for: %s", sku)

                            val purchase = skuDetail.oneTimePurchaseOfferDetails
                            // A one-time product's price comes from its single offer.
                            item.price = purchase?.formattedPrice
                            found = true
                        }
                    }
                }
                // An unmatched option is either deleted or moved from type 1 to 3 and from 0 to 4;
                // since only types 0 and 1 are queried, a retyped option is not queried again when
                // the same list is checked later.
                if (!found) {
                    if (deleteWhenNotFound) {
                        list.removeAt(i)
                    } else {
                        if (item.type == 1) {
                            item.type = 3
                        } else if (item.type == 0) {
                            item.type = 4
                        }
                    }
                }
            }
        }
        // The client is ended before reporting, so the callback receives the finished list with no
        // connection left open.
        billingClient.endConnection()
        callback.onBillingSucces(list, displayRestoreButton)
    }

    /**
     * Fetches raw product details for the given products and hands the list to the callback
     * whatever the response code; a disconnect hands back null instead.
     */
    fun getPrices(activity: Activity, productDetails: List<QueryProductDetailsParams.Product> = ArrayList(), callback: TWXCallbackWithResult<List<ProductDetails>>) {
        val billingClient = getBillingClient(activity) { _, _ -> }
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {

                val params = QueryProductDetailsParams.newBuilder()
                params.setProductList(productDetails)
                billingClient.queryProductDetailsAsync(params.build()) { _, queryProductDetailsResult ->
                    callback.callback(queryProductDetailsResult)
                    billingClient.endConnection()
                }
            }

            override fun onBillingServiceDisconnected() {
                TWXLogger.info("Google In-app Billing is disconnected")
                callback.callback(null)
                billingClient.endConnection()
            }
        })
    }

    /**
     * Returns the duration options for the collection; for a paid collection, a one-time option
     * for the collection itself goes in front. isFree must be non-null.
     */
    override fun getPurchaseOptionsForCollection(collection: TWXCollection, durations: List<TWXDuration>): ArrayList<TWXNewPurchaseOption> {
        val options = ArrayList(getPurchaseOptionsForProject(collection, durations))
        if (!collection.isFree!!) {
            val purchase = TWXNewPurchaseOption.optionWithCollection(collection.title, collection.productIdentifier, collection.id, collection.purchaseTitle, collection.purchaseInfo)
            purchase.type = 1

            if (isDebug) purchase.productIdentifier = TEST_IDENTIFIER_FOR_PURCHASED

            // This id is the key setCollectionContentItemFree uses to find the row to unlock after
            // purchase.
            purchase.collectionOrContentItemID = collection.id
            options.add(0, purchase)
        }

        return options
    }

    /**
     * Puts at most one one-time option in front of the duration options: the item's own when the
     * item is paid, otherwise the collection's when the collection is paid. For example, a free
     * item in a paid collection with two durations yields [collection, d1, d2].
     */
    override fun getPurchaseOptionsForContentItem(collection: TWXCollection, item: TWXContentItem, durations: List<TWXDuration>): ArrayList<TWXNewPurchaseOption> {
        val options = ArrayList(getPurchaseOptionsForProject(collection, durations))

        if (!item.isFree) {
            val purchase = TWXNewPurchaseOption.optionWithContentItem(item.title, item.productIdentifier, item.collectionId, item.purchaseTitle, item.purchaseInfo)
            purchase.type = 1
            // The item's own id is stored here, while the option is built with the item's
            // collectionId.
            purchase.collectionOrContentItemID = item.id

            if (isDebug) purchase.productIdentifier = TEST_IDENTIFIER_FOR_PURCHASED

            options.add(0, purchase)
        } else {
            // isFree must be non-null when the item itself is free.
            if (!collection.isFree!!) {
                val purchase = TWXNewPurchaseOption.optionWithCollection(collection.title, collection.productIdentifier, collection.id, collection.purchaseTitle, collection.purchaseInfo)
                purchase.type = 1

                if (isDebug) purchase.productIdentifier = TEST_IDENTIFIER_FOR_PURCHASED

                purchase.collectionOrContentItemID = collection.id
                options.add(0, purchase)
            }
        }

        return options
    }

    /**
     * Builds one subscription option per duration, in the durations' order, each keyed to the
     * collection id; no durations yields an empty list.
     */
    override fun getPurchaseOptionsForProject(collection: TWXCollection, durations: List<TWXDuration>): ArrayList<TWXNewPurchaseOption> {
        val options = ArrayList<TWXNewPurchaseOption>()

        if (durations.isNotEmpty()) {
            for (duration in durations) {
                val purchase = TWXNewPurchaseOption.optionWithDuration(duration.title, duration.productIdentifier, collection.id, duration.summary)
                purchase.type = 0

                purchase.collectionOrContentItemID = collection.id
                options.add(purchase)

                // Set after the add, which still takes effect because the list holds the same
                // option object.
                if (isDebug) purchase.productIdentifier = TEST_IDENTIFIER_FOR_PURCHASED
            }
        }

        return options
    }

    /**
     * Acknowledges a purchase, retrying on failure, and calls onComplete exactly once, whether the
     * purchase was already acknowledged, succeeded or failed on the last try.
     */
    fun acknowledgeWithRetry(client: BillingClient, purchase: Purchase, attempt: Int, onComplete: () -> Unit) {
        val maxRetries = 3
        // Indexed by attempt: the first try (attempt 0) fails and waits 1000 ms, attempt 1 waits
        // 2000 ms, attempt 2 waits 4000 ms, and attempt 3 gives up, so there are four tries in
        // all.
        val retryDelays = listOf(1000L, 2000L, 4000L)

        // The same Purchase object is passed to every retry, so this flag reflects its state when
        // the purchase was delivered, not a fresh query.
        if (purchase.isAcknowledged) {
            TWXLogger.info("Purchase already acknowledged: ${purchase.products.joinToString()}")
            onComplete()
            return
        }

        client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { ackResult ->
            if (ackResult.responseCode == BillingResponseCode.OK) {
                TWXLogger.info("Purchase acknowledged: ${purchase.products.joinToString()}")
                onComplete()
                return@acknowledgePurchase
            }
            TWXLogger.error("Failed to acknowledge purchase: ${ackResult.debugMessage}")
            if (attempt < maxRetries) {
                // Retry on the main thread after a growing delay
                Handler(Looper.getMainLooper()).postDelayed({
                    acknowledgeWithRetry(client, purchase, attempt + 1, onComplete)
                }, retryDelays.getOrElse(attempt) { 4000L })
                return@acknowledgePurchase
            }
            TWXLogger.error("Acknowledgement failed after retries: ${purchase.products.joinToString()}")
            onComplete()
        }
    }

    /**
     * With a purchase list, it acknowledges the purchased items on one client and, in parallel,
     * unlocks content and reports each purchased product to the server. Without a list, it unlocks
     * the option's content directly and reports the option itself.
     */
    override fun itemWasBought(activity: Activity, list: List<Purchase?>?, option: TWXNewPurchaseOption, project: TWXProject, onComplete: () -> Unit) {

        // Acknowledge purchase first!
        if (list != null && list.isNotEmpty()) {

            // Only completed purchases go on; if every one is still pending, onComplete runs and
            // nothing is unlocked or reported.
            val purchases = list.filter { it?.purchaseState == Purchase.PurchaseState.PURCHASED }

            if (purchases.isEmpty()) {
                TWXLogger.info("Purchase is not completed yet")
                onComplete()
                return
            }

            val client = getBillingClient(activity) { _, _ -> }

            client.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    // Purchases already acknowledged are skipped; if none remain, the client is
                    // ended at once.
                    val toAcknowledge = purchases.filter { !it!!.isAcknowledged }
                    val totalToAcknowledge = toAcknowledge.size

                    if (totalToAcknowledge == 0) {
                        // No acknowledgments needed
                        client.endConnection()
                        return
                    }

                    // Shared by the completion lambdas; the client is ended once every
                    // acknowledgement has reported, whether it succeeded or gave up after retries.
                    var acknowledgedCount = 0

                    toAcknowledge.forEach { purchase ->
                        acknowledgeWithRetry(client, purchase!!, 0) {
                            acknowledgedCount++
                            if (acknowledgedCount >= totalToAcknowledge) {
                                // All purchases acknowledged
                                client.endConnection()
                            }
                        }
                    }
                }

                // Acknowledgement stops here, but unlocking and reporting below do not depend on
                // it.
                override fun onBillingServiceDisconnected() {
                    client.endConnection()
                }

            })

            // Runs right after startConnection returns, without waiting for any acknowledgement.
            for (purchase in purchases) {
                for (product in purchase!!.products) {
                    // Content is unlocked only when the purchased product matches the option's
                    // identifier. After that step, the single purchase is sent to the server, and
                    // its response finishes the activity and calls onComplete, once per product
                    // that goes through here.
                    TWXDatabaseHelper.executeTask(activity, object : RoomCallback<TWXDuration> {
                        override fun executeQuery(database: TWXDatabase): TWXDuration? {
                            database.runInTransaction {
                                if (option.productIdentifier == product) {
                                    setCollectionContentItemFree(database, option)
                                }
                            }
                            return null
                        }

                        override fun onResult(duration: TWXDuration?) {
                            val purchases1 = ArrayList<Purchase>()
                            purchases1.add(purchase)
                            PurchaseCalls.purchase(activity, project, purchases1, object : TWXRetroCallback<Void?>() {
                                override fun onResponse(responseCode: Int, t: Void?) {
                                    TWXActivityKit.finishWithMessage(1, activity, option.collectionOrContentItemID)
                                    super.onResponse(responseCode, t)
                                    onComplete()
                                }
                            })
                        }
                    })
                }
            }
        } else {
            // With no purchase list, the content is unlocked without any store check.
            TWXDatabaseHelper.executeTask(activity, object : RoomCallback<TWXDuration> {
                override fun executeQuery(database: TWXDatabase): TWXDuration? {
                    database.runInTransaction {
                        setCollectionContentItemFree(database, option)
                    }
                    return null
                }

                override fun onResult(duration: TWXDuration?) {
                    // The server call is sent without waiting for its reply; the activity finishes
                    // and onComplete runs at once.
                    PurchaseCalls.purchase(activity, project, option, object : TWXRetroCallback<Void?>() {})
                    TWXActivityKit.finishWithMessage(1, activity, option.collectionOrContentItemID)
                    onComplete()
                }
            })
        }
    }

    /**
     * Looks up the option's id as both a collection and a content item and marks whichever rows
     * exist as free, writing each back through insert; if both tables hold that id, both are
     * unlocked.
     */
    private fun setCollectionContentItemFree(database: TWXDatabase, option: TWXNewPurchaseOption) {
        val collection = database.collectionsDao()!!.getById(option.collectionOrContentItemID)
        if (collection != null) {
            collection.isFree = true
            database.collectionsDao()!!.insert(collection)
        }
        val item = database.itemDao()!!.getById(option.collectionOrContentItemID)
        if (item != null) {
            item.isFree = true
            database.itemDao()!!.insert(item)
        }
    }
}
