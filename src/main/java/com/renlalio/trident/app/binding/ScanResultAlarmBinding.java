/*
 * Binds an already inflated scan-result alarm view to typed fields for its badge, texts, images,
 * three constraint layouts and trend view; the root itself must be a GlucoseStateLayout. Only bind
 * is offered, so inflating and attaching the view are left to the caller. bind looks up each child
 * once in a fixed order and either returns a filled instance or throws with the resource name of
 * the first child it could not find.
 */
package com.renlalio.trident.app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.glucose.GlucoseStateLayout;
import com.renlalio.trident.app.ui.widgets.glucose.GlucoseTrendView;
import com.freestylelibre3.app.gb.R;

public final class ScanResultAlarmBinding {
  @NonNull
  private final GlucoseStateLayout rootView;

  @NonNull
  public final CardView alarmUnavailableBadge;

  @NonNull
  public final AppCompatTextView alarmUnavailableText;

  @NonNull
  public final ConstraintLayout scanResultAlarmConstraintLayout;

  @NonNull
  public final ImageView scanResultAlarmInfoImage;

  @NonNull
  public final TextView scanResultAlarmLine1;

  @NonNull
  public final TextView scanResultAlarmLine2;

  @NonNull
  public final ConstraintLayout scanResultLargeConstraintLayout;

  @NonNull
  public final GlucoseStateLayout scanResultState;

  @NonNull
  public final ConstraintLayout scanResultTextConstraintLayout;

  @NonNull
  public final GlucoseTrendView scanResultTrend;

  @NonNull
  public final ImageView scanResultWarningImage;

  /**
   * rootView and scanResultState are given the same object, so the private root and the public
   * state field always refer to one view.
   */
  private ScanResultAlarmBinding(@NonNull GlucoseStateLayout rootView,
      @NonNull CardView alarmUnavailableBadge, @NonNull AppCompatTextView alarmUnavailableText,
      @NonNull ConstraintLayout scanResultAlarmConstraintLayout,
      @NonNull ImageView scanResultAlarmInfoImage, @NonNull TextView scanResultAlarmLine1,
      @NonNull TextView scanResultAlarmLine2,
      @NonNull ConstraintLayout scanResultLargeConstraintLayout,
      @NonNull GlucoseStateLayout scanResultState,
      @NonNull ConstraintLayout scanResultTextConstraintLayout,
      @NonNull GlucoseTrendView scanResultTrend, @NonNull ImageView scanResultWarningImage) {
    this.rootView = rootView;
    this.alarmUnavailableBadge = alarmUnavailableBadge;
    this.alarmUnavailableText = alarmUnavailableText;
    this.scanResultAlarmConstraintLayout = scanResultAlarmConstraintLayout;
    this.scanResultAlarmInfoImage = scanResultAlarmInfoImage;
    this.scanResultAlarmLine1 = scanResultAlarmLine1;
    this.scanResultAlarmLine2 = scanResultAlarmLine2;
    this.scanResultLargeConstraintLayout = scanResultLargeConstraintLayout;
    this.scanResultState = scanResultState;
    this.scanResultTextConstraintLayout = scanResultTextConstraintLayout;
    this.scanResultTrend = scanResultTrend;
    this.scanResultWarningImage = scanResultWarningImage;
  }

  @NonNull
  public static ScanResultAlarmBinding bind(@NonNull View rootView) {
    // id always holds the id of the lookup in progress, so after a break it names the view that
    // was not found. For example, if scanResultAlarmLine1 and scanResultTrend are both absent,
    // only scanResultAlarmLine1 is reported, because the block stops at the first miss.
    int id;
    // Leaves the block with the id of the first missing view.
    missingId: {
      id = R.id.alarmUnavailableBadge;
      CardView alarmUnavailableBadge = (CardView) rootView.findViewById(id);
      if (alarmUnavailableBadge == null) {
        break missingId;
      }

      id = R.id.alarmUnavailableText;
      AppCompatTextView alarmUnavailableText = (AppCompatTextView) rootView.findViewById(id);
      if (alarmUnavailableText == null) {
        break missingId;
      }

      // Some ids are in snake_case while their fields are in camelCase; callers use the field
      // names.
      id = R.id.scan_result_alarm_constraint_layout;
      ConstraintLayout scanResultAlarmConstraintLayout = (ConstraintLayout) rootView.findViewById(id);
      if (scanResultAlarmConstraintLayout == null) {
        break missingId;
      }

      id = R.id.scanResultAlarmInfoImage;
      ImageView scanResultAlarmInfoImage = (ImageView) rootView.findViewById(id);
      if (scanResultAlarmInfoImage == null) {
        break missingId;
      }

      id = R.id.scanResultAlarmLine1;
      TextView scanResultAlarmLine1 = (TextView) rootView.findViewById(id);
      if (scanResultAlarmLine1 == null) {
        break missingId;
      }

      id = R.id.scanResultAlarmLine2;
      TextView scanResultAlarmLine2 = (TextView) rootView.findViewById(id);
      if (scanResultAlarmLine2 == null) {
        break missingId;
      }

      id = R.id.scan_result_large_constraint_layout;
      ConstraintLayout scanResultLargeConstraintLayout = (ConstraintLayout) rootView.findViewById(id);
      if (scanResultLargeConstraintLayout == null) {
        break missingId;
      }

      // The state layout is the root itself, so nothing is looked up and id keeps the previous
      // value. If the root is some other type, this cast throws ClassCastException before the
      // remaining children are checked.
      GlucoseStateLayout scanResultState = (GlucoseStateLayout) rootView;

      id = R.id.scan_result_text_constraint_layout;
      ConstraintLayout scanResultTextConstraintLayout = (ConstraintLayout) rootView.findViewById(id);
      if (scanResultTextConstraintLayout == null) {
        break missingId;
      }

      id = R.id.scanResultTrend;
      GlucoseTrendView scanResultTrend = (GlucoseTrendView) rootView.findViewById(id);
      if (scanResultTrend == null) {
        break missingId;
      }

      id = R.id.scanResultWarningImage;
      ImageView scanResultWarningImage = (ImageView) rootView.findViewById(id);
      if (scanResultWarningImage == null) {
        break missingId;
      }

      // scanResultState fills both the root slot and the public field, so a caller reaches the
      // root through that field.
      return new ScanResultAlarmBinding(scanResultState, alarmUnavailableBadge,
          alarmUnavailableText, scanResultAlarmConstraintLayout, scanResultAlarmInfoImage,
          scanResultAlarmLine1, scanResultAlarmLine2, scanResultLargeConstraintLayout,
          scanResultState, scanResultTextConstraintLayout, scanResultTrend, scanResultWarningImage);
    }
    // The failure is reported as a NullPointerException carrying the readable resource name, not
    // the raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
