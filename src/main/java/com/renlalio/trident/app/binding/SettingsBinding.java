/*
 * Keeps typed references to the views of the R.layout.fragment_settings layout, covering dividers,
 * row containers, text views and the nested toolbar. inflate builds the layout and hands its root
 * to bind. bind looks up every required view by id in a fixed order, binds the toolbar through
 * ToolbarBinding.bind, and constructs the instance only when all lookups succeed. The first id
 * that finds nothing ends the search and is reported by name in a NullPointerException, so no
 * field of a returned instance is null.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.gb.R;

public final class SettingsBinding {
  private final ConstraintLayout rootView;

  /**
   * Dividers are typed only as View, so callers get just the base View API on them, such as
   * visibility.
   */
  public final View accountSettingHeaderDivider;

  public final View accountSettingsDivider;

  public final View appSettingsDivider;

  public final View carbohydrateUnitsDivider;

  /**
   * The row containers are typed as ConstraintLayout, so callers can act on a whole row, for
   * example by setting its visibility or a click listener, rather than on its text alone.
   */
  public final ConstraintLayout carbohydrateUnitsLayout;

  public final ConstraintLayout reportSettingsLayout;

  public final AbbottTextView settingsGlucoseUnitText;

  public final View signOutDivider;

  public final ToolbarBinding toolbar;

  public final AbbottTextView txtAccountPassword;

  public final AbbottTextView txtAccountSettings;

  /**
   * Despite its txt prefix, this field is typed as a plain View rather than a text view, matching
   * the type bind looks it up as.
   */
  public final View txtAccountSettingsDivider;

  public final AbbottTextView txtAccountSettingsHeader;

  public final AbbottTextView txtAppSettings;

  public final AbbottTextView txtCarbohydrateUnits;

  public final AbbottTextView txtCarbohydratesValues;

  public final AbbottTextView txtReportSettings;

  public final AbbottTextView txtSignOut;

  public final AbbottTextView txtTargetGlucoseRange;

  public final AbbottTextView txtUnitOfMeasurement;

  public final View unitMeasurementDivider;

  public final ConstraintLayout unitMeasurementLayout;

  /**
   * Private, so only bind creates instances. The parameter list has many arguments of the same
   * View and text view types, so its order must match the call in bind exactly, or views end up in
   * the wrong fields without any compile error.
   */
  private SettingsBinding(ConstraintLayout rootView,
      View accountSettingHeaderDivider, View accountSettingsDivider,
      View appSettingsDivider, View carbohydrateUnitsDivider,
      ConstraintLayout carbohydrateUnitsLayout,
      ConstraintLayout reportSettingsLayout,
      AbbottTextView settingsGlucoseUnitText, View signOutDivider,
      ToolbarBinding toolbar, AbbottTextView txtAccountPassword,
      AbbottTextView txtAccountSettings, View txtAccountSettingsDivider,
      AbbottTextView txtAccountSettingsHeader, AbbottTextView txtAppSettings,
      AbbottTextView txtCarbohydrateUnits,
      AbbottTextView txtCarbohydratesValues, AbbottTextView txtReportSettings,
      AbbottTextView txtSignOut, AbbottTextView txtTargetGlucoseRange,
      AbbottTextView txtUnitOfMeasurement, View unitMeasurementDivider,
      ConstraintLayout unitMeasurementLayout) {
    this.rootView = rootView;
    this.accountSettingHeaderDivider = accountSettingHeaderDivider;
    this.accountSettingsDivider = accountSettingsDivider;
    this.appSettingsDivider = appSettingsDivider;
    this.carbohydrateUnitsDivider = carbohydrateUnitsDivider;
    this.carbohydrateUnitsLayout = carbohydrateUnitsLayout;
    this.reportSettingsLayout = reportSettingsLayout;
    this.settingsGlucoseUnitText = settingsGlucoseUnitText;
    this.signOutDivider = signOutDivider;
    this.toolbar = toolbar;
    this.txtAccountPassword = txtAccountPassword;
    this.txtAccountSettings = txtAccountSettings;
    this.txtAccountSettingsDivider = txtAccountSettingsDivider;
    this.txtAccountSettingsHeader = txtAccountSettingsHeader;
    this.txtAppSettings = txtAppSettings;
    this.txtCarbohydrateUnits = txtCarbohydrateUnits;
    this.txtCarbohydratesValues = txtCarbohydratesValues;
    this.txtReportSettings = txtReportSettings;
    this.txtSignOut = txtSignOut;
    this.txtTargetGlucoseRange = txtTargetGlucoseRange;
    this.txtUnitOfMeasurement = txtUnitOfMeasurement;
    this.unitMeasurementDivider = unitMeasurementDivider;
    this.unitMeasurementLayout = unitMeasurementLayout;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static SettingsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout's root, not parent. When
    // attachToParent is true, it adds that root to parent before bind runs, and parent must then
    // be non-null.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects the ConstraintLayout root of this layout. findViewById also searches descendants, so
   * it would find these ids under any ancestor, but the final cast then rejects a root of another
   * type.
   */
  public static SettingsBinding bind(View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Every failed lookup breaks out of this labeled block with id still set to the id it tried.
    // For example, if all eight views up to signOutDivider are found but the toolbar is not, id is
    // R.id.toolbar, and the message names it even if later views are also absent.
    missingId: {
      id = R.id.accountSettingHeaderDivider;
      View accountSettingHeaderDivider = rootView.findViewById(id);
      if (accountSettingHeaderDivider == null) {
        break missingId;
      }

      id = R.id.accountSettingsDivider;
      View accountSettingsDivider = rootView.findViewById(id);
      if (accountSettingsDivider == null) {
        break missingId;
      }

      id = R.id.appSettingsDivider;
      View appSettingsDivider = rootView.findViewById(id);
      if (appSettingsDivider == null) {
        break missingId;
      }

      id = R.id.carbohydrateUnitsDivider;
      View carbohydrateUnitsDivider = rootView.findViewById(id);
      if (carbohydrateUnitsDivider == null) {
        break missingId;
      }

      id = R.id.carbohydrateUnitsLayout;
      ConstraintLayout carbohydrateUnitsLayout = rootView.findViewById(id);
      if (carbohydrateUnitsLayout == null) {
        break missingId;
      }

      id = R.id.reportSettingsLayout;
      ConstraintLayout reportSettingsLayout = rootView.findViewById(id);
      if (reportSettingsLayout == null) {
        break missingId;
      }

      id = R.id.settingsGlucoseUnitText;
      AbbottTextView settingsGlucoseUnitText = rootView.findViewById(id);
      if (settingsGlucoseUnitText == null) {
        break missingId;
      }

      id = R.id.signOutDivider;
      View signOutDivider = rootView.findViewById(id);
      if (signOutDivider == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Fetched as a plain View because ToolbarBinding.bind does its own typed lookups. A missing
      // toolbar child makes that call throw before txtAccountPassword and the remaining views are
      // checked.
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtAccountPassword;
      AbbottTextView txtAccountPassword = rootView.findViewById(id);
      if (txtAccountPassword == null) {
        break missingId;
      }

      id = R.id.txtAccountSettings;
      AbbottTextView txtAccountSettings = rootView.findViewById(id);
      if (txtAccountSettings == null) {
        break missingId;
      }

      id = R.id.txtAccountSettingsDivider;
      View txtAccountSettingsDivider = rootView.findViewById(id);
      if (txtAccountSettingsDivider == null) {
        break missingId;
      }

      id = R.id.txtAccountSettingsHeader;
      AbbottTextView txtAccountSettingsHeader = rootView.findViewById(id);
      if (txtAccountSettingsHeader == null) {
        break missingId;
      }

      id = R.id.txtAppSettings;
      AbbottTextView txtAppSettings = rootView.findViewById(id);
      if (txtAppSettings == null) {
        break missingId;
      }

      id = R.id.txtCarbohydrateUnits;
      AbbottTextView txtCarbohydrateUnits = rootView.findViewById(id);
      if (txtCarbohydrateUnits == null) {
        break missingId;
      }

      id = R.id.txtCarbohydratesValues;
      AbbottTextView txtCarbohydratesValues = rootView.findViewById(id);
      if (txtCarbohydratesValues == null) {
        break missingId;
      }

      id = R.id.txtReportSettings;
      AbbottTextView txtReportSettings = rootView.findViewById(id);
      if (txtReportSettings == null) {
        break missingId;
      }

      id = R.id.txtSignOut;
      AbbottTextView txtSignOut = rootView.findViewById(id);
      if (txtSignOut == null) {
        break missingId;
      }

      id = R.id.txtTargetGlucoseRange;
      AbbottTextView txtTargetGlucoseRange = rootView.findViewById(id);
      if (txtTargetGlucoseRange == null) {
        break missingId;
      }

      id = R.id.txtUnitOfMeasurement;
      AbbottTextView txtUnitOfMeasurement = rootView.findViewById(id);
      if (txtUnitOfMeasurement == null) {
        break missingId;
      }

      id = R.id.unitMeasurementDivider;
      View unitMeasurementDivider = rootView.findViewById(id);
      if (unitMeasurementDivider == null) {
        break missingId;
      }

      id = R.id.unitMeasurementLayout;
      ConstraintLayout unitMeasurementLayout = rootView.findViewById(id);
      if (unitMeasurementLayout == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all 22 lookups, so a wrong root type
      // surfaces as a ClassCastException rather than the missing-view message.
      return new SettingsBinding((ConstraintLayout) rootView, accountSettingHeaderDivider,
          accountSettingsDivider, appSettingsDivider, carbohydrateUnitsDivider,
          carbohydrateUnitsLayout, reportSettingsLayout, settingsGlucoseUnitText, signOutDivider,
          binding_toolbar, txtAccountPassword, txtAccountSettings, txtAccountSettingsDivider,
          txtAccountSettingsHeader, txtAppSettings, txtCarbohydrateUnits, txtCarbohydratesValues,
          txtReportSettings, txtSignOut, txtTargetGlucoseRange, txtUnitOfMeasurement,
          unitMeasurementDivider, unitMeasurementLayout);
    }
    // Reached only through a break. getResourceName expands the failed numeric id into its
    // package:type/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
