/*
 * Abstract data-binding class for the activity_layout_dialog layout, holding the toolbar and
 * relative layout views as final fields; its static inflate() and bind() overloads all route to
 * ViewDataBinding with that layout id.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.allalin.articlelibrary.R;

public abstract class ActivityLayoutDialogBinding extends ViewDataBinding {
  @NonNull
  public final Toolbar actionBar;

  @NonNull
  public final RelativeLayout fragmentManager;

  /**
   * Hands the component, root and local field count to ViewDataBinding, then stores the two views;
   * ActivityLayoutDialogBindingImpl calls this with a count of 0.
   */
  public ActivityLayoutDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Toolbar actionBar, RelativeLayout fragmentManager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionBar = actionBar;
    this.fragmentManager = fragmentManager;
  }

  @NonNull
  public static ActivityLayoutDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with a null component.
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  @Deprecated
  public static ActivityLayoutDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityLayoutDialogBinding>inflateInternal(inflater, R.layout.activity_layout_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityLayoutDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Resolves to the two-argument Object overload, so this inflates with a null component, no
    // parent and attachToRoot false.
    return inflate(inflater, null);
  }

  @NonNull
  @Deprecated
  public static ActivityLayoutDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityLayoutDialogBinding>inflateInternal(inflater, R.layout.activity_layout_dialog, null, false, component);
  }

  @NonNull
  public static ActivityLayoutDialogBinding bind(@NonNull View view) {
    return bind(view, null);
  }

  @Deprecated
  public static ActivityLayoutDialogBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from activity_layout_dialog, whose id is
    // passed so ViewDataBinding can match the binding.
    return (ActivityLayoutDialogBinding)ViewDataBinding.bind(component, view, R.layout.activity_layout_dialog);
  }
}
