/*
 * Binds the views of the target glucose settings screen to typed fields. These are two number
 * pickers for the low and high ends of a range with a separator and a units label, a header, a
 * bottom text, a save button and a nested toolbar binding. inflate builds the layout and calls
 * bind, or a caller can bind a view it already holds. bind finds each view in a fixed order and
 * passes them all to the private constructor, so no field is ever null. The first view not found
 * causes bind to throw a NullPointerException naming that view's id.
 */
package com.renlalio.trident.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.BetterNumberPicker;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottButtonView;
import com.renlalio.trident.app.ui.widgets.abbott.AbbottTextView;
import com.freestylelibre3.app.gb.R;

public final class TargetGlucoseSettingsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AbbottTextView bottomTextView;

  @NonNull
  public final AbbottButtonView btnReportSettingsSave;

  @NonNull
  public final AbbottTextView rangeSeparator;

  /**
   * Both ends of the range use the same picker type, so only the constructor order keeps high and
   * low from being swapped.
   */
  @NonNull
  public final BetterNumberPicker reportRangeHigh;

  @NonNull
  public final BetterNumberPicker reportRangeLow;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView txtReportSettingHeader;

  @NonNull
  public final AbbottTextView units;

  /**
   * Parameters put high before low, matching the call in bind. Because both are
   * BetterNumberPicker, an exchanged pair would compile and bind each picker to the wrong field.
   */
  private TargetGlucoseSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AbbottTextView bottomTextView, @NonNull AbbottButtonView btnReportSettingsSave,
      @NonNull AbbottTextView rangeSeparator, @NonNull BetterNumberPicker reportRangeHigh,
      @NonNull BetterNumberPicker reportRangeLow, @NonNull ToolbarBinding toolbar,
      @NonNull TextView txtReportSettingHeader, @NonNull AbbottTextView units) {
    this.rootView = rootView;
    this.bottomTextView = bottomTextView;
    this.btnReportSettingsSave = btnReportSettingsSave;
    this.rangeSeparator = rangeSeparator;
    this.reportRangeHigh = reportRangeHigh;
    this.reportRangeLow = reportRangeLow;
    this.toolbar = toolbar;
    this.txtReportSettingHeader = txtReportSettingHeader;
    this.units = units;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TargetGlucoseSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so the parent gives only layout parameters. A true
    // attachToParent then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_target_glucose_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TargetGlucoseSettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view for the error below.
    int id;
    // id is reassigned before each lookup, so after a break it names the first missing view. A
    // found view whose type does not match fails its cast with ClassCastException instead.
    missingId: {
      id = R.id.bottomTextView;
      AbbottTextView bottomTextView = (AbbottTextView) rootView.findViewById(id);
      if (bottomTextView == null) {
        break missingId;
      }

      id = R.id.btnReportSettingsSave;
      AbbottButtonView btnReportSettingsSave = (AbbottButtonView) rootView.findViewById(id);
      if (btnReportSettingsSave == null) {
        break missingId;
      }

      id = R.id.rangeSeparator;
      AbbottTextView rangeSeparator = (AbbottTextView) rootView.findViewById(id);
      if (rangeSeparator == null) {
        break missingId;
      }

      // High is looked up before low. If both are missing, the message names reportRangeHigh.
      id = R.id.reportRangeHigh;
      BetterNumberPicker reportRangeHigh = (BetterNumberPicker) rootView.findViewById(id);
      if (reportRangeHigh == null) {
        break missingId;
      }

      id = R.id.reportRangeLow;
      BetterNumberPicker reportRangeLow = (BetterNumberPicker) rootView.findViewById(id);
      if (reportRangeLow == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar is wrapped only after its own null check. If the header or the units label is
      // missing after it, this binding is discarded with the exception.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.txtReportSettingHeader;
      TextView txtReportSettingHeader = (TextView) rootView.findViewById(id);
      if (txtReportSettingHeader == null) {
        break missingId;
      }

      id = R.id.units;
      AbbottTextView units = (AbbottTextView) rootView.findViewById(id);
      if (units == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after every lookup has passed. A root of another
      // type therefore fails here with ClassCastException.
      return new TargetGlucoseSettingsBinding((ConstraintLayout) rootView, bottomTextView,
          btnReportSettingsSave, rangeSeparator, reportRangeHigh, reportRangeLow, binding_toolbar,
          txtReportSettingHeader, units);
    }
    // If only the units label is absent, id is R.id.units, and the message reads "Missing required
    // view with ID: <package>:id/units".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
