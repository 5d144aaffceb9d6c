/*
 * Declares the data-binding base type for the logbook detail layout. It holds final references to
 * the chart, loading view, list, scroll view and spacer, plus binding objects for the included
 * header, scan result and toolbar. It also holds one bindable variable for the fragment. Because
 * it extends ViewDataBinding, a concrete subclass supplies the binding logic and fills these
 * fields through the protected constructor.
 */
package com.renlalio.trident.app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renlalio.trident.app.ui.logbook.view.LogBookDetailFragment;
import com.renlalio.trident.app.ui.widgets.LoadingLayout;
import com.renlalio.trident.app.views.charts.LLLineChartView;

public abstract class LogBookDetailBinding extends ViewDataBinding {
  @NonNull
  public final LoadingLayout chartLoadingView;

  @NonNull
  public final LLLineChartView glucoseLineChart;

  @NonNull
  public final FrameLayout lbdetailChart;

  /**
   * Included layouts are held as their own binding objects, so their inner views are reached
   * through them.
   */
  @NonNull
  public final NoteDetailHeaderBinding noteDetailHeader;

  @NonNull
  public final RecyclerView rvLogBookDetailList;

  @NonNull
  public final ScanResultItemBinding scanResultState;

  @NonNull
  public final View spaceBar;

  @NonNull
  public final ScrollView srvLogBookDetailList;

  @NonNull
  public final ToolbarBinding toolbar;

  @Bindable
  protected LogBookDetailFragment mLogBookDetailsFragment;

  /**
   * _localFieldCount goes straight to ViewDataBinding, which sizes its tracking of observed fields
   * from it.
   */
  protected LogBookDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LoadingLayout chartLoadingView, LLLineChartView glucoseLineChart, FrameLayout lbdetailChart,
      NoteDetailHeaderBinding noteDetailHeader, RecyclerView rvLogBookDetailList,
      ScanResultItemBinding scanResultState, View spaceBar, ScrollView srvLogBookDetailList,
      ToolbarBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chartLoadingView = chartLoadingView;
    this.glucoseLineChart = glucoseLineChart;
    this.lbdetailChart = lbdetailChart;
    this.noteDetailHeader = noteDetailHeader;
    this.rvLogBookDetailList = rvLogBookDetailList;
    this.scanResultState = scanResultState;
    this.spaceBar = spaceBar;
    this.srvLogBookDetailList = srvLogBookDetailList;
    this.toolbar = toolbar;
  }
}
