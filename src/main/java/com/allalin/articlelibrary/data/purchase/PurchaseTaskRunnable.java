/*
 * Bundles one of several deferred tasks into a Runnable. Kinds 0 to 3 forward their slots to
 * static helpers in the purchase, analytics, cache and tab-bar code. Any other kind installs a
 * window callback and a draw listener once the decor view exists. Callers place the arguments in
 * the four untyped slots, and run() casts each slot to the type its branch expects, so a slot of
 * the wrong type fails with ClassCastException only when the task runs.
 */
package com.allalin.articlelibrary.data.purchase;

import android.content.Context;
import android.view.View;
import android.view.Window;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;
import com.allalin.articlelibrary.data.retrofit.calls.AnalyticsCalls;
import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.models.TWXCustomFont;
import com.allalin.articlelibrary.kits.TWXCacheKit$cleanupProjectDirectory$1;
import com.allalin.articlelibrary.ui.tabbar.TWXTabBarConfig;

import io.sentry.android.core.internal.util.i;
import io.sentry.android.core.l0_2;

import java.util.List;

import org.json.JSONObject;

public final class PurchaseTaskRunnable implements Runnable {

    // Selects which task run() performs.
    public final int kind;

    public final Object first;

    public final Object second;

    public final Object third;

    public final Object fourth;

    /**
     * The slot order must follow the casts in the chosen branch, and kind is not checked here.
     */
    public PurchaseTaskRunnable(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                TWXPurchaseRepository$itemWasBought$3.setFreeIfProductMatches((TWXNewPurchaseOption) this.first, (String) this.second, (TWXPurchaseRepository) this.third, (TWXDatabase) this.fourth);
                return;
            case 1:
                AnalyticsCalls.sendAnalyticsData((String) this.second, (Context) this.first, (JSONObject) this.third, (TWXRetroCallback) this.fourth);
                return;
            case 2:
                TWXCacheKit$cleanupProjectDirectory$1.clearItemDiskCaches((List) this.first, (Context) this.second, (long[]) this.third, (TWXDatabase) this.fourth);
                return;
            case 3:
                TWXTabBarConfig.setupBottomNavLayout((TWXCustomFont) this.first, (BottomNavigationView) this.second, (Integer) this.third, (List) this.fourth);
                return;
            // Every kind above 3, and any negative kind, lands in this branch, not only 4.
            default:
                Window window = (Window) this.first;
                Window.Callback callback = (Window.Callback) this.second;
                Runnable runnable = (Runnable) this.third;
                l0_2 owner = (l0_2) this.fourth;
                // peekDecorView returns null while the window has no decor view yet. In that case
                // the task does nothing: the callback stays unchanged and no listener is added.
                View peekDecorView = window.peekDecorView();
                if (peekDecorView != null) {
                    window.setCallback(callback);
                    i viewTreeObserver = new i(peekDecorView, runnable);
                    // Throws NullPointerException here if the fourth slot is null, after the
                    // callback has been set but before the draw listener is registered.
                    owner.getClass();
                    peekDecorView.getViewTreeObserver().addOnDrawListener(viewTreeObserver);
                    return;
                }
                return;
        }
    }

    /**
     * Stores the arguments in the slots that case 1 reads: the context in first and the path in
     * second, the reverse of the parameter order.
     */
    public PurchaseTaskRunnable(String path, Context context, JSONObject data, TWXRetroCallback callback) {
        this.kind = 1;
        this.second = path;
        this.first = context;
        this.third = data;
        this.fourth = callback;
    }
}
