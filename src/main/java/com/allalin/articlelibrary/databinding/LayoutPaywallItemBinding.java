/*
 * Declares the binding for one paywall option row: its three text views and the purchase option
 * they show, with the setter left to the concrete binding. The static inflate and bind methods
 * resolve layout_paywall_item through the data binding library and return the binding it creates.
 * The non-deprecated overloads supply DataBindingUtil's default component to the deprecated ones
 * that take a component explicitly.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption;

public abstract class LayoutPaywallItemBinding extends ViewDataBinding {

    @NonNull
    public final TextView tvDescription;

    @NonNull
    public final TextView tvPrice;

    @NonNull
    public final TextView tvTitle;

    /**
     * Written by the concrete setter and returned as is by getPurchaseOption; null until set.
     */
    @Bindable
    protected TWXNewPurchaseOption mPurchaseOption;

    public LayoutPaywallItemBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView tvDescription, TextView tvPrice, TextView tvTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvDescription = tvDescription;
        this.tvPrice = tvPrice;
        this.tvTitle = tvTitle;
    }

    public abstract void setPurchaseOption(@Nullable TWXNewPurchaseOption purchaseOption);

    @Nullable
    public TWXNewPurchaseOption getPurchaseOption() {
        return mPurchaseOption;
    }

    @NonNull
    public static LayoutPaywallItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutPaywallItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static LayoutPaywallItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates layout_paywall_item and returns its binding, attaching the row
        // to root only when attachToRoot is true.
        return ViewDataBinding.<LayoutPaywallItemBinding>inflateInternal(inflater, com.allalin.articlelibrary.R.layout.layout_paywall_item, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static LayoutPaywallItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and does not attach, so the caller must add the root view
        // itself.
        return ViewDataBinding.<LayoutPaywallItemBinding>inflateInternal(inflater, com.allalin.articlelibrary.R.layout.layout_paywall_item, null, false, component);
    }

    @NonNull
    public static LayoutPaywallItemBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static LayoutPaywallItemBinding bind(@NonNull View view, @Nullable Object component) {
        return (LayoutPaywallItemBinding)bind(component, view, com.allalin.articlelibrary.R.layout.layout_paywall_item);
    }
}
