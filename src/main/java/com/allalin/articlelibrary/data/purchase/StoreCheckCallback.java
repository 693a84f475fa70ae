/*
 * Implements k_2 so that its b() method resumes a store check in one of three static steps of
 * TWXPurchaseRepository$checkItemsInStore$1, chosen by kind when the object is built. The
 * constructor captures the check's state: repository, client, purchase callback, options, and the
 * restore and refresh flags. b() forwards that state, together with the incoming result and
 * response, to the chosen step.
 */
package com.allalin.articlelibrary.data.purchase;

import j5.f_2;
import j5.k_2;
import j5.p_2;

import java.util.ArrayList;

public final class StoreCheckCallback implements k_2 {
   public StoreCheckCallback(TWXPurchaseRepository$checkItemsInStore$1 storeCheck, TWXPurchaseRepository repository, j5.a_2 client,
                             TWXIPurchaseRepository.PurchaseCallback callback, ArrayList options, boolean restore, boolean refresh, int kind) {
       this.kind = kind;
       this.storeCheck = storeCheck;
       this.repository = repository;
       this.client = client;
       this.callback = callback;
       this.options = options;
       this.restore = restore;
       this.refresh = refresh;
   }

   @Override
   public final void b(f_2 result, p_2 response) {
      // Any kind other than 0 or 1 takes the default branch, so kind 2 and every larger or
      // negative value behave alike.
      switch(this.kind) {
      case 0:
         boolean restore = this.restore;
         boolean refresh = this.refresh;
         TWXPurchaseRepository$checkItemsInStore$1.onSubsDetailsReceived(this.storeCheck, this.repository, this.client, this.callback, this.options, restore, refresh, result, response);
         return;
      case 1:
         boolean restoreFlag = this.restore;
         boolean refreshFlag = this.refresh;
         TWXPurchaseRepository$checkItemsInStore$1.onInAppDetailsFallback(this.storeCheck, this.repository, this.client, this.callback, this.options, restoreFlag, refreshFlag, result, response);
         return;
      default:
         boolean restoreValue = this.restore;
         boolean refreshValue = this.refresh;
         TWXPurchaseRepository$checkItemsInStore$1.onInAppDetailsReceived(this.storeCheck, this.repository, this.client, this.callback, this.options, restoreValue, refreshValue, result, response);
      }
   }

   // Selects which store check step b() forwards to.
   public final int kind;
   public final TWXPurchaseRepository$checkItemsInStore$1 storeCheck;
   public final TWXIPurchaseRepository.PurchaseCallback callback;
   public final ArrayList options;
   public final TWXPurchaseRepository repository;
   public final boolean restore;
   public final boolean refresh;
   public final j5.a_2 client;
}
