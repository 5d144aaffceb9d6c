/*
 * Binds an already inflated logbook scan-result row, whose root must be a GlucoseStateLayout, to
 * typed fields for its state frame, icon, timestamp row, date and time texts and trend item. Only
 * bind is offered, so the caller inflates the row. bind checks each child once and either returns
 * a filled instance or throws naming the first id that is absent.
 */
package com.renlalio.trident.app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renlalio.trident.app.ui.widgets.LogbookItemView;
import com.renlalio.trident.app.ui.widgets.glucose.GlucoseStateLayout;
import com.freestylelibre3.app.gb.R;

public final class ScanResultItemBinding {
  @NonNull
  private final GlucoseStateLayout rootView;

  @NonNull
  public final FrameLayout frmScanResultState;

  @NonNull
  public final ImageView icNonactionable;

  @NonNull
  public final LinearLayout lnrScanTimeStamp;

  @NonNull
  public final TextView scanResultDate;

  @NonNull
  public final GlucoseStateLayout scanResultState;

  @NonNull
  public final TextView scanResultTime;

  @NonNull
  public final LogbookItemView scanResultTrend;

  /**
   * rootView and scanResultState receive the same object, namely the root passed to bind.
   */
  private ScanResultItemBinding(@NonNull GlucoseStateLayout rootView,
      @NonNull FrameLayout frmScanResultState, @NonNull ImageView icNonactionable,
      @NonNull LinearLayout lnrScanTimeStamp, @NonNull TextView scanResultDate,
      @NonNull GlucoseStateLayout scanResultState, @NonNull TextView scanResultTime,
      @NonNull LogbookItemView scanResultTrend) {
    this.rootView = rootView;
    this.frmScanResultState = frmScanResultState;
    this.icNonactionable = icNonactionable;
    this.lnrScanTimeStamp = lnrScanTimeStamp;
    this.scanResultDate = scanResultDate;
    this.scanResultState = scanResultState;
    this.scanResultTime = scanResultTime;
    this.scanResultTrend = scanResultTrend;
  }

  @NonNull
  public static ScanResultItemBinding bind(@NonNull View rootView) {
    // Lookups run in a fixed order, so with several children absent the message names the
    // earliest; for example, a missing frmScanResultState hides a missing scanResultTime.
    int id;
    // Leaves the block with the id of the first missing view.
    missingId: {
      id = R.id.frmScanResultState;
      FrameLayout frmScanResultState = (FrameLayout) rootView.findViewById(id);
      if (frmScanResultState == null) {
        break missingId;
      }

      id = R.id.icNonactionable;
      ImageView icNonactionable = (ImageView) rootView.findViewById(id);
      if (icNonactionable == null) {
        break missingId;
      }

      id = R.id.lnrScanTimeStamp;
      LinearLayout lnrScanTimeStamp = (LinearLayout) rootView.findViewById(id);
      if (lnrScanTimeStamp == null) {
        break missingId;
      }

      id = R.id.scanResultDate;
      TextView scanResultDate = (TextView) rootView.findViewById(id);
      if (scanResultDate == null) {
        break missingId;
      }

      // No lookup happens here: the root itself is the state layout. A root of any other type
      // throws ClassCastException at this cast, and id still holds the scanResultDate id.
      GlucoseStateLayout scanResultState = (GlucoseStateLayout) rootView;

      id = R.id.scanResultTime;
      TextView scanResultTime = (TextView) rootView.findViewById(id);
      if (scanResultTime == null) {
        break missingId;
      }

      id = R.id.scanResultTrend;
      LogbookItemView scanResultTrend = (LogbookItemView) rootView.findViewById(id);
      if (scanResultTrend == null) {
        break missingId;
      }

      // Because scanResultState is passed twice, the root is reachable through the public
      // scanResultState field.
      return new ScanResultItemBinding(scanResultState, frmScanResultState,
          icNonactionable, lnrScanTimeStamp, scanResultDate, scanResultState, scanResultTime,
          scanResultTrend);
    }
    // The numeric id is turned into its resource name so the exception text says which view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
