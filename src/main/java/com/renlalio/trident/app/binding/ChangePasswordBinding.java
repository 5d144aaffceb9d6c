/*
 * Builds a typed holder for the change-password screen's views. It can inflate that layout through
 * inflate or wrap an already inflated root through bind. inflate always ends in bind, so both
 * paths run the same checks: bind looks up each required child by ID, stops at the first one that
 * is absent and throws naming that ID. The object only keeps references to the views it found plus
 * a nested toolbar holder, and its fields are final, so callers read them directly once it is
 * built.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.gb.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ChangePasswordBinding {
  /**
   * The layout root. bind casts the view it is given only after every lookup has passed, so a root
   * that is not a ConstraintLayout fails with ClassCastException rather than the missing-view
   * message.
   */
  private final ConstraintLayout rootView;

  public final AbbottButtonView btnChangePasswordCancel;

  public final AbbottButtonView btnChangePasswordSubmit;

  public final TextInputLayout confirmPasswordLayout;

  public final TextInputLayout currentPasswordLayout;

  public final TextInputEditText edtConfirmPassword;

  public final TextInputEditText edtCurrentPassword;

  public final TextInputEditText edtNewPassword;

  public final TextInputLayout newPasswordLayout;

  public final ContentLoadingProgressBar progressBar;

  /**
   * Nested holder for the included toolbar, made by ToolbarBinding.bind from the toolbar view
   * instead of a raw view reference.
   */
  public final ToolbarBinding toolbar;

  public final TextView txtChangePasswordHeader;

  /**
   * Private, so bind is the only way to make an instance, and each directly looked-up view has
   * passed its null check first.
   */
  private ChangePasswordBinding(ConstraintLayout rootView,
      AbbottButtonView btnChangePasswordCancel,
      AbbottButtonView btnChangePasswordSubmit,
      TextInputLayout confirmPasswordLayout,
      TextInputLayout currentPasswordLayout,
      TextInputEditText edtConfirmPassword,
      TextInputEditText edtCurrentPassword, TextInputEditText edtNewPassword,
      TextInputLayout newPasswordLayout, ContentLoadingProgressBar progressBar,
      ToolbarBinding toolbar, TextView txtChangePasswordHeader) {
    this.rootView = rootView;
    this.btnChangePasswordCancel = btnChangePasswordCancel;
    this.btnChangePasswordSubmit = btnChangePasswordSubmit;
    this.confirmPasswordLayout = confirmPasswordLayout;
    this.currentPasswordLayout = currentPasswordLayout;
    this.edtConfirmPassword = edtConfirmPassword;
    this.edtCurrentPassword = edtCurrentPassword;
    this.edtNewPassword = edtNewPassword;
    this.newPasswordLayout = newPasswordLayout;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.txtChangePasswordHeader = txtChangePasswordHeader;
  }

  /**
   * Returns this layout's root, not the window-level result of View.getRootView; this class is not
   * itself a View.
   */
  public ConstraintLayout getRootView() {
    return rootView;
  }

  /**
   * Inflates with attaching forced off, then adds the root by hand when asked, so bind always
   * receives the layout root itself. When attachToParent is true, parent must be non-null because
   * addView is called on it.
   */
  public static ChangePasswordBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_change_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ChangePasswordBinding bind(View rootView) {
    // Holds the ID of the latest lookup, so when a check breaks out of the block the message names
    // exactly the view that was missing.
    int id;
    // Any failed lookup breaks out of this labelled block, skipping the return and falling through
    // to the throw. Lookups run in a fixed order, so only the first missing view is reported.
    missingId: {
      id = R.id.btnChangePasswordCancel;
      AbbottButtonView btnChangePasswordCancel = (AbbottButtonView) rootView.findViewById(id);
      if (btnChangePasswordCancel == null) {
        break missingId;
      }

      id = R.id.btnChangePasswordSubmit;
      AbbottButtonView btnChangePasswordSubmit = (AbbottButtonView) rootView.findViewById(id);
      if (btnChangePasswordSubmit == null) {
        break missingId;
      }

      id = R.id.confirmPasswordLayout;
      TextInputLayout confirmPasswordLayout = (TextInputLayout) rootView.findViewById(id);
      if (confirmPasswordLayout == null) {
        break missingId;
      }

      id = R.id.currentPasswordLayout;
      TextInputLayout currentPasswordLayout = (TextInputLayout) rootView.findViewById(id);
      if (currentPasswordLayout == null) {
        break missingId;
      }

      id = R.id.edtConfirmPassword;
      TextInputEditText edtConfirmPassword = (TextInputEditText) rootView.findViewById(id);
      if (edtConfirmPassword == null) {
        break missingId;
      }

      id = R.id.edtCurrentPassword;
      TextInputEditText edtCurrentPassword = (TextInputEditText) rootView.findViewById(id);
      if (edtCurrentPassword == null) {
        break missingId;
      }

      id = R.id.edtNewPassword;
      TextInputEditText edtNewPassword = (TextInputEditText) rootView.findViewById(id);
      if (edtNewPassword == null) {
        break missingId;
      }

      id = R.id.newPasswordLayout;
      TextInputLayout newPasswordLayout = (TextInputLayout) rootView.findViewById(id);
      if (newPasswordLayout == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar holder is built only after its view is found, so a missing toolbar is reported
      // by the check above before ToolbarBinding.bind runs.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtChangePasswordHeader;
      TextView txtChangePasswordHeader = (TextView) rootView.findViewById(id);
      if (txtChangePasswordHeader == null) {
        break missingId;
      }

      return new ChangePasswordBinding((ConstraintLayout) rootView, btnChangePasswordCancel,
          btnChangePasswordSubmit, confirmPasswordLayout, currentPasswordLayout,
          edtConfirmPassword, edtCurrentPassword, edtNewPassword, newPasswordLayout, progressBar,
          binding_toolbar, txtChangePasswordHeader);
    }
    // getResourceName gives a name of the form package:id/entry. For example, if the submit button
    // were absent, id would still equal R.id.btnChangePasswordSubmit and the message would end in
    // id/btnChangePasswordSubmit.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
