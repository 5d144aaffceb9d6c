/*
 * Binds the create-new-account form: the name and date-of-birth inputs with their enclosing
 * layouts, a next button, a progress bar, a header and a nested toolbar. inflate creates
 * R.layout.fragment_create_new_account and calls bind. bind resolves ten IDs in sequence and
 * throws on the first absent one. Every field is final and assigned once, so callers can rely on
 * all of them being non-null.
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

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.freestylelibre3.app.gb.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class CreateNewAccountBinding {
  /**
   * The outermost view, returned by getRoot for use as the content view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottButtonView btnDOBNext;

  @NonNull
  public final TextInputLayout dobInputLayout;

  @NonNull
  public final TextInputEditText edtDateOfBirth;

  @NonNull
  public final TextInputEditText edtFirstName;

  @NonNull
  public final TextInputEditText edtLastName;

  /**
   * The TextInputLayout wrappers are kept alongside the edit fields so callers can reach either
   * the container or the text field directly.
   */
  @NonNull
  public final TextInputLayout firstNameInputLayout;

  @NonNull
  public final TextInputLayout lastNameInputLayout;

  /**
   * Typed as ContentLoadingProgressBar so callers get its show and hide methods. These delay
   * showing the bar and keep it up for a minimum time.
   */
  @NonNull
  public final ContentLoadingProgressBar progressBar;

  /**
   * Nested binding for the view with ID toolbar, not the raw view.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView txtCreateAccountHeader;

  private CreateNewAccountBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottButtonView btnDOBNext, @NonNull TextInputLayout dobInputLayout,
      @NonNull TextInputEditText edtDateOfBirth, @NonNull TextInputEditText edtFirstName,
      @NonNull TextInputEditText edtLastName, @NonNull TextInputLayout firstNameInputLayout,
      @NonNull TextInputLayout lastNameInputLayout, @NonNull ContentLoadingProgressBar progressBar,
      @NonNull ToolbarBinding toolbar, @NonNull TextView txtCreateAccountHeader) {
    this.rootView = rootView;
    this.btnDOBNext = btnDOBNext;
    this.dobInputLayout = dobInputLayout;
    this.edtDateOfBirth = edtDateOfBirth;
    this.edtFirstName = edtFirstName;
    this.edtLastName = edtLastName;
    this.firstNameInputLayout = firstNameInputLayout;
    this.lastNameInputLayout = lastNameInputLayout;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.txtCreateAccountHeader = txtCreateAccountHeader;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreateNewAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false so the parent only contributes LayoutParams. addView is
    // called separately, and a null parent with attachToParent true throws NullPointerException
    // there.
    View root = inflater.inflate(R.layout.fragment_create_new_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreateNewAccountBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // The checks run in field order. With both btnDOBNext and progressBar absent, the exception
      // names btnDOBNext.
      id = R.id.btnDOBNext;
      AbbottButtonView btnDOBNext = rootView.findViewById(id);
      if (btnDOBNext == null) {
        break missingId;
      }

      id = R.id.dobInputLayout;
      TextInputLayout dobInputLayout = rootView.findViewById(id);
      if (dobInputLayout == null) {
        break missingId;
      }

      id = R.id.edtDateOfBirth;
      TextInputEditText edtDateOfBirth = rootView.findViewById(id);
      if (edtDateOfBirth == null) {
        break missingId;
      }

      id = R.id.edtFirstName;
      TextInputEditText edtFirstName = rootView.findViewById(id);
      if (edtFirstName == null) {
        break missingId;
      }

      id = R.id.edtLastName;
      TextInputEditText edtLastName = rootView.findViewById(id);
      if (edtLastName == null) {
        break missingId;
      }

      id = R.id.firstNameInputLayout;
      TextInputLayout firstNameInputLayout = rootView.findViewById(id);
      if (firstNameInputLayout == null) {
        break missingId;
      }

      id = R.id.lastNameInputLayout;
      TextInputLayout lastNameInputLayout = rootView.findViewById(id);
      if (lastNameInputLayout == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ContentLoadingProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // Built before txtCreateAccountHeader is checked. An exception raised inside
      // ToolbarBinding.bind surfaces first, even if the header is also missing.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtCreateAccountHeader;
      TextView txtCreateAccountHeader = rootView.findViewById(id);
      if (txtCreateAccountHeader == null) {
        break missingId;
      }

      // The root cast to ConstraintLayout happens only after all ten lookups succeed. A different
      // root type raises ClassCastException at this point.
      return new CreateNewAccountBinding((ConstraintLayout) rootView, btnDOBNext, dobInputLayout,
          edtDateOfBirth, edtFirstName, edtLastName, firstNameInputLayout, lastNameInputLayout,
          progressBar, binding_toolbar, txtCreateAccountHeader);
    }
    // id holds the last ID assigned before the break, which is the one that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
