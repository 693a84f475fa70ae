/*
 * View binding for the activity_detail layout. bind() looks up each required child by id in a
 * fixed order, stops at the first one absent and reports it by resource name; otherwise it builds
 * an instance whose final fields hold the views. The DrawerLayout root doubles as
 * menuDrawerLayout, and the content frame, tocContainer, tocOverlay, toolbar and webview overlay
 * are found beneath it.
 */
package com.allalin.articlelibrary.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.allalin.articlelibrary.R;

public final class ActivityDetailBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final RelativeLayout detailRelativeLayout;

  @NonNull
  public final RelativeLayout hamburgerContainer;

  /**
   * Same instance as rootView, taken from the root by a cast.
   */
  @NonNull
  public final DrawerLayout menuDrawerLayout;

  @NonNull
  public final FrameLayout tocContainer;

  /**
   * Typed as a plain View, so bind() stores whatever view carries this id without a cast.
   */
  @NonNull
  public final View tocOverlay;

  /**
   * This is the AppCompat Toolbar, unlike the MaterialToolbar in the browse binding.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RelativeLayout webviewOverlay;

  private ActivityDetailBinding(@NonNull DrawerLayout rootView,
      @NonNull FrameLayout contentFrame, @NonNull RelativeLayout detailRelativeLayout,
      @NonNull RelativeLayout hamburgerContainer, @NonNull DrawerLayout menuDrawerLayout,
      @NonNull FrameLayout tocContainer, @NonNull View tocOverlay, @NonNull Toolbar toolbar,
      @NonNull RelativeLayout webviewOverlay) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
    this.detailRelativeLayout = detailRelativeLayout;
    this.hamburgerContainer = hamburgerContainer;
    this.menuDrawerLayout = menuDrawerLayout;
    this.tocContainer = tocContainer;
    this.tocOverlay = tocOverlay;
    this.toolbar = toolbar;
    this.webviewOverlay = webviewOverlay;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and false: the root is returned unattached with no parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that, when attachToParent is true, the view is added below and bind()
    // always receives this root; parent must then be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDetailBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A break from this block falls through to the error path with id holding the failed lookup;
    // for example, a layout without webview_overlay passes six checks and then throws naming that
    // id.
    missingId: {
      id = R.id.content_frame;
      FrameLayout contentFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.detailRelativeLayout;
      RelativeLayout detailRelativeLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (detailRelativeLayout == null) {
        break missingId;
      }

      id = R.id.hamburgerContainer;
      RelativeLayout hamburgerContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (hamburgerContainer == null) {
        break missingId;
      }

      // No lookup here: the drawer is the root, and ViewBindings.findChildViewById searches only
      // its descendants; a root of another type throws ClassCastException at this cast.
      DrawerLayout menuDrawerLayout = (DrawerLayout) rootView;

      id = R.id.tocContainer;
      FrameLayout tocContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (tocContainer == null) {
        break missingId;
      }

      id = R.id.tocOverlay;
      View tocOverlay = ViewBindings.findChildViewById(rootView, id);
      if (tocOverlay == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.webview_overlay;
      RelativeLayout webviewOverlay = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (webviewOverlay == null) {
        break missingId;
      }

      return new ActivityDetailBinding((DrawerLayout) rootView, contentFrame, detailRelativeLayout,
          hamburgerContainer, menuDrawerLayout, tocContainer, tocOverlay, toolbar, webviewOverlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
