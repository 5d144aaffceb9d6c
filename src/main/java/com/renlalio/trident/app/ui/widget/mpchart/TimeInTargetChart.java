/*
 * Horizontal bar chart for time-in-target percentages. The constructor swaps in a
 * ChartBarRenderer, reads the MPChart styleable attributes into fields and builds a percent value
 * formatter. It then configures the axes, which use those fields. Both y axes are kept but made
 * invisible, while the x axis carries the styled category labels. setData applies the formatter,
 * typeface, size and colour to each data object before passing it to the base chart.
 */
package com.renlalio.trident.app.ui.widget.mpchart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.renlalio.trident.app.ui.widget.mpchart.formatter.PercentValueFormatter;
import com.renlalio.trident.app.views.charts.ChartBarRenderer;
import com.freestylelibre3.app.gb.R;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import com.github.mikephil.charting.formatter.IValueFormatter;

public class TimeInTargetChart extends HorizontalBarChart {

    private float labelSize = 12.0f;
    private int labelColor = Color.BLACK;
    private Typeface typeFace;
    private IValueFormatter customValueFormatter;

    public TimeInTargetChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Set right after the base constructor so that this renderer, built on the chart's own
        // animator and viewport handler, draws the bars.
        mRenderer = new ChartBarRenderer(this, mAnimator, mViewPortHandler);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MPChart);
        setRendererOptions(a);
        a.recycle();

        // Built once here and reused by every setData call; the percent string resource is passed
        // to the formatter.
        customValueFormatter = new PercentValueFormatter(true, context.getString(R.string.timeintarget_percent));

        // Configure axes and other chart elements
        configureAxes();

    }

    public void configureAxes() {

        // Labels use transparent text and lines are turned off, so neither y axis is visible.
        YAxis[] axes = {this.getAxisLeft(), this.getAxisRight()};

        for (YAxis leftAxis: axes) {
            leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
            leftAxis.setDrawGridLines(false);
            leftAxis.setDrawAxisLine(false);
            leftAxis.setTextColor(Color.TRANSPARENT);
            leftAxis.setAxisLineWidth(0);
            // With a minimum of -5, zero sits 5 units in from the edge of the value range rather
            // than on it.
            leftAxis.setAxisMinimum(-5f);
        }

        XAxis xAxis = getXAxis();
        xAxis.setDrawGridLines(false);
        // The later setDrawAxisLine(true) overrides this, so the x axis line is drawn in light
        // grey at width 2.
        xAxis.setDrawAxisLine(false);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(Color.LTGRAY);
        xAxis.setAxisLineWidth(2);
        xAxis.setDrawLabels(true);
        xAxis.setTypeface(typeFace);
        xAxis.setTextSize(labelSize);
        xAxis.setTextColor(labelColor);
        xAxis.setDrawAxisLine(true);

        // In a horizontal chart this draws each value label past the end of its bar.
        this.setDrawValueAboveBar(true);
    }

    /**
     * Uses the same attribute indices as ColumnChart and TimeChart; the label size is turned from
     * pixels back into dp by dividing by density, with a default of 12.
     */
    protected void setRendererOptions(TypedArray a) {

        this.setGridBackgroundColor(a.getColor(9, Color.WHITE));

        this.getLegend().setEnabled(a.getBoolean(11, true));

        this.setDrawBorders(a.getBoolean(6, false));

        String fontFromAsset = a.getString(0);
        if (org.apache.commons.lang3.StringUtils.isNotBlank(fontFromAsset)) {
            typeFace = Typeface.createFromAsset(getContext().getAssets(), fontFromAsset);
        } else {
            typeFace = null;
        }

        labelSize = a.getDimension(17, 12.0f * getResources().getDisplayMetrics().density) / getResources().getDisplayMetrics().density;

        labelColor = a.getColor(1, Color.BLACK);

    }

    /**
     * Overwrites any formatter and text style already on the data object, so value labels always
     * take this chart's style.
     */
    @Override
    public void setData(com.github.mikephil.charting.data.BarData data) {
        data.setValueFormatter(customValueFormatter);
        data.setValueTypeface(typeFace);
        data.setValueTextSize(labelSize);
        data.setValueTextColor(labelColor);
        super.setData(data);
    }
}
