/*
 * Connects the phone warnings screen to typed fields for its next button, a loading progress bar,
 * a web view body and a toolbar wrapped in its own binding. inflate creates the tree from its
 * layout and then calls bind. bind checks the four children in order and throws a
 * NullPointerException naming the first missing one, so a returned binding has every field set.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottWebView;
import com.freestylelibre3.app.gb.R;

/**
 * View binding for R.layout.fragment_phone_warnings
 */
public final class PhoneWarningsBinding {
  private final ConstraintLayout rootView;

  public final AbbottButtonView btnPhoneWarningsNext;

  public final ContentLoadingProgressBar loadingProgressBar;

  public final ToolbarBinding toolbar;

  public final AbbottWebView webviewBody;

  private PhoneWarningsBinding(ConstraintLayout rootView,
      AbbottButtonView btnPhoneWarningsNext,
      ContentLoadingProgressBar loadingProgressBar, ToolbarBinding toolbar,
      AbbottWebView webviewBody) {
    this.rootView = rootView;
    this.btnPhoneWarningsNext = btnPhoneWarningsNext;
    this.loadingProgressBar = loadingProgressBar;
    this.toolbar = toolbar;
    this.webviewBody = webviewBody;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PhoneWarningsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets the parent supply layout params only; the explicit
    // addView below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_phone_warnings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PhoneWarningsBinding bind(View rootView) {
    // A missing view breaks out with its id, which names it in the error message.
    int id;
    missingId: {
      id = R.id.btnPhoneWarningsNext;
      AbbottButtonView btnPhoneWarningsNext = rootView.findViewById(id);
      if (btnPhoneWarningsNext == null) {
        break missingId;
      }

      id = R.id.loadingProgressBar;
      ContentLoadingProgressBar loadingProgressBar = rootView.findViewById(id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // ToolbarBinding.bind performs its own required-view checks, so a toolbar lacking its
      // children fails there, before the web view lookup runs.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.webviewBody;
      AbbottWebView webviewBody = rootView.findViewById(id);
      if (webviewBody == null) {
        break missingId;
      }

      // The root is cast only after all four lookups succeed, so a root that is not a
      // ConstraintLayout surfaces as a ClassCastException rather than a missing-view error.
      return new PhoneWarningsBinding((ConstraintLayout) rootView, btnPhoneWarningsNext, loadingProgressBar, binding_toolbar, webviewBody);
    }
    // id holds the failing lookup; for example, with only the web view absent the message ends in
    // id/webviewBody.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
