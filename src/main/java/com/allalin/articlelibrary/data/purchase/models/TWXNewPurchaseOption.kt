package com.allalin.articlelibrary.data.purchase.models

/**
 * One thing the paywall offers: a subscription duration (type 0) or a single collection or
 * content item (type 1), with its store product and, once the store answered, its price.
 */
class TWXNewPurchaseOption(
    var title: String?,
    var productIdentifier: String?,
    var collectionOrContentItemID: String?,
    var purchaseTitle: String?,
    var purchaseInfo: String?
) {
    var type: Int = 0
    var price: String? = null

    companion object {
        fun optionWithCollection(title: String?, productIdentifier: String?, collectionId: String?, purchaseTitle: String?, purchaseInfo: String?): TWXNewPurchaseOption =
            TWXNewPurchaseOption(title, productIdentifier, collectionId, purchaseTitle ?: title, purchaseInfo)

        fun optionWithContentItem(title: String?, productIdentifier: String?, collectionId: String?, purchaseTitle: String?, purchaseInfo: String?): TWXNewPurchaseOption =
            TWXNewPurchaseOption(title, productIdentifier, collectionId, purchaseTitle ?: title, purchaseInfo)

        fun optionWithDuration(title: String?, productIdentifier: String?, collectionId: String?, summary: String?): TWXNewPurchaseOption =
            TWXNewPurchaseOption(title, productIdentifier, collectionId, title, summary)
    }
}
