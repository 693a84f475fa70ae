/*
 * Wraps an inflated layout_project_loading tree in typed fields for its close and settings
 * buttons, progress bar and text view. inflate builds the tree, optionally attaches it, then calls
 * bind, which can also take a tree inflated elsewhere. bind returns only when all four views are
 * found; otherwise it throws.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.allalin.articlelibrary.R;

/**
 * Binds the layout_project_loading layout (the launcher's loading screen). Its root must be a
 * RelativeLayout.
 */
public final class LayoutProjectLoadingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final ImageButton btnSettings;

  @NonNull
  public final LinearProgressIndicator progressBar;

  @NonNull
  public final TextView textView;

  private LayoutProjectLoadingBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnClose, @NonNull ImageButton btnSettings,
      @NonNull LinearProgressIndicator progressBar, @NonNull TextView textView) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnSettings = btnSettings;
    this.progressBar = progressBar;
    this.textView = textView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutProjectLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are ignored and the tree stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutProjectLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done afterwards by addView, so passing attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.layout_project_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutProjectLoadingBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves id on the missing view. For example, if
    // btnClose is found but btnSettings is absent, the message names btnSettings.
    missingId: {
      id = R.id.btnClose;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      ImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.progressBar;
      LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // Throws ClassCastException when the root is not a RelativeLayout.
      return new LayoutProjectLoadingBinding((RelativeLayout) rootView, btnClose, btnSettings,
          progressBar, textView);
    }
    // The NullPointerException reports a missing view, not a null argument.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
