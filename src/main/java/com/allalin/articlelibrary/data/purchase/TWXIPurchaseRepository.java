/*
 * Declares the purchase operations: building purchase options for a collection, project or content
 * item from durations; checking them against the store; buying one; and recording a bought item.
 * buyItem and checkItemsInStore return nothing and take a PurchaseCallback, so any outcome they
 * report reaches the caller through that callback.
 */
package com.allalin.articlelibrary.data.purchase;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXDuration;
import com.allalin.articlelibrary.data.room.models.TWXProject;

import java.util.ArrayList;
import java.util.List;

public interface TWXIPurchaseRepository {

    /**
     * Receives billing errors, the checked purchase options together with the restore flag, and
     * purchase updates with their response code and a listener to invoke.
     */
    public interface PurchaseCallback {
        void onBillingError(int errorCode);

        void onBillingSucces(ArrayList<TWXNewPurchaseOption> purchaseOptions, boolean restore);

        /**
         * Function0 returning Unit is the Kotlin form of a no-argument callback, so Java code that
         * implements it must return Unit.INSTANCE.
         */
        void onPurchasesUpdated(int responseCode, List<? extends Purchase> purchases, TWXNewPurchaseOption purchaseOption, kotlin.jvm.functions.Function0<kotlin.Unit> listener);
    }

    void buyItem(Activity activity, PurchaseCallback purchaseCallback, TWXNewPurchaseOption purchaseOption);

    void checkItemsInStore(Context context, PurchaseCallback purchaseCallback, ArrayList<TWXNewPurchaseOption> purchaseOptions, boolean restore, boolean refresh);

    ArrayList<TWXNewPurchaseOption> getPurchaseOptionsForCollection(TWXCollection collection, List<TWXDuration> durations);

    ArrayList<TWXNewPurchaseOption> getPurchaseOptionsForContentItem(TWXCollection collection, TWXContentItem contentItem, List<TWXDuration> durations);

    ArrayList<TWXNewPurchaseOption> getPurchaseOptionsForProject(TWXCollection collection, List<TWXDuration> durations);

    void itemWasBought(Activity activity, List<? extends Purchase> purchases, TWXNewPurchaseOption purchaseOption, TWXProject project, kotlin.jvm.functions.Function0<kotlin.Unit> listener);
}
