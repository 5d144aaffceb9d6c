/*
 * Turns a report model into chart-ready data and then applies it to an MPAndroidChart BarChart.
 * buildViewModel runs first: it formats the overall average into a localized caption and builds
 * one bar data set per value so each bar can have its own color. It wraps the result together with
 * a page model, and when the report has no chart model it still returns a page model but with a
 * null chart. renderChart then takes that chart view model, clears the chart when it is null, and
 * otherwise attaches the data, turns off touch interaction and styles the y-axes and the time
 * x-axis.
 */
package com.renlalio.trident.app.lowglucose.chart

import android.content.Context
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.renlalio.trident.app.carbs.units.GlucoseUnit
import com.renlalio.trident.app.views.charts.ChartConstants
import com.renlalio.trident.app.views.charts.ChartOption
import com.renlalio.trident.app.views.charts.ListXAxisRenderer
import com.renlalio.trident.app.views.charts.TimeAxisFormatter
import com.renlalio.trident.app.views.charts.createPageModel
import com.renlalio.trident.app.views.charts.getHighlightColor
import com.freestylelibre3.app.gb.R
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import io.common.util.math.rounding.roundTo

class LowGlucoseChartHelper {
    companion object {
        private val TAG = LowGlucoseChartHelper.Companion::class.java.name

        /**
         * The when covers every unit, so each one gets a format: mg/dL values are rounded and
         * printed with no decimals, and both mmol/L units with one decimal. Both use the chart's
         * default locale, so the decimal separator follows that locale.
         */
        private fun formatValue(unit: GlucoseUnit, value: Double): String =
            when (unit) {
                GlucoseUnit.MG_PER_DECILITER ->
                    String.format(ChartConstants.getDefaultLocale(), "%.0f", value.roundTo(0))
                GlucoseUnit.MMOL_PER_LITER, GlucoseUnit.MMOL_PER_LITER_APPROXIMATE ->
                    String.format(ChartConstants.getDefaultLocale(), "%.1f", value.roundTo(1))
            }

        fun buildViewModel(
            context: Context,
            reportModel: AverageGlucoseReportModel
        ): AverageGlucoseReportViewModel {

            // With no chart model only the page model is built, and null is passed in place of the
            // average caption.
            val model =
                reportModel.model ?: return AverageGlucoseReportViewModel(
                    null,
                    createPageModel(context, reportModel.pageModel, null)
                )

            // The caption is a string resource filled with the formatted average and the unit's
            // short label.
            val overallAverage = context.resources.getString(
                R.string.daily_average,
                formatValue(model.UOM, model.overallAverage),
                model.UOM.getShortLabel(context)
            )

            // Each value becomes its own BarDataSet holding a single BarEntry, because a data set
            // carries one color and every bar needs the color of its own highlightColor. The value
            // object is stored as the entry's data.
            val dataSets = model.values.map { value ->
                BarDataSet(
                    listOf(
                        BarEntry(
                            value.x.toFloat(),
                            value.y.toFloat(), value
                        )
                    ), null
                ).apply {
                    setColor(getHighlightColor(context, value.highlightColor))
                    setValueTextColor(ContextCompat.getColor(context, R.color.black))
                    setValueFormatter(GlucoseValueFormatter())
                }
            }
            // The average caption goes only into the page model; the chart view model holds the
            // raw model and the bar data.
            return AverageGlucoseReportViewModel(
                AverageGlucoseViewModel(
                    model,
                    BarData(dataSets)
                        .apply {
                            // 7,200,000 ms, i.e. two hours
                            setBarWidth(7.2E06f)
                        }
                ),
                createPageModel(context, reportModel.pageModel, overallAverage)
            )
        }

        /**
         * Expects the chart view model made by buildViewModel. For null it clears any earlier
         * data, and the empty no-data text keeps the cleared chart blank.
         */
        fun renderChart(
            context: Context,
            chartView: BarChart,
            chartViewModel: AverageGlucoseViewModel?
        ) {
            chartView.setNoDataText("")
            if (chartViewModel == null) {
                chartView.clear()
                return
            }
            // Values are drawn above the bars and clipped to the content area, so labels on tall
            // bars stay inside the chart.
            chartView.setDrawValueAboveBar(true)
            chartView.axisRight.setEnabled(true)
            chartView.axisLeft.setEnabled(true)
            chartView.legend.setEnabled(false)
            chartView.setClipValuesToContent(true)
            chartView.setMaxHighlightDistance(50f)
            chartView.data = chartViewModel.chartData

            // Removes the description and turns off every zoom, drag, scale and highlight gesture,
            // which leaves the chart display-only.
            chartView.description = null
            chartView.setPinchZoom(false)
            chartView.setDragEnabled(false)
            chartView.setDoubleTapToZoomEnabled(false)
            chartView.setScaleXEnabled(false)
            chartView.setScaleYEnabled(false)
            chartView.setHighlightPerDragEnabled(false)
            chartView.setHighlightPerTapEnabled(false)

            val model = chartViewModel.model
            configureAxes(chartView)
            configureXAxis(context, chartView, model)

            // Offsets are padding around the chart content, with extra space on the left, the
            // right and the bottom.
            chartView.minOffset = 10f
            chartView.extraLeftOffset = 15f
            chartView.extraRightOffset = 15f
            chartView.extraBottomOffset = 10f
        }

        /**
         * Sets up the time axis: dashed vertical grid lines and labels at the bottom. The labels
         * are formatted in the graph time's zone with a mark every six hours.
         */
        fun configureXAxis(context: Context, chartView: BarChart, chartModel: AverageGlucoseModel) {
            val xAxis: XAxis = chartView.xAxis
            xAxis.setAxisLineWidth(1f)
            xAxis.setAxisLineColor(ContextCompat.getColor(context, R.color.graphAxisColor))
            xAxis.setTextColor(ContextCompat.getColor(context, R.color.graphLabelAxisColor))
            xAxis.setTextSize(12f)
            xAxis.setCenterAxisLabels(true)
            xAxis.setDrawGridLines(true)
            xAxis.enableGridDashedLine(8f, 2f, 0f)
            xAxis.setGridLineWidth(1f)
            xAxis.setGridColor(ContextCompat.getColor(context, R.color.graphDottedLineColor))
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
            xAxis.setValueFormatter(
                TimeAxisFormatter(
                    context,
                    chartModel.graphTime.zone,
                    ChartOption.MARK_EVERY_6_HOURS
                )
            )
            // Minimum and maximum come from the model rather than from the data, so the axis keeps
            // its span even when few bars fall inside it.
            xAxis.setAxisMaximum(chartModel.xAxis.max.toFloat())
            xAxis.setAxisMinimum(chartModel.xAxis.min.toFloat())

            // The current renderer is read before setXAxisRenderer replaces it, because the new
            // one reuses its getTransformer() value.
            val renderer = chartView.rendererXAxis
            // The replacement renderer is given the model's list of axis values along with the
            // chart's viewport handler and the axis.
            val xAxisRenderer =
                ListXAxisRenderer(
                    chartModel.xAxis.values,
                    chartView.viewPortHandler,
                    xAxis,
                    renderer.getTransformer()
                )
            chartView.setXAxisRenderer(xAxisRenderer)
        }

        /**
         * Gives both y-axes the same styling: labels inside the chart, no horizontal grid lines,
         * and a floor of zero so the bars rise from the baseline.
         */
        fun configureAxes(chartView: BarChart) {
            listOf(
                chartView.axisLeft,
                chartView.axisRight
            ).map { axis ->
                axis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART)
                axis.setDrawGridLines(false)
                axis.setAxisLineWidth(1f)
                axis.setAxisMinimum(0f)
            }
        }
    }
}
