/*
 * Wraps an inflated layout_loading_collection tree in typed fields for its container, cover image,
 * progress bar, shimmer and two text views. Callers get one from an inflate overload, which builds
 * the tree and passes it to bind, or by calling bind on a tree they inflated. Every field is
 * filled when bind returns, since bind throws otherwise, so users need not null-check them.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.allalin.articlelibrary.R;

/**
 * Binds the layout_loading_collection layout (the loader with cover, shimmer and progress bar).
 * Its root must be a ConstraintLayout.
 */
public final class LayoutLoadingCollectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View container;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearProgressIndicator progressBar;

  @NonNull
  public final ShimmerFrameLayout shimmerView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textViewError;

  private LayoutLoadingCollectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull View container, @NonNull ImageView imageView,
      @NonNull LinearProgressIndicator progressBar, @NonNull ShimmerFrameLayout shimmerView,
      @NonNull TextView textView, @NonNull TextView textViewError) {
    this.rootView = rootView;
    this.container = container;
    this.imageView = imageView;
    this.progressBar = progressBar;
    this.shimmerView = shimmerView;
    this.textView = textView;
    this.textViewError = textViewError;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLoadingCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are ignored and the tree stays detached until
    // the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLoadingCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params, and attaching follows through addView, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_loading_collection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLoadingCollectionBinding bind(@NonNull View rootView) {
    int id;
    // Views are checked in a fixed order, each assigning id before its lookup, and the first
    // missing one breaks out. For example, if container is found but imageView is absent, id holds
    // R.id.imageView and the message names imageView.
    missingId: {
      id = R.id.container;
      View container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.shimmerView;
      ShimmerFrameLayout shimmerView = ViewBindings.findChildViewById(rootView, id);
      if (shimmerView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textViewError;
      TextView textViewError = ViewBindings.findChildViewById(rootView, id);
      if (textViewError == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root is not a ConstraintLayout, even after all
      // six children were found.
      return new LayoutLoadingCollectionBinding((ConstraintLayout) rootView, container, imageView,
          progressBar, shimmerView, textView, textViewError);
    }
    // Resolves the failing id to its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
