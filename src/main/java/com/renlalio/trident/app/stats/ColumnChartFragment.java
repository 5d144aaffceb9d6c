/*
 * Base for report fragments that draw a bar chart over a 24-hour axis in local time. The parent
 * loads data and calls bindChartData, where subclasses supply bar entries through getChartData and
 * optionally colors. This class builds the dataset, axis labels and chart data, and toggles the
 * empty-data view and the share button. setupChart, run by the parent in onResume, relies on
 * onCreateView having already found the chart view.
 */
package com.renlalio.trident.app.stats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlalio.trident.app.ui.stats.StatsChartData;
import com.renlalio.trident.app.ui.stats.StatsLoadMode;
import com.renlalio.trident.app.ui.widget.mpchart.GlucoseRangeColor;
import com.renlalio.trident.app.ui.widget.mpchart.ShortLabelBarData;
import com.renlalio.trident.app.ui.widget.mpchart.renderer.TimeXAxisRenderer;
import com.freestylelibre3.app.gb.R;
import com.github.mikephil.charting.charts.BarChart;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalTime;

public abstract class ColumnChartFragment extends ChartLoadingFragment implements OnChartValueSelectedListener {
    private static final String TAG = ColumnChartFragment.class.getName();
    protected BarChart columnChart;
    protected TextView chartSummary;

    protected ColumnChartFragment(StatsLoadMode dataRequest) {
        super(dataRequest, ZoneMode.LOCAL);
    }

    /**
     * Color choice: a single color from getDataSetColor wins, then a per-bar list from
     * getDataSetColors, then the glucose range palette. Both hooks return null here, so without
     * overrides the palette is used.
     */
    @Override
    protected void bindChartData(StatsChartData statsChartData) {
        List<BarEntry> barData = getChartData(statsChartData);
        DataSet<BarEntry> dataSet = new BarDataSet(barData, "DataSet");

        if (this.getDataSetColor() != null) {
            dataSet.setColor(this.getDataSetColor());
        } else if (this.getDataSetColors(barData) != null) {
            dataSet.setColors(this.getDataSetColors(barData));
        } else {
            dataSet.setColors(GlucoseRangeColor.colors(this.getActivity()));
        }

        List dataSets = new ArrayList<>();
        dataSets.add(dataSet);

        List<String> xVals = this.getAxisLabels(false);
        List<String> xShortVals = this.getAxisLabels(true);
        ShortLabelBarData chartData = new ShortLabelBarData(xVals, xShortVals, dataSets);

        this.columnChart.removeAllViews();
        // Empty data clears the chart and shows notEnoughData, replacing the NORMAL default the
        // parent set just before; INVISIBLE in the other branch keeps the view's layout space.
        // Share is enabled, with this data's range, only when there is something to share.
        if (statsChartData.isEmpty()) {
            this.columnChart.clear();
            this.notEnoughData.setVisibility(View.VISIBLE);
            disableShareButton();
        } else {
            this.notEnoughData.setVisibility(View.INVISIBLE);
            this.columnChart.setData(chartData);
            enableShareButton(statsChartData.chartTime);
        }
        this.columnChart.invalidate();
    }

    protected abstract List<BarEntry> getChartData(StatsChartData data);

    /**
     * Produces eight labels for hours 0, 3, ..., 21 after midnight. In short mode only hours 0 and
     * 12 get the full-format flag; in full mode every label gets it.
     */
    protected List<String> getAxisLabels(boolean shortTime) {
        List<String> dateTimeStrings = new ArrayList<>();
        for (int i = 0; i < 24; i += 3) {
            boolean labelFormat = !shortTime || i == 0 || i == 12;
            dateTimeStrings.add(TimeXAxisRenderer.formatTimeLabel(getActivity(), LocalTime.MIDNIGHT.plusHours(i), labelFormat));
        }
        return dateTimeStrings;
    }

    @Override
    public void onValueSelected(Entry o1, Highlight d_) {
        String.format("Value Selected: %f, xIndex: %f", o1.getY(), o1.getX());
    }

    @Override
    public void onNothingSelected() {
    }

    /**
     * Touch, pinch, double-tap and scaling are all disabled, so the chart is static; the empty
     * no-data text leaves a blank area when the chart is cleared.
     */
    @Override
    protected void setupChart() {
        this.columnChart.setOnChartValueSelectedListener(this);
        this.columnChart.setDrawGridBackground(false);
        this.columnChart.setHighlightFullBarEnabled(true);
        this.columnChart.setDrawBarShadow(false);
        this.columnChart.setTouchEnabled(false);
        this.columnChart.setPinchZoom(false);
        this.columnChart.setDoubleTapToZoomEnabled(false);
        this.columnChart.setScaleEnabled(false);
        this.columnChart.setNoDataText("");
    }

    protected Integer getDataSetColor() {
        return null;
    }

    protected List<Integer> getDataSetColors(List<BarEntry> data) {
        return null;
    }

    /**
     * The parent inflates the layout and binds the shared views; the chart and summary views are
     * found here, before setupChart in onResume uses columnChart.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            columnChart = view.findViewById(R.id.column_chart);
            chartSummary = view.findViewById(R.id.bar_chart_glucose_range);
        }
        return view;
    }

    /**
     * Redraws after the parent has rebuilt its subscriptions and run setupChart.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.columnChart != null) {
            this.columnChart.invalidate();
        }
    }

    /**
     * Redraws whenever the visibility hint changes.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.columnChart != null) {
            this.columnChart.invalidate();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_stats_column_chart;
    }
}
