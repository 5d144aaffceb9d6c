/*
 * Binds the parent-password screen: a password field, a submit button, a forgot-password button, a
 * loading bar and a nested toolbar. inflate creates R.layout.fragment_parent_password and hands it
 * to bind. bind checks five IDs in order and either returns a complete instance or throws for the
 * first one that is absent.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.gb.R;

public final class ParentPasswordBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A platform Button, unlike submitBtn. A custom button view with this ID still passes the cast
   * only if it extends Button.
   */
  @NonNull
  public final Button forgotPassword;

  @NonNull
  public final ContentLoadingProgressBar loadingProgressBar;

  /**
   * Typed as a plain EditText, so any EditText subclass in the layout satisfies the cast.
   */
  @NonNull
  public final EditText password;

  @NonNull
  public final AbbottButtonView submitBtn;

  @NonNull
  public final ToolbarBinding toolbar;

  private ParentPasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button forgotPassword, @NonNull ContentLoadingProgressBar loadingProgressBar,
      @NonNull EditText password, @NonNull AbbottButtonView submitBtn,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.forgotPassword = forgotPassword;
    this.loadingProgressBar = loadingProgressBar;
    this.password = password;
    this.submitBtn = submitBtn;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParentPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation uses parent for LayoutParams without attaching. Attachment is a separate addView
    // call, which throws NullPointerException if parent is null while attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_parent_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParentPasswordBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // Lookup order is forgotPassword, loadingProgressBar, password, submitBtn, toolbar. The
      // first absent one determines the exception message.
      id = R.id.forgotPassword;
      Button forgotPassword = rootView.findViewById(id);
      if (forgotPassword == null) {
        break missingId;
      }

      id = R.id.loadingProgressBar;
      ContentLoadingProgressBar loadingProgressBar = rootView.findViewById(id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = rootView.findViewById(id);
      if (password == null) {
        break missingId;
      }

      id = R.id.submitBtn;
      AbbottButtonView submitBtn = rootView.findViewById(id);
      if (submitBtn == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar is checked last, so ToolbarBinding.bind runs only when the other four views
      // exist.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The cast of the root to ConstraintLayout comes after every lookup and throws
      // ClassCastException for any other root type.
      return new ParentPasswordBinding((ConstraintLayout) rootView, forgotPassword,
          loadingProgressBar, password, submitBtn, binding_toolbar);
    }
    // getResourceName turns the failed id into its package:id/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
