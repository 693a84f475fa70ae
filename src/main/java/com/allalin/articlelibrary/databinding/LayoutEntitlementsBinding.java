/*
 * Wraps an inflated layout_entitlements tree so callers reach its sign-up web view through a typed
 * field. inflate builds the tree, attaches it if asked and passes it to bind. bind also accepts a
 * tree inflated elsewhere and throws when the web view is absent.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.allalin.articlelibrary.R;
import com.allalin.pageslibrary.views.webview.TWXWebView;

/**
 * Binds the layout_entitlements layout (the publisher login's web view). Its root must be a
 * RelativeLayout.
 */
public final class LayoutEntitlementsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TWXWebView wvEntitlementsSignup;

  private LayoutEntitlementsBinding(@NonNull RelativeLayout rootView,
      @NonNull TWXWebView wvEntitlementsSignup) {
    this.rootView = rootView;
    this.wvEntitlementsSignup = wvEntitlementsSignup;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEntitlementsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here and attaching happens next, so attachToParent
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_entitlements, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEntitlementsBinding bind(@NonNull View rootView) {
    int id;
    // A missing view breaks out of this block with id still set to that view's id, so the
    // exception below names it.
    missingId: {
      id = R.id.wvEntitlementsSignup;
      TWXWebView wvEntitlementsSignup = ViewBindings.findChildViewById(rootView, id);
      if (wvEntitlementsSignup == null) {
        break missingId;
      }

      return new LayoutEntitlementsBinding((RelativeLayout) rootView, wvEntitlementsSignup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
