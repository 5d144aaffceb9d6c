/*
 * Wraps an already inflated dashboard view tree whose root is a LoadingLayout, resolving its
 * chart, note button, two layouts and a nested scan-result banner into final fields in one pass.
 * There is no inflate here, so the caller must supply the tree to bind. bind checks each required
 * child in a fixed order and either returns a fully populated binding or throws for the first
 * absent one. The banner is bound through ScanResultAlarmBinding, so the banner's own required
 * children are checked within the same call.
 */
package com.renlalio.trident.app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlalio.trident.app.ui.widgets.LoadingLayout;
import com.renlalio.trident.app.views.charts.LLLineChartView;
import com.freestylelibre3.app.gb.R;

/**
 * View binding for a dashboard layout rooted at a LoadingLayout.
 */
public final class DashboardBinding {
  /**
   * Holds the same object as chartLoadingView, since both come from the root passed to bind.
   */
  private final LoadingLayout rootView;

  public final LoadingLayout chartLoadingView;

  public final ScanResultAlarmBinding dashboardBannerScanResultLarge;

  public final ConstraintLayout dashboardConstraintLayout;

  public final FrameLayout dashboardFrameLayout;

  public final Button dashboardScanResultAddNote;

  public final LinearLayout dashboardScanResultAddNoteLayout;

  public final LLLineChartView glucoseLineChart;

  private DashboardBinding(LoadingLayout rootView, LoadingLayout chartLoadingView,
      ScanResultAlarmBinding dashboardBannerScanResultLarge,
      ConstraintLayout dashboardConstraintLayout,
      FrameLayout dashboardFrameLayout, Button dashboardScanResultAddNote,
      LinearLayout dashboardScanResultAddNoteLayout,
      LLLineChartView glucoseLineChart) {
    this.rootView = rootView;
    this.chartLoadingView = chartLoadingView;
    this.dashboardBannerScanResultLarge = dashboardBannerScanResultLarge;
    this.dashboardConstraintLayout = dashboardConstraintLayout;
    this.dashboardFrameLayout = dashboardFrameLayout;
    this.dashboardScanResultAddNote = dashboardScanResultAddNote;
    this.dashboardScanResultAddNoteLayout = dashboardScanResultAddNoteLayout;
    this.glucoseLineChart = glucoseLineChart;
  }

  public LoadingLayout getRoot() {
    return rootView;
  }

  public static DashboardBinding bind(View rootView) {
    // A missing view breaks out with its id, which names it in the error message.
    int id;
    missingId: {
      // The root itself serves as the chart loading view, so a root that is not a LoadingLayout
      // fails here with a ClassCastException before any child lookup.
      LoadingLayout chartLoadingView = (LoadingLayout) rootView;

      id = R.id.dashboard_banner_scan_result_large;
      View dashboardBannerScanResultLarge = rootView.findViewById(id);
      if (dashboardBannerScanResultLarge == null) {
        break missingId;
      }
      // Delegates to the nested binding, which can throw its own missing-view error for a child
      // inside the banner, before the remaining dashboard lookups run.
      ScanResultAlarmBinding binding_dashboardBannerScanResultLarge = ScanResultAlarmBinding.bind(dashboardBannerScanResultLarge);

      id = R.id.dashboard_constraint_layout;
      ConstraintLayout dashboardConstraintLayout = rootView.findViewById(id);
      if (dashboardConstraintLayout == null) {
        break missingId;
      }

      id = R.id.dashboard_frame_layout;
      FrameLayout dashboardFrameLayout = rootView.findViewById(id);
      if (dashboardFrameLayout == null) {
        break missingId;
      }

      id = R.id.dashboard_scan_result_add_note;
      Button dashboardScanResultAddNote = rootView.findViewById(id);
      if (dashboardScanResultAddNote == null) {
        break missingId;
      }

      id = R.id.dashboard_scan_result_add_note_layout;
      LinearLayout dashboardScanResultAddNoteLayout = rootView.findViewById(id);
      if (dashboardScanResultAddNoteLayout == null) {
        break missingId;
      }

      id = R.id.glucose_line_chart;
      LLLineChartView glucoseLineChart = rootView.findViewById(id);
      if (glucoseLineChart == null) {
        break missingId;
      }

      // Reached only when all six lookups found a view, so no field of the returned binding is
      // null; the root is cast again for the private root field.
      return new DashboardBinding((LoadingLayout) rootView, chartLoadingView,
          binding_dashboardBannerScanResultLarge, dashboardConstraintLayout, dashboardFrameLayout,
          dashboardScanResultAddNote, dashboardScanResultAddNoteLayout, glucoseLineChart);
    }
    // id still holds the id of the lookup that failed, and getResourceName gives its
    // package:type/entry name; for example, a tree without the chart yields a name ending in
    // id/glucose_line_chart.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
