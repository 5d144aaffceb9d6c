/*
 * Holds typed references to the children of an already built view hierarchy whose root is a
 * FrameLayout. These include a loading view, a percentage with its sign, a title, units and a
 * nested StatsTimeBarBinding. Only bind is offered, so the caller inflates the layout elsewhere
 * and passes its root in. bind checks seven IDs in order and throws naming the first one not
 * found; otherwise it returns an immutable holder.
 */
package com.renlalio.trident.app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.LoadingLayout;
import com.freestylelibre3.app.gb.R;

public final class GmiReportBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LoadingLayout chartLoadingView;

  @NonNull
  public final TextView gmiPercent;

  @NonNull
  public final TextView gmiPercentSign;

  @NonNull
  public final TextView gmiReportTitle;

  @NonNull
  public final ConstraintLayout percentLayout;

  @NonNull
  public final StatsTimeBarBinding timeBar;

  @NonNull
  public final TextView units;

  private GmiReportBinding(@NonNull FrameLayout rootView,
      @NonNull LoadingLayout chartLoadingView, @NonNull TextView gmiPercent,
      @NonNull TextView gmiPercentSign, @NonNull TextView gmiReportTitle,
      @NonNull ConstraintLayout percentLayout, @NonNull StatsTimeBarBinding timeBar,
      @NonNull TextView units) {
    this.rootView = rootView;
    this.chartLoadingView = chartLoadingView;
    this.gmiPercent = gmiPercent;
    this.gmiPercentSign = gmiPercentSign;
    this.gmiReportTitle = gmiReportTitle;
    this.percentLayout = percentLayout;
    this.timeBar = timeBar;
    this.units = units;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * The root passed in must be a FrameLayout; the cast at the end throws ClassCastException
   * otherwise.
   */
  @NonNull
  public static GmiReportBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.chartLoadingView;
      LoadingLayout chartLoadingView = rootView.findViewById(id);
      if (chartLoadingView == null) {
        break missingId;
      }

      id = R.id.gmi_percent;
      TextView gmiPercent = rootView.findViewById(id);
      if (gmiPercent == null) {
        break missingId;
      }

      id = R.id.gmi_percent_sign;
      TextView gmiPercentSign = rootView.findViewById(id);
      if (gmiPercentSign == null) {
        break missingId;
      }

      id = R.id.gmi_report_title;
      TextView gmiReportTitle = rootView.findViewById(id);
      if (gmiReportTitle == null) {
        break missingId;
      }

      id = R.id.percent_layout;
      ConstraintLayout percentLayout = rootView.findViewById(id);
      if (percentLayout == null) {
        break missingId;
      }

      id = R.id.time_bar;
      // The nested time-bar binding is built here, before units is checked, so
      // StatsTimeBarBinding.bind runs even when the later units lookup then fails.
      View timeBar = rootView.findViewById(id);
      if (timeBar == null) {
        break missingId;
      }
      StatsTimeBarBinding binding_timeBar = StatsTimeBarBinding.bind(timeBar);

      // Last required view; if it is absent, id still points at R.id.units when the exception is
      // built.
      id = R.id.units;
      TextView units = rootView.findViewById(id);
      if (units == null) {
        break missingId;
      }

      return new GmiReportBinding((FrameLayout) rootView, chartLoadingView, gmiPercent,
          gmiPercentSign, gmiReportTitle, percentLayout, binding_timeBar, units);
    }
    // getResourceName turns the integer ID into its package:type/name form so the message names
    // the view. For example, it ends in id/gmi_percent_sign when the sign view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
