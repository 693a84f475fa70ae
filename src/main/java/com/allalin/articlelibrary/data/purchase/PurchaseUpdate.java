/*
 * Captures a purchase, its listener, the response code, the purchase list, the repository and the
 * result target. A later result passed to handleResult is then forwarded, together with all of
 * them, to TWXPurchaseRepository.retryAcknowledge.
 */
package com.allalin.articlelibrary.data.purchase;

import com.android.billingclient.api.Purchase;

import j5.f_2;

import java.util.List;

public final class PurchaseUpdate {
    public final Purchase $purchase;
    public final ub.a_2 $listener;
    public final int $responseCode;
    public final List $purchases;
    public final TWXPurchaseRepository $repository;
    public final j5.a_2 $resultFlow;

    public PurchaseUpdate(Purchase purchase, ub.a_2 listener, int responseCode, List purchases, TWXPurchaseRepository repository,
            j5.a_2 resultFlow) {
        this.$purchase = purchase;
        this.$listener = listener;
        this.$responseCode = responseCode;
        this.$purchases = purchases;
        this.$repository = repository;
        this.$resultFlow = resultFlow;
    }

    /**
     * Each call reuses the same captured values, so only the incoming result differs between
     * calls.
     */
    public final void handleResult(f_2 result) {
        TWXPurchaseRepository.retryAcknowledge(this.$purchase, this.$listener, this.$responseCode,
                this.$purchases, this.$repository, this.$resultFlow, result);
    }
}
