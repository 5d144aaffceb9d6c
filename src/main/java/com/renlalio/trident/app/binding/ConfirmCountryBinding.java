/*
 * Holds typed references to the views of the country-confirmation screen. inflate builds the
 * hierarchy from R.layout.fragment_confirm_country and passes it to bind. bind looks up each
 * required ID in a fixed order and either returns a fully populated instance or throws, naming the
 * first view that is missing. The view with ID toolbar is wrapped in its own ToolbarBinding, so
 * its children are reached through that object.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.gb.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ConfirmCountryBinding {
  /**
   * Kept private and exposed only through getRoot, typed as the layout's outermost
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottButtonView btnConfirmCountry;

  @NonNull
  public final TextInputLayout countryLayout;

  @NonNull
  public final AbbottTextView countryOfOriginExplanation;

  @NonNull
  public final TextInputEditText edtCountryName;

  @NonNull
  public final AbbottButtonView learnMoreBtn;

  /**
   * A nested binding rather than a view, built from the view whose ID is toolbar.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView topText;

  private ConfirmCountryBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottButtonView btnConfirmCountry, @NonNull TextInputLayout countryLayout,
      @NonNull AbbottTextView countryOfOriginExplanation, @NonNull TextInputEditText edtCountryName,
      @NonNull AbbottButtonView learnMoreBtn, @NonNull ToolbarBinding toolbar,
      @NonNull TextView topText) {
    this.rootView = rootView;
    this.btnConfirmCountry = btnConfirmCountry;
    this.countryLayout = countryLayout;
    this.countryOfOriginExplanation = countryOfOriginExplanation;
    this.edtCountryName = edtCountryName;
    this.learnMoreBtn = learnMoreBtn;
    this.toolbar = toolbar;
    this.topText = topText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfirmCountryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the parent supply LayoutParams for the root
    // without adding it. The add is then done explicitly. When attachToParent is true, parent must
    // be non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_confirm_country, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConfirmCountryBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.btnConfirmCountry;
      AbbottButtonView btnConfirmCountry = rootView.findViewById(id);
      if (btnConfirmCountry == null) {
        break missingId;
      }

      id = R.id.countryLayout;
      TextInputLayout countryLayout = rootView.findViewById(id);
      if (countryLayout == null) {
        break missingId;
      }

      id = R.id.countryOfOriginExplanation;
      AbbottTextView countryOfOriginExplanation = rootView.findViewById(id);
      if (countryOfOriginExplanation == null) {
        break missingId;
      }

      id = R.id.edtCountryName;
      TextInputEditText edtCountryName = rootView.findViewById(id);
      if (edtCountryName == null) {
        break missingId;
      }

      id = R.id.learnMoreBtn;
      AbbottButtonView learnMoreBtn = rootView.findViewById(id);
      if (learnMoreBtn == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Fetched as a plain View because only ToolbarBinding needs its concrete type. Any exception
      // from ToolbarBinding.bind propagates before topText is checked.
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

      // The cast runs only after every lookup has succeeded. A root that is not a ConstraintLayout
      // throws ClassCastException here rather than a missing-view error.
      return new ConfirmCountryBinding((ConstraintLayout) rootView, btnConfirmCountry,
          countryLayout, countryOfOriginExplanation, edtCountryName, learnMoreBtn, binding_toolbar,
          topText);
    }
    // id still holds the ID whose lookup failed. For example, if edtCountryName is absent, the
    // message ends with its full resource name, of the form package:id/edtCountryName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
