package com.allalin.articlelibrary.data.purchase.models

/**
 * One option of the paywall: a buy option for a collection or content item (type 1), a
 * subscription of the project (type 0), or either of them not found in the store (types 3 and 4).
 * The store fills in the price; a paywall row shows title, info and price.
 */
class TWXNewPurchaseOption private constructor(
    var productIdentifier: String?,
    var collectionOrContentItemID: String?,
    var purchaseTitle: String?,
    var purchaseInfo: String?
) {

    var type: Int = 0
    var price: String? = null

    companion object {

        /**
         * The title of the collection stands for the option when the collection has no purchase
         * title of its own.
         */
        @JvmStatic
        fun optionWithCollection(title: String?, productIdentifier: String?, collectionId: String?, purchaseTitle: String?, purchaseInfo: String?): TWXNewPurchaseOption {
            return TWXNewPurchaseOption(productIdentifier, collectionId, if (purchaseTitle.isNullOrEmpty()) title else purchaseTitle, purchaseInfo)
        }

        @JvmStatic
        fun optionWithContentItem(title: String?, productIdentifier: String?, collectionId: String?, purchaseTitle: String?, purchaseInfo: String?): TWXNewPurchaseOption {
            return TWXNewPurchaseOption(productIdentifier, collectionId, if (purchaseTitle.isNullOrEmpty()) title else purchaseTitle, purchaseInfo)
        }

        @JvmStatic
        fun optionWithDuration(title: String?, productIdentifier: String?, collectionId: String?, summary: String?): TWXNewPurchaseOption {
            return TWXNewPurchaseOption(productIdentifier, collectionId, title, summary)
        }
    }
}
