/*
 * Builds a typed holder for the web view screen. inflate inflates its layout and passes the root
 * to bind. bind looks up the web view, its container, the loading progress bar and the toolbar by
 * ID and throws naming the first one missing. This holder exposes the root through getRoot, and
 * its background field is the root itself.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottWebView;
import com.freestylelibre3.app.gb.R;

public final class WebViewBinding {
  private final ConstraintLayout rootView;

  public final AbbottWebView abbottWebView;

  /**
   * Same object that getRoot returns, since bind assigns the root to it.
   */
  public final ConstraintLayout abbottWebViewBackground;

  public final FrameLayout abbottWebViewContainer;

  public final ContentLoadingProgressBar loadingProgressBar;

  public final ToolbarBinding toolbar;

  private WebViewBinding(ConstraintLayout rootView, AbbottWebView abbottWebView,
      ConstraintLayout abbottWebViewBackground,
      FrameLayout abbottWebViewContainer,
      ContentLoadingProgressBar loadingProgressBar, ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.abbottWebView = abbottWebView;
    this.abbottWebViewBackground = abbottWebViewBackground;
    this.abbottWebViewContainer = abbottWebViewContainer;
    this.loadingProgressBar = loadingProgressBar;
    this.toolbar = toolbar;
  }

  /**
   * Returns the layout root, the same reference held in the background field.
   */
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching, then adds the root to parent only when attachToParent is true;
   * parent must be non-null in that case.
   */
  public static WebViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WebViewBinding bind(View rootView) {
    int id;
    // A failed null check breaks out of this labelled block, so id still holds the missing view's
    // ID when the message is built.
    missingId: {
      id = R.id.abbottWebView;
      AbbottWebView abbottWebView = (AbbottWebView) rootView.findViewById(id);
      if (abbottWebView == null) {
        break missingId;
      }

      // The background is the root view itself, not a descendant, so it always equals getRoot.
      ConstraintLayout abbottWebViewBackground = (ConstraintLayout) rootView;

      id = R.id.abbottWebViewContainer;
      FrameLayout abbottWebViewContainer = (FrameLayout) rootView.findViewById(id);
      if (abbottWebViewContainer == null) {
        break missingId;
      }

      id = R.id.loadingProgressBar;
      ContentLoadingProgressBar loadingProgressBar =
          (ContentLoadingProgressBar) rootView.findViewById(id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      return new WebViewBinding((ConstraintLayout) rootView, abbottWebView,
          abbottWebViewBackground, abbottWebViewContainer, loadingProgressBar, binding_toolbar);
    }
    // For example, a missing progress bar leaves id at R.id.loadingProgressBar, and the message
    // ends with id/loadingProgressBar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
