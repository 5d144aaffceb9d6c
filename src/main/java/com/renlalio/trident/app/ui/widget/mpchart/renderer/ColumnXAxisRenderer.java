/*
 * Gives ColumnChart an x-axis renderer that uses the library's horizontal-bar-chart axis layout,
 * wired to the chart's viewport, x axis and left-axis transformer.
 */
package com.renlalio.trident.app.ui.widget.mpchart.renderer;

import com.renlalio.trident.app.ui.widget.mpchart.ColumnChart;
import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.renderer.XAxisRendererHorizontalBarChart;

public class ColumnXAxisRenderer extends XAxisRendererHorizontalBarChart {

  public ColumnXAxisRenderer(ColumnChart chart) {
    super(chart.getViewPortHandler(), chart.getXAxis(), chart.getTransformer(AxisDependency.LEFT),
        chart);
  }

}
