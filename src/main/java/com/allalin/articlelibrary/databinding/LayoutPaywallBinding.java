/*
 * Declares the typed surface of the layout_paywall data binding: the error block field and a
 * bindable view model. The static inflate and bind methods hand the layout id to the data-binding
 * runtime, which creates the concrete subclass that implements setVm.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXPaywallViewModel;

/**
 * Base of the layout_paywall data binding (generated form, written by hand). It exposes the error
 * block (linearLayout) and the view model; LayoutPaywallBindingImpl binds the rest.
 */
public abstract class LayoutPaywallBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout linearLayout;

  /**
   * Null until a subclass assigns it, and getVm returns it as it stands.
   */
  @Bindable
  protected TWXPaywallViewModel mVm;

  protected LayoutPaywallBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout linearLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.linearLayout = linearLayout;
  }

  public abstract void setVm(@Nullable TWXPaywallViewModel vm);

  @Nullable
  public TWXPaywallViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static LayoutPaywallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default binding component; the deprecated overloads let a caller pass its
    // own component instead.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutPaywallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutPaywallBinding>inflateInternal(inflater, com.allalin.articlelibrary.R.layout.layout_paywall, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutPaywallBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutPaywallBinding bind(@NonNull View view, @Nullable Object component) {
    // The runtime picks the binding class for the view's layout, and this cast expects that class
    // to extend LayoutPaywallBinding.
    return (LayoutPaywallBinding)bind(component, view, com.allalin.articlelibrary.R.layout.layout_paywall);
  }
}
