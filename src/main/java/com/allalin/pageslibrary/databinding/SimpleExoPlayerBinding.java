/*
 * Binds the simple player layout, whose root view is itself the TWXMoviePlayer, so bind performs
 * no child lookup: it rejects null, casts the root and stores that one object as both rootView and
 * videoPlayerView. inflate follows the same path as the other bindings, inflating unattached,
 * optionally adding to the parent, then binding.
 */
package com.allalin.pageslibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.allalin.pageslibrary.R;
import com.allalin.pageslibrary.views.movie.TWXMoviePlayer;

public final class SimpleExoPlayerBinding implements ViewBinding {
  @NonNull
  private final TWXMoviePlayer rootView;

  @NonNull
  public final TWXMoviePlayer videoPlayerView;

  private SimpleExoPlayerBinding(@NonNull TWXMoviePlayer rootView,
      @NonNull TWXMoviePlayer videoPlayerView) {
    this.rootView = rootView;
    this.videoPlayerView = videoPlayerView;
  }

  @Override
  @NonNull
  public TWXMoviePlayer getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleExoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimpleExoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.simple_exo_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleExoPlayerBinding bind(@NonNull View rootView) {
    // Casting null would succeed silently, so this check stops a null root from producing a
    // binding whose fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The player is the root, so both fields refer to one object; a root of any other type fails
    // here with ClassCastException.
    TWXMoviePlayer videoPlayerView = (TWXMoviePlayer) rootView;

    return new SimpleExoPlayerBinding((TWXMoviePlayer) rootView, videoPlayerView);
  }
}
