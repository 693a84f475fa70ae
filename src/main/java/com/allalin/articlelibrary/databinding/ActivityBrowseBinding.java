/*
 * View binding for the activity_browse layout. inflate() builds the view tree, and bind() finds
 * each required child by id, failing with a named error if one is missing; the instance then
 * exposes those views as final fields. The root must be a DrawerLayout, which also serves as
 * menuDrawerLayout. The toolbar, tab layout, bottom navigation, swipe-refresh layout and container
 * views are found beneath it.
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
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.allalin.articlelibrary.R;

public final class ActivityBrowseBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final RelativeLayout browseRelativeLayout;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final RelativeLayout hamburgerContainer;

  /**
   * Same object as rootView, since bind() takes it from the root by a cast instead of a lookup.
   */
  @NonNull
  public final DrawerLayout menuDrawerLayout;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final FrameLayout topNavContainer;

  @NonNull
  public final TabLayout topNavigation;

  private ActivityBrowseBinding(@NonNull DrawerLayout rootView,
      @NonNull BottomNavigationView bottomNavigation, @NonNull RelativeLayout browseRelativeLayout,
      @NonNull FrameLayout contentFrame, @NonNull RelativeLayout hamburgerContainer,
      @NonNull DrawerLayout menuDrawerLayout, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull MaterialToolbar toolbar, @NonNull FrameLayout topNavContainer,
      @NonNull TabLayout topNavigation) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.browseRelativeLayout = browseRelativeLayout;
    this.contentFrame = contentFrame;
    this.hamburgerContainer = hamburgerContainer;
    this.menuDrawerLayout = menuDrawerLayout;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.toolbar = toolbar;
    this.topNavContainer = topNavContainer;
    this.topNavigation = topNavigation;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBrowseBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from one and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBrowseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached so the parent, if any, only supplies layout parameters; attaching
    // happens below, so bind() runs on the same root either way.
    View root = inflater.inflate(R.layout.activity_browse, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the required views in a fixed order and stops at the first missing one; a view found
   * with the wrong class throws ClassCastException at its cast instead.
   */
  @NonNull
  public static ActivityBrowseBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Leaving this labeled block by break skips the return, so control reaches the error path with
    // id still set to the lookup that failed; for example, if every view before the toolbar is
    // found but the toolbar is not, id is R.id.toolbar and the message names it.
    missingId: {
      id = R.id.bottomNavigation;
      BottomNavigationView bottomNavigation = (BottomNavigationView) ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.browseRelativeLayout;
      RelativeLayout browseRelativeLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (browseRelativeLayout == null) {
        break missingId;
      }

      id = R.id.content_frame;
      FrameLayout contentFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.hamburgerContainer;
      RelativeLayout hamburgerContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (hamburgerContainer == null) {
        break missingId;
      }

      // The root itself is the drawer, so it is cast rather than looked up;
      // ViewBindings.findChildViewById searches only beneath the root.
      DrawerLayout menuDrawerLayout = (DrawerLayout) rootView;

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.topNavContainer;
      FrameLayout topNavContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (topNavContainer == null) {
        break missingId;
      }

      id = R.id.topNavigation;
      TabLayout topNavigation = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (topNavigation == null) {
        break missingId;
      }

      return new ActivityBrowseBinding((DrawerLayout) rootView, bottomNavigation,
          browseRelativeLayout, contentFrame, hamburgerContainer, menuDrawerLayout,
          swipeRefreshLayout, toolbar, topNavContainer, topNavigation);
    }
    // getResourceName yields the full package:type/entry name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
