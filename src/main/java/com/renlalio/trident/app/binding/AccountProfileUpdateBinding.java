/*
 * Keeps typed references to every view of the R.layout.fragment_account_profile_update layout, so
 * callers reach them as fields instead of repeating id lookups. inflate builds the layout,
 * optionally adds it to a parent, and passes its root to bind. bind looks up each required view by
 * id in a fixed order, binds the nested toolbar through ToolbarBinding.bind, and constructs the
 * instance only after every lookup has succeeded. At the first id that finds nothing, bind throws
 * a NullPointerException carrying that id's resource name, so a returned instance never holds a
 * null field.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.gb.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class AccountProfileUpdateBinding {
  /**
   * Held privately and exposed through getRoot, which returns it as a ScrollView, the type bind
   * casts the root to.
   */
  private final ScrollView rootView;

  public final TextInputLayout accountSettingsEmailLayout;

  public final TextInputLayout accountSettingsPasswordLayout;

  public final AbbottButtonView btnSubmitUpdateProfile;

  public final TextInputLayout countryLabelLayout;

  public final TextInputLayout dobInputLayout;

  public final TextInputEditText edtUpdateProfileCountryName;

  public final TextInputEditText edtUpdateProfileDateOfBirth;

  public final TextInputEditText edtUpdateProfileEmail;

  public final TextInputEditText edtUpdateProfileFirstName;

  public final TextInputEditText edtUpdateProfileLastName;

  public final TextInputEditText edtUpdateProfileParentFirstName;

  public final TextInputEditText edtUpdateProfileParentLastName;

  public final TextInputEditText edtUpdateProfilePassword;

  public final TextInputLayout firstNameLayout;

  public final TextInputLayout lastNameLayout;

  public final TextInputLayout parentFirstNameLayout;

  public final TextInputLayout parentLastNameLayout;

  public final ContentLoadingProgressBar progressBar;

  /**
   * Unlike the other fields, this is a nested binding rather than a view; the toolbar view itself
   * is reached through toolbar.getRoot().
   */
  public final ToolbarBinding toolbar;

  public final TextView txtChangePasswordHeader;

  /**
   * Private, so bind is the only way to obtain an instance. bind passes its arguments in the same
   * order as the fields, and swapping two arguments of the same type, such as two
   * TextInputLayouts, would still compile but would store the wrong views.
   */
  private AccountProfileUpdateBinding(ScrollView rootView,
      TextInputLayout accountSettingsEmailLayout,
      TextInputLayout accountSettingsPasswordLayout,
      AbbottButtonView btnSubmitUpdateProfile, TextInputLayout countryLabelLayout,
      TextInputLayout dobInputLayout,
      TextInputEditText edtUpdateProfileCountryName,
      TextInputEditText edtUpdateProfileDateOfBirth,
      TextInputEditText edtUpdateProfileEmail,
      TextInputEditText edtUpdateProfileFirstName,
      TextInputEditText edtUpdateProfileLastName,
      TextInputEditText edtUpdateProfileParentFirstName,
      TextInputEditText edtUpdateProfileParentLastName,
      TextInputEditText edtUpdateProfilePassword, TextInputLayout firstNameLayout,
      TextInputLayout lastNameLayout, TextInputLayout parentFirstNameLayout,
      TextInputLayout parentLastNameLayout,
      ContentLoadingProgressBar progressBar, ToolbarBinding toolbar,
      TextView txtChangePasswordHeader) {
    this.rootView = rootView;
    this.accountSettingsEmailLayout = accountSettingsEmailLayout;
    this.accountSettingsPasswordLayout = accountSettingsPasswordLayout;
    this.btnSubmitUpdateProfile = btnSubmitUpdateProfile;
    this.countryLabelLayout = countryLabelLayout;
    this.dobInputLayout = dobInputLayout;
    this.edtUpdateProfileCountryName = edtUpdateProfileCountryName;
    this.edtUpdateProfileDateOfBirth = edtUpdateProfileDateOfBirth;
    this.edtUpdateProfileEmail = edtUpdateProfileEmail;
    this.edtUpdateProfileFirstName = edtUpdateProfileFirstName;
    this.edtUpdateProfileLastName = edtUpdateProfileLastName;
    this.edtUpdateProfileParentFirstName = edtUpdateProfileParentFirstName;
    this.edtUpdateProfileParentLastName = edtUpdateProfileParentLastName;
    this.edtUpdateProfilePassword = edtUpdateProfilePassword;
    this.firstNameLayout = firstNameLayout;
    this.lastNameLayout = lastNameLayout;
    this.parentFirstNameLayout = parentFirstNameLayout;
    this.parentLastNameLayout = parentLastNameLayout;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.txtChangePasswordHeader = txtChangePasswordHeader;
  }

  /**
   * Returns the same view reference that was given to bind, without any new lookup.
   */
  public ScrollView getRoot() {
    return rootView;
  }

  public static AccountProfileUpdateBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the call returns the layout's own root rather than
    // parent, which is what bind needs. parent is still passed so the inflater can build layout
    // parameters for it, and it may be null when attachToParent is false.
    View root = inflater.inflate(R.layout.fragment_account_profile_update, parent, false);
    // When this is true, parent must be non-null because addView is called on it. The view is
    // added before bind runs, so a missing view throws only after the layout is already inside
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects rootView to be the ScrollView root of this layout. findViewById searches rootView and
   * its descendants, so an ancestor view would also yield these views, but it would then fail the
   * ScrollView cast at the end.
   */
  public static AccountProfileUpdateBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the return and falling through
    // to the throw below with id still set to the id just tried. For example, if the email layout
    // is found but the password layout is not, id equals R.id.accountSettingsPasswordLayout at the
    // break, and the exception names that resource rather than any later missing view.
    missingId: {
      id = R.id.accountSettingsEmailLayout;
      TextInputLayout accountSettingsEmailLayout = rootView.findViewById(id);
      if (accountSettingsEmailLayout == null) {
        break missingId;
      }

      id = R.id.accountSettingsPasswordLayout;
      TextInputLayout accountSettingsPasswordLayout = rootView.findViewById(id);
      if (accountSettingsPasswordLayout == null) {
        break missingId;
      }

      id = R.id.btnSubmitUpdateProfile;
      AbbottButtonView btnSubmitUpdateProfile = rootView.findViewById(id);
      if (btnSubmitUpdateProfile == null) {
        break missingId;
      }

      id = R.id.countryLabelLayout;
      TextInputLayout countryLabelLayout = rootView.findViewById(id);
      if (countryLabelLayout == null) {
        break missingId;
      }

      id = R.id.dobInputLayout;
      TextInputLayout dobInputLayout = rootView.findViewById(id);
      if (dobInputLayout == null) {
        break missingId;
      }

      id = R.id.edtUpdateProfileCountryName;
      TextInputEditText edtUpdateProfileCountryName = rootView.findViewById(id);
      if (edtUpdateProfileCountryName == null) {
        break missingId;
      }

      id = R.id.edtUpdateProfileDateOfBirth;
      TextInputEditText edtUpdateProfileDateOfBirth = rootView.findViewById(id);
      if (edtUpdateProfileDateOfBirth == null) {
        break missingId;
      }

      id = R.id.edtUpdateProfileEmail;
      TextInputEditText edtUpdateProfileEmail = rootView.findViewById(id);
      if (edtUpdateProfileEmail == null) {
        break missingId;
      }

      id = R.id.edtUpdateProfileFirstName;
      TextInputEditText edtUpdateProfileFirstName = rootView.findViewById(id);
      if (edtUpdateProfileFirstName == null) {
        break missingId;
      }

      id = R.id.edtUpdateProfileLastName;
      TextInputEditText edtUpdateProfileLastName = rootView.findViewById(id);
      if (edtUpdateProfileLastName == null) {
        break missingId;
      }

      id = R.id.edtUpdateProfileParentFirstName;
      TextInputEditText edtUpdateProfileParentFirstName = rootView.findViewById(id);
      if (edtUpdateProfileParentFirstName == null) {
        break missingId;
      }

      id = R.id.edtUpdateProfileParentLastName;
      TextInputEditText edtUpdateProfileParentLastName = rootView.findViewById(id);
      if (edtUpdateProfileParentLastName == null) {
        break missingId;
      }

      id = R.id.edtUpdateProfilePassword;
      TextInputEditText edtUpdateProfilePassword = rootView.findViewById(id);
      if (edtUpdateProfilePassword == null) {
        break missingId;
      }

      id = R.id.firstNameLayout;
      TextInputLayout firstNameLayout = rootView.findViewById(id);
      if (firstNameLayout == null) {
        break missingId;
      }

      id = R.id.lastNameLayout;
      TextInputLayout lastNameLayout = rootView.findViewById(id);
      if (lastNameLayout == null) {
        break missingId;
      }

      id = R.id.parentFirstNameLayout;
      TextInputLayout parentFirstNameLayout = rootView.findViewById(id);
      if (parentFirstNameLayout == null) {
        break missingId;
      }

      id = R.id.parentLastNameLayout;
      TextInputLayout parentLastNameLayout = rootView.findViewById(id);
      if (parentLastNameLayout == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ContentLoadingProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Looked up as a plain View because ToolbarBinding.bind does its own typed lookups on the
      // toolbar's children. If one of those children is absent, that call throws its own exception
      // before txtChangePasswordHeader is ever checked.
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // Runs only after the null check, so ToolbarBinding.bind never receives null.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtChangePasswordHeader;
      TextView txtChangePasswordHeader = rootView.findViewById(id);
      if (txtChangePasswordHeader == null) {
        break missingId;
      }

      // The ScrollView cast is not checked until here, so a root of another type passes every
      // lookup and then fails with a ClassCastException rather than the missing-view exception.
      return new AccountProfileUpdateBinding((ScrollView) rootView, accountSettingsEmailLayout,
          accountSettingsPasswordLayout, btnSubmitUpdateProfile, countryLabelLayout, dobInputLayout,
          edtUpdateProfileCountryName, edtUpdateProfileDateOfBirth, edtUpdateProfileEmail,
          edtUpdateProfileFirstName, edtUpdateProfileLastName, edtUpdateProfileParentFirstName,
          edtUpdateProfileParentLastName, edtUpdateProfilePassword, firstNameLayout,
          lastNameLayout, parentFirstNameLayout, parentLastNameLayout, progressBar,
          binding_toolbar, txtChangePasswordHeader);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full
    // package:type/entry name for the message. This local variable shares the label's name, which
    // Java allows because labels and variables live in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
