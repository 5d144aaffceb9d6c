/*
 * Exposes the views of the minor registration form as typed fields: guardian name and email inputs
 * with their wrapping layouts, password and confirmation inputs, a radio group with yes and no
 * buttons, a progress bar, a create-account button, a header text and a nested toolbar binding.
 * inflate builds the layout and passes it to bind. bind looks up all eighteen public views in a
 * fixed order and hands them to the private constructor, so an instance never holds a null field.
 * The first view that cannot be found aborts the whole bind with a NullPointerException naming its
 * id.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.gb.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class MinorRegistrationBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The yes and no buttons are looked up from the root by their own ids rather than taken from
   * this group's children, so each needs its own id in the layout.
   */
  @NonNull
  public final RadioGroup accountContactOptIn;

  @NonNull
  public final AbbottButtonView btnCreateAccount;

  /**
   * Each edt field is a separate view from the TextInputLayout field with the similar name. bind
   * finds the two by different ids, so both ids must be present or binding fails.
   */
  @NonNull
  public final TextInputEditText edtGuardianEmail;

  @NonNull
  public final TextInputEditText edtGuardianFirstName;

  @NonNull
  public final TextInputEditText edtGuardianLastName;

  @NonNull
  public final TextInputEditText edtMinorConfirmPassword;

  @NonNull
  public final TextInputEditText edtMinorPassword;

  @NonNull
  public final TextInputLayout guardianEmail;

  @NonNull
  public final TextInputLayout guardianFirstName;

  @NonNull
  public final TextInputLayout guardianLastName;

  @NonNull
  public final TextInputLayout minorConfirmPassword;

  @NonNull
  public final TextInputLayout minorPassword;

  @NonNull
  public final RadioButton no;

  @NonNull
  public final ContentLoadingProgressBar progressBar;

  /**
   * This is a LinearLayout bound under its own id, distinct from the RadioGroup in
   * accountContactOptIn.
   */
  @NonNull
  public final LinearLayout radioGroupLayout;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView txtAdultRegistrationHeader;

  @NonNull
  public final RadioButton yes;

  /**
   * Parameter order must match the call at the end of bind. Five parameters are TextInputEditText,
   * five are TextInputLayout and two are RadioButton, so swapping two of the same type would
   * compile and quietly bind the wrong view to a field.
   */
  private MinorRegistrationBinding(@NonNull ConstraintLayout rootView,
      @NonNull RadioGroup accountContactOptIn, @NonNull AbbottButtonView btnCreateAccount,
      @NonNull TextInputEditText edtGuardianEmail, @NonNull TextInputEditText edtGuardianFirstName,
      @NonNull TextInputEditText edtGuardianLastName,
      @NonNull TextInputEditText edtMinorConfirmPassword,
      @NonNull TextInputEditText edtMinorPassword, @NonNull TextInputLayout guardianEmail,
      @NonNull TextInputLayout guardianFirstName, @NonNull TextInputLayout guardianLastName,
      @NonNull TextInputLayout minorConfirmPassword, @NonNull TextInputLayout minorPassword,
      @NonNull RadioButton no, @NonNull ContentLoadingProgressBar progressBar,
      @NonNull LinearLayout radioGroupLayout, @NonNull ToolbarBinding toolbar,
      @NonNull TextView txtAdultRegistrationHeader, @NonNull RadioButton yes) {
    this.rootView = rootView;
    this.accountContactOptIn = accountContactOptIn;
    this.btnCreateAccount = btnCreateAccount;
    this.edtGuardianEmail = edtGuardianEmail;
    this.edtGuardianFirstName = edtGuardianFirstName;
    this.edtGuardianLastName = edtGuardianLastName;
    this.edtMinorConfirmPassword = edtMinorConfirmPassword;
    this.edtMinorPassword = edtMinorPassword;
    this.guardianEmail = guardianEmail;
    this.guardianFirstName = guardianFirstName;
    this.guardianLastName = guardianLastName;
    this.minorConfirmPassword = minorConfirmPassword;
    this.minorPassword = minorPassword;
    this.no = no;
    this.progressBar = progressBar;
    this.radioGroupLayout = radioGroupLayout;
    this.toolbar = toolbar;
    this.txtAdultRegistrationHeader = txtAdultRegistrationHeader;
    this.yes = yes;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MinorRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching during inflation keeps the parent's layout parameters. If attachToParent is
    // true, the parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.fragment_minor_registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MinorRegistrationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view for the error below.
    int id;
    // Lookups run in field order, and id is reassigned before each one, so after a break id names
    // the first absent view. A found view of an unexpected type fails its cast with
    // ClassCastException instead.
    missingId: {
      id = R.id.accountContactOptIn;
      RadioGroup accountContactOptIn = (RadioGroup) rootView.findViewById(id);
      if (accountContactOptIn == null) {
        break missingId;
      }

      id = R.id.btnCreateAccount;
      AbbottButtonView btnCreateAccount = (AbbottButtonView) rootView.findViewById(id);
      if (btnCreateAccount == null) {
        break missingId;
      }

      id = R.id.edtGuardianEmail;
      TextInputEditText edtGuardianEmail = (TextInputEditText) rootView.findViewById(id);
      if (edtGuardianEmail == null) {
        break missingId;
      }

      id = R.id.edtGuardianFirstName;
      TextInputEditText edtGuardianFirstName = (TextInputEditText) rootView.findViewById(id);
      if (edtGuardianFirstName == null) {
        break missingId;
      }

      id = R.id.edtGuardianLastName;
      TextInputEditText edtGuardianLastName = (TextInputEditText) rootView.findViewById(id);
      if (edtGuardianLastName == null) {
        break missingId;
      }

      id = R.id.edtMinorConfirmPassword;
      TextInputEditText edtMinorConfirmPassword = (TextInputEditText) rootView.findViewById(id);
      if (edtMinorConfirmPassword == null) {
        break missingId;
      }

      id = R.id.edtMinorPassword;
      TextInputEditText edtMinorPassword = (TextInputEditText) rootView.findViewById(id);
      if (edtMinorPassword == null) {
        break missingId;
      }

      id = R.id.guardianEmail;
      TextInputLayout guardianEmail = (TextInputLayout) rootView.findViewById(id);
      if (guardianEmail == null) {
        break missingId;
      }

      id = R.id.guardianFirstName;
      TextInputLayout guardianFirstName = (TextInputLayout) rootView.findViewById(id);
      if (guardianFirstName == null) {
        break missingId;
      }

      id = R.id.guardianLastName;
      TextInputLayout guardianLastName = (TextInputLayout) rootView.findViewById(id);
      if (guardianLastName == null) {
        break missingId;
      }

      id = R.id.minorConfirmPassword;
      TextInputLayout minorConfirmPassword = (TextInputLayout) rootView.findViewById(id);
      if (minorConfirmPassword == null) {
        break missingId;
      }

      id = R.id.minorPassword;
      TextInputLayout minorPassword = (TextInputLayout) rootView.findViewById(id);
      if (minorPassword == null) {
        break missingId;
      }

      id = R.id.no;
      RadioButton no = (RadioButton) rootView.findViewById(id);
      if (no == null) {
        break missingId;
      }

      id = R.id.progressBar;
      // The cast requires the view under this id to be a ContentLoadingProgressBar or a subclass,
      // not just any progress bar.
      ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.radioGroupLayout;
      LinearLayout radioGroupLayout = (LinearLayout) rootView.findViewById(id);
      if (radioGroupLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar binding is built before the last two lookups run. If the header or the yes
      // button is then missing, this binding is dropped along with the exception.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtAdultRegistrationHeader;
      TextView txtAdultRegistrationHeader = (TextView) rootView.findViewById(id);
      if (txtAdultRegistrationHeader == null) {
        break missingId;
      }

      id = R.id.yes;
      RadioButton yes = (RadioButton) rootView.findViewById(id);
      if (yes == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout here, after all lookups have succeeded. A root of
      // another type therefore fails only at this point, with ClassCastException.
      return new MinorRegistrationBinding((ConstraintLayout) rootView, accountContactOptIn,
          btnCreateAccount, edtGuardianEmail, edtGuardianFirstName, edtGuardianLastName,
          edtMinorConfirmPassword, edtMinorPassword, guardianEmail, guardianFirstName,
          guardianLastName, minorConfirmPassword, minorPassword, no, progressBar, radioGroupLayout,
          binding_toolbar, txtAdultRegistrationHeader, yes);
    }
    // For example, when only the yes button is absent, id was last set to R.id.yes, and the
    // message reads "Missing required view with ID: <package>:id/yes".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
