/*
 * Binds the views of the player control layout: inflate inflates the layout unattached, optionally
 * adds it to the parent, then hands the root to bind, which looks up ten required children by id
 * and stores them in final fields. The ids for duration, play/pause and progress come from the
 * es.rba.patrones R class, while the rest come from the library's own R class, so the inflated
 * layout must contain views carrying ids from both tables. The constructor is private and only
 * bind calls it, so a binding exists only when every child was found with the expected type.
 */
package com.allalin.pageslibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.DefaultTimeBar;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;

import es.rba.patrones.R;

public final class LayoutExoplayerControlViewsBinding implements ViewBinding {
  /**
   * Root handed back by getRoot; it is the very view passed to bind, cast to ConstraintLayout
   * there.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView exoDuration;

  @NonNull
  public final AppCompatImageView exoFullscreenMode;

  @NonNull
  public final ImageButton exoPlayPause;

  @NonNull
  public final TextView exoPosition;

  @NonNull
  public final DefaultTimeBar exoProgress;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final ImageView imgFillSize;

  @NonNull
  public final ImageView imgFitSize;

  @NonNull
  public final View viewClose;

  @NonNull
  public final View viewFit;

  private LayoutExoplayerControlViewsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView exoDuration, @NonNull AppCompatImageView exoFullscreenMode,
      @NonNull ImageButton exoPlayPause, @NonNull TextView exoPosition,
      @NonNull DefaultTimeBar exoProgress, @NonNull ImageView imgClose,
      @NonNull ImageView imgFillSize, @NonNull ImageView imgFitSize, @NonNull View viewClose,
      @NonNull View viewFit) {
    this.rootView = rootView;
    this.exoDuration = exoDuration;
    this.exoFullscreenMode = exoFullscreenMode;
    this.exoPlayPause = exoPlayPause;
    this.exoPosition = exoPosition;
    this.exoProgress = exoProgress;
    this.imgClose = imgClose;
    this.imgFillSize = imgFillSize;
    this.imgFitSize = imgFitSize;
    this.viewClose = viewClose;
    this.viewFit = viewFit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent, so the XML root's layout params are not resolved against any
   * container and nothing is attached.
   */
  @NonNull
  public static LayoutExoplayerControlViewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutExoplayerControlViewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so the parent only supplies layout params; attaching is
    // done by addView below, so the inflated root, not the parent, reaches bind.
    View root = inflater.inflate(com.allalin.pageslibrary.R.layout.layout_exoplayer_control_views, parent, false);
    // With attachToParent true the parent must be non-null, otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutExoplayerControlViewsBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out and is reported by its resource name.
    int id;
    // Each step sets id before its lookup, so when a break leaves the block, id still holds the
    // first id that was not found and later views are never looked up.
    missingId: {
      id = R.id.exo_duration;
      // findChildViewById searches the descendants of rootView; if the view found under an id has
      // another type, the cast throws ClassCastException.
      TextView exoDuration = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (exoDuration == null) {
        break missingId;
      }

      id = com.allalin.pageslibrary.R.id.exo_fullscreen_mode;
      AppCompatImageView exoFullscreenMode = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (exoFullscreenMode == null) {
        break missingId;
      }

      id = R.id.exo_play_pause;
      ImageButton exoPlayPause = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (exoPlayPause == null) {
        break missingId;
      }

      id = com.allalin.pageslibrary.R.id.exo_position;
      TextView exoPosition = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (exoPosition == null) {
        break missingId;
      }

      id = R.id.exo_progress;
      DefaultTimeBar exoProgress = (DefaultTimeBar) ViewBindings.findChildViewById(rootView, id);
      if (exoProgress == null) {
        break missingId;
      }

      id = com.allalin.pageslibrary.R.id.img_close;
      ImageView imgClose = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imgClose == null) {
        break missingId;
      }

      id = com.allalin.pageslibrary.R.id.img_fill_size;
      ImageView imgFillSize = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imgFillSize == null) {
        break missingId;
      }

      id = com.allalin.pageslibrary.R.id.img_fit_size;
      ImageView imgFitSize = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imgFitSize == null) {
        break missingId;
      }

      id = com.allalin.pageslibrary.R.id.view_close;
      View viewClose = ViewBindings.findChildViewById(rootView, id);
      if (viewClose == null) {
        break missingId;
      }

      id = com.allalin.pageslibrary.R.id.view_fit;
      View viewFit = ViewBindings.findChildViewById(rootView, id);
      if (viewFit == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeed; rootView itself must be a ConstraintLayout or
      // this cast fails.
      return new LayoutExoplayerControlViewsBinding((ConstraintLayout) rootView, exoDuration,
          exoFullscreenMode, exoPlayPause, exoPosition, exoProgress, imgClose, imgFillSize,
          imgFitSize, viewClose, viewFit);
    }
    // Turns the numeric id into its full package:type/entry name, so a missing img_close is
    // reported by that name rather than by a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
