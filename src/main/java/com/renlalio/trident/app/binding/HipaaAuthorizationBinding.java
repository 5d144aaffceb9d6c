/*
 * Holds typed references to the fragment_hipaa_authorization layout: a ContentLoadingProgressBar,
 * a nested toolbar binding, a top TextView and a web view. inflate builds the layout and passes
 * its root to bind. bind finds the four children in order and stops at the first missing one with
 * an exception naming it; otherwise it returns the holder.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottWebView;
import com.freestylelibre3.app.gb.R;

public final class HipaaAuthorizationBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ContentLoadingProgressBar loadingProgressBar;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView topText;

  @NonNull
  public final AbbottWebView webview;

  /**
   * Reached only from bind, once every required view has been found.
   */
  private HipaaAuthorizationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ContentLoadingProgressBar loadingProgressBar, @NonNull ToolbarBinding toolbar,
      @NonNull TextView topText, @NonNull AbbottWebView webview) {
    this.rootView = rootView;
    this.loadingProgressBar = loadingProgressBar;
    this.toolbar = toolbar;
    this.topText = topText;
    this.webview = webview;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HipaaAuthorizationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root the parent's layout params without
    // attaching it, so the addView below is the only attach.
    View root = inflater.inflate(R.layout.fragment_hipaa_authorization, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HipaaAuthorizationBinding bind(@NonNull View rootView) {
    // Tracks the current lookup so the code after the labeled block can name the missing view.
    int id;
    missingId: {
      id = R.id.loadingProgressBar;
      ContentLoadingProgressBar loadingProgressBar = rootView.findViewById(id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The toolbar is resolved and wrapped before topText and webview are checked, so
      // ToolbarBinding.bind runs even if one of those turns out to be missing.
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.topText;
      TextView topText = rootView.findViewById(id);
      if (topText == null) {
        break missingId;
      }

      id = R.id.webview;
      AbbottWebView webview = rootView.findViewById(id);
      if (webview == null) {
        break missingId;
      }

      return new HipaaAuthorizationBinding((ConstraintLayout) rootView, loadingProgressBar,
          binding_toolbar, topText, webview);
    }
    // Example: a layout without webview passes the first three checks and leaves id at
    // R.id.webview. It then throws with that resource name appended.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
