/*
 * Vertical bar chart that takes its look from the MPChart styleable attributes. The constructor
 * reads those attributes into fields, then configureAxes applies them to the axes, and finally a
 * ColumnXAxisRenderer replaces the default x-axis renderer. configureAxes relies on those fields
 * being filled first. setData copies the same label colour, size and typeface onto each data
 * object's value labels before passing it to the base chart.
 */
package com.renlalio.trident.app.ui.widget.mpchart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.freestylelibre3.app.gb.R;
import com.renlalio.trident.app.ui.widget.mpchart.renderer.ColumnXAxisRenderer;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;

import org.apache.commons.lang3.StringUtils;

public class ColumnChart extends BarChart {

    private float labelSize = 12.0f;
    private int labelColor = Color.BLACK;
    private Typeface typeFace;

    public ColumnChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Read before configureAxes, because the axes take labelColor, labelSize and typeFace from
        // these attributes.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MPChart);
        setRendererOptions(a);
        a.recycle();

        configureAxes();
        // Set after the base constructor, which installs the default renderer that this one
        // replaces.
        mXAxisRenderer = new ColumnXAxisRenderer(this);
    }

    public void configureAxes() {
        // Configure right (y) axis
        AxisBase rightAxis = this.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawLabels(false);
        rightAxis.setAxisLineColor(labelColor);
        rightAxis.setAxisLineWidth(1.f);
        rightAxis.setDrawAxisLine(true);

        // Configure left (y) axis
        AxisBase leftAxis = this.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawLabels(false);
        leftAxis.setAxisLineColor(labelColor);
        // Starting the left axis at zero keeps bar heights proportional to their values.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setAxisLineWidth(1.f);
        leftAxis.setDrawAxisLine(true);


        // Configure x axis
        XAxis xAxis = getXAxis();
        xAxis.setDrawGridLines(true);

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Dashes of 8 dp with 3 dp gaps, converted to pixels by multiplying by screen density; at
        // density 2 they are 16 and 6 px.
        xAxis.enableGridDashedLine(8 * metrics.density, 3 * metrics.density, 0f);

        xAxis.setDrawAxisLine(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(labelColor);
        xAxis.setAxisLineWidth(1);
        xAxis.setDrawLabels(true);
        xAxis.setTypeface(typeFace);
        xAxis.setTextSize(labelSize);
        xAxis.setTextColor(labelColor);
        // Shifts the first and last x labels inward so they are not cut off at the chart edges.
        xAxis.setAvoidFirstLastClipping(true);



    }

    /**
     * The numeric indices are positions in the MPChart styleable array, the same ones TimeChart
     * and TimeInTargetChart read, so they must follow its attribute order. A blank font path
     * leaves typeFace null.
     */
    protected void setRendererOptions(TypedArray a) {

        this.setGridBackgroundColor(a.getColor(9, Color.WHITE));

        this.getLegend().setEnabled(a.getBoolean(11, true));

        this.setDrawBorders(a.getBoolean(6, false));

        String fontFromAsset = a.getString(0);
        if (StringUtils.isNotBlank(fontFromAsset)) {
            typeFace = Typeface.createFromAsset(getContext().getAssets(), fontFromAsset);
        } else {
            typeFace = null;
        }

        // getDimension returns pixels, and dividing by density turns them back into dp. For
        // example, 24 px at density 2 gives 12. The default is 12 dp.
        labelSize = a.getDimension(17, 12.0f * getResources().getDisplayMetrics().density) / getResources().getDisplayMetrics().density;

        labelColor = a.getColor(1, Color.BLACK);

    }

    /**
     * Styles value labels on the data object before the base class stores it, so every call
     * restyles whatever data is passed in.
     */
    @Override
    public void setData(com.github.mikephil.charting.data.BarData data) {
        data.setValueTextColor(labelColor);
        data.setValueTextSize(labelSize);
        data.setValueTypeface(typeFace);
        super.setData(data);
    }
}
